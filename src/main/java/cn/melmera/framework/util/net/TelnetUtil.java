package cn.melmera.framework.util.net;

/**
 * Telnet工具类
 */
public class TelnetUtil {
}
