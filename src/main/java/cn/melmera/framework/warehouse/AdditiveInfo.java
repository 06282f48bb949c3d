/*
 * Holds two optional attributes of exported data, a data time and a source string, through plain
 * getters and setters without checks.
 */
package cn.melmera.framework.warehouse;

import java.util.Date;

/**描述BlockData的扩展信息*/
public class AdditiveInfo {
	/**数据时间*/
	private Date dataTime;
	/**数据的来源*/
	private String sourceEntry;

	public Date getDataTime() {
		return dataTime;
	}

	public void setDataTime(Date dataTime) {
		this.dataTime = dataTime;
	}

	public String getSourceEntry() {
		return sourceEntry;
	}

	public void setSourceEntry(String sourceEntry) {
		this.sourceEntry = sourceEntry;
	}

}
