/*
 * One validation rule row: application, data type, field name, rule text, print type, rule id,
 * state and type. Besides plain getters and setters it prints itself by reflection and can be
 * cloned.
 */
package cn.melmera.framework.validate.mode;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * 核查规则，cfg_validate_rules表的一行
 * </p>
 */
public class RulePO implements Cloneable {

	private int appID;
	private int dataType;
	private String filedName;
	private String rule;
	private int printType;
	private int ruleID;
	/**
	 * RULE_STAT
	 */
	private int ruleState;
	private int ruleType;

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getFiledName() {
		return filedName;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getPrintType() {
		return printType;
	}

	public void setPrintType(int printType) {
		this.printType = printType;
	}

	public int getRuleID() {
		return ruleID;
	}

	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}

	public int getRuleState() {
		return ruleState;
	}

	public void setRuleState(int ruleState) {
		this.ruleState = ruleState;
	}

	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	@Override
	public String toString() {
		// Reflection lists every field with its value, so fields added later appear without
		// changing this method.
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public RulePO clone() throws CloneNotSupportedException {
		// Object.clone copies the fields shallowly; since all of them are ints or immutable
		// Strings, the copy is independent of the original. Implementing Cloneable is what keeps
		// super.clone from throwing.
		return (RulePO) super.clone();
	}
}
