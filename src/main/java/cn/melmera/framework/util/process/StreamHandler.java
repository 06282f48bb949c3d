/*
 * Callback for text chunks read from a process's output and error streams.
 */
package cn.melmera.framework.util.process;

public interface StreamHandler {
	public void inputStreamContentArrived(String str);

	public void errorStreamContentArrived(String str);
}
