/*
 * Holds the two results of parsing a rule: the expression text to run and the data source object
 * that expression reads its parameters from.
 */
package cn.melmera.framework.validate.mode;

/**
 * <p>
 * 自定义规则参数
 * </p>
 */
public class CustomRuleParam {

	// 运行表达式
	private String el;
	// 数据源（参数集合）
	private Object dataSource;

	public String getEl() {
		return el;
	}

	public void setEl(String el) {
		this.el = el;
	}

	public Object getDataSource() {
		return dataSource;
	}

	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

}
