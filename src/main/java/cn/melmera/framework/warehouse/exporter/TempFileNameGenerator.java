/*
 * Hands out cache_file_N.temp names with N counting up from 1 across all callers.
 */
package cn.melmera.framework.warehouse.exporter;

/**
 * 缓存文件名字生成器
 * <b>格式为cache_file_[index].temp</b>
 *
 */
public class TempFileNameGenerator{
	private static int tempNameSuffix = 0;

	/**
	 * Synchronized so that two threads never receive the same suffix.
	 */
	public synchronized static String getTempFileName() {
		tempNameSuffix++;
		return "cache_file_" + tempNameSuffix + ".temp";
	}
}
