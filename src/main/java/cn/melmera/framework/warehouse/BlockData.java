/*
 * Serializable holder pairing an integer data type with a list of ExportData. The no-argument
 * constructor leaves the list null, and the accessors store and return the given references
 * unchanged.
 */
package cn.melmera.framework.warehouse;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 数据块
 * </pre>
 */
public class BlockData  implements Serializable{

	private static final long serialVersionUID = -5024579335846438082L;
	/**数据类型*/
	private int dataType;
	/**数据列表*/
	private List<ExportData> dataList;
	
	public BlockData(){		
	}
	
	public BlockData(int dataType,List<ExportData> dataList){
		this.dataType = dataType;
		this.dataList = dataList;
	}
	

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public List<ExportData> getDataList() {
		return dataList;
	}

	public void setDataList(List<ExportData> dataList) {
		this.dataList = dataList;
	}
	
	
}
