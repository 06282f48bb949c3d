/*
 * Delegates to commons-lang StringUtils.isEmpty, so a string of spaces does not count as empty.
 */
package cn.melmera.framework.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null或空串返回true
	 */
	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
