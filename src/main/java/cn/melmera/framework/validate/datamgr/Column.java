/*
 * Describes a table column by name and optional format; the one-argument constructor leaves the
 * format null. No setters exist, so a Column does not change after construction.
 */
package cn.melmera.framework.validate.datamgr;

/**
 * 入库表的列
 */
public class Column {

	private String columnName;
	/**
	 * 值的格式，如Timestamp、blob；null时按字符串入库
	 */
	private String format;
	private String defaultValue;

	public Column(String columnName) {
		this.columnName = columnName;
	}

	public Column(String columnName, String format) {
		this.columnName = columnName;
		this.format = format;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getFormat() {
		return format;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
