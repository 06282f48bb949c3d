/*
 * Wraps commons-io closeQuietly so that callers close a stream in one call, without handling
 * exceptions.
 */
package cn.melmera.framework.util;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

/**
 * IO工具类
 */
public class IoUtil {

	/**
	 * 关闭流，忽略null和关闭时的异常
	 */
	@SuppressWarnings("deprecation")
	public static void close(Closeable closeable) {
		IOUtils.closeQuietly(closeable);
	}
}
