/*
 * Empty class with no fields or methods.
 */
package cn.melmera.framework.util.thread;

public class TimeoutThread {
}
