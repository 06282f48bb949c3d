package cn.melmera.framework.validate.rule;

import java.util.Map;

/**
 * <p>
 * 转义字符
 * </p>
 */
public interface EscapeChars {

	/**
	 * <p>
	 * 字段name或者value中的转义字符
	 * </p>
	 * 
	 * @param filed
	 *            字段name
	 * @return 转义后的字段
	 * 
	 */
	String escapeFiled(String filed);

	/**
	 * <p>
	 * el表达式的转义
	 * </p>
	 * 
	 * @param el
	 *            原表达式
	 * @return 转义后的表达式
	 * 
	 */
	String escapeEL(String el);

	/**
	 * <p>
	 * Map<字段name, 字段value>中v对的转义
	 * </p>
	 * 
	 * @param filedValues
	 *            字段值对
	 * @return 转义后的值
	 * 
	 */
	Map<String, Object> escapeFiled(Map<String, Object> filedValues);
}
