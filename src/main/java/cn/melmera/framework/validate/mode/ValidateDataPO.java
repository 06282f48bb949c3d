/*
 * Persisted result of one check: the rule that ran, when it ran, the field name and value, the
 * total and failed counts, the storage type and the pass flag, all on top of the shared base data.
 * It holds only plain accessors, a reflective toString and a clone.
 */
package cn.melmera.framework.validate.mode;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * 核查结果持久化对象
 * </p>
 */
public class ValidateDataPO extends BaseValidateData implements Cloneable {

	/**
	 * 规则ID
	 */
	private int ruleID;
	/**
	 * 创建时间，核查时间
	 */
	private Date createdTime;
	/**
	 * 字段名称
	 */
	private String filedName;
	/**
	 * 字段值
	 */
	private String filedValue;
	/**
	 * 总量
	 */
	private int totalNum;
	/**
	 * 错误量
	 */
	private int invalidateNum;

	/**
	 * 存储类型
	 */
	private int printType;

	/**
	 * 核查结果
	 */
	private boolean isValidate;

	/**
	 * Under the JavaBeans naming rule, the pair isValidate and setValidate exposes a boolean
	 * property named validate, not isValidate.
	 */
	public boolean isValidate() {
		return isValidate;
	}

	public void setValidate(boolean isValidate) {
		this.isValidate = isValidate;
	}

	public int getPrintType() {
		return printType;
	}

	public void setPrintType(int printType) {
		this.printType = printType;
	}

	public String getFiledName() {
		return filedName;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public void setFiledValue(String filedValue) {
		this.filedValue = filedValue;
	}

	public String getFiledValue() {
		return filedValue;
	}

	public int getRuleID() {
		return ruleID;
	}

	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getInvalidateNum() {
		return invalidateNum;
	}

	public void setInvalidateNum(int invalidateNum) {
		this.invalidateNum = invalidateNum;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	@Override
	public String toString() {
		// reflectionToString builds its text from the object's non-static fields read by
		// reflection, so a new field shows up here without further edits.
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public ValidateDataPO clone() throws CloneNotSupportedException {
		// The covariant return type lets callers copy a result without casting it themselves.
		return (ValidateDataPO) super.clone();
	}

}
