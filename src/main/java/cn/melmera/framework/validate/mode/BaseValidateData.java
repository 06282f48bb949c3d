/*
 * Serializable holder of the fields that validation input and validation results share:
 * application and data type ids, the validated object, network element id and level, data and file
 * times, an end-of-file flag, and province, city and vendor ids. Every field has a plain getter
 * and setter with no checks, so unset ints read 0 and unset objects read null.
 */
package cn.melmera.framework.validate.mode;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 核查数据与核查结果的公共属性
 * </p>
 */
public class BaseValidateData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int appID;
	/**
	 * 核查对象，如文件名
	 */
	private String validateObj;
	private int dataType;
	private String neSysID;
	private String neLevel;
	/**
	 * The Date setters keep the object they are given, not a copy, so a caller that later changes
	 * that Date changes this record too.
	 */
	private Date dataTime;
	private Date fileTime;
	/**
	 * 文件是否结束
	 */
	private boolean end;
	private int provinceId;
	private int cityId;
	private int vendorId;

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public String getValidateObj() {
		return validateObj;
	}

	public void setValidateObj(String validateObj) {
		this.validateObj = validateObj;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getNeSysID() {
		return neSysID;
	}

	public void setNeSysID(String neSysID) {
		this.neSysID = neSysID;
	}

	public String getNeLevel() {
		return neLevel;
	}

	public void setNeLevel(String neLevel) {
		this.neLevel = neLevel;
	}

	public Date getDataTime() {
		return dataTime;
	}

	public void setDataTime(Date dataTime) {
		this.dataTime = dataTime;
	}

	public Date getFileTime() {
		return fileTime;
	}

	public void setFileTime(Date fileTime) {
		this.fileTime = fileTime;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getVendorId() {
		return vendorId;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}
}
