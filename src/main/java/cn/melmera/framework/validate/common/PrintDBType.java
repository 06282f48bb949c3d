package cn.melmera.framework.validate.common;

/**
 * 数据库打印类型
 *
 */
public enum PrintDBType {
	/**
	 * 结果表
	 */
    RESULT_TABLE(0),
    /**
     * 规则明细表
     */
    DETAIL_TALBE(1),
    /**
     * 临时记录表
     */
    TEMP_TALBE(2),
    /**
     * 结果表与规则明细表
     */
    RS_DETATL_TALBE(3),
    /**
     * 所有表都可以打印
     */
    ALL_TALBE(4),
    /**
     * 临时表和规则明细表都可以打印
     */
    DETATL_TEMP_TABLE(5),
    /**
     * 文件状态表
     */
    FILE_STAT_TABLE(6);
	/**
	 * Numeric code per kind, 0 to 6 in declaration order.
	 */
	private int value;

	private PrintDBType(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
