/*
 * Enum of time units, each carrying a short code; H, for hours, has the code "h".
 */
package cn.melmera.framework.validate.common;

/**
 * 时间类型
 */
public enum DateType {
	/**
	 * 小时
	 */
	H("h");

	private String value;

	private DateType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
