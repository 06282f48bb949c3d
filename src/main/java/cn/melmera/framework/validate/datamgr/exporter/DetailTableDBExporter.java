/*
 * Maps one validation record to the eleven columns of the detail table for the batch insert done
 * by AbstractDBExporter.
 */
package cn.melmera.framework.validate.datamgr.exporter;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.datamgr.Column;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础明显表入库器
 */
public class DetailTableDBExporter extends AbstractDBExporter {

	/**
	 * 
	 * @throws Exception 异常
	 */
	public DetailTableDBExporter() throws Exception {
		// DETAIL_TABLE_INSERT_SQL must list its placeholders in the order that getTableColumns
		// returns, since values are bound by position.
		super(DETAIL_TABLE_INSERT_SQL);
	}

	@Override
	protected Map<String, String> getRowData(ValidateDataPO validateDataPO) {
		// If a getter returns a null reference, String.valueOf stores the text "null" instead of
		// null, so the nan and default-value handling does not treat it as missing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("APP_ID", String.valueOf(validateDataPO.getAppID()));
		map.put("PROVINCE_ID", String.valueOf(validateDataPO.getProvinceId()));
		map.put("CITY_ID", String.valueOf(validateDataPO.getCityId()));
		map.put("VENDOR_ID", String.valueOf(validateDataPO.getVendorId()));
		map.put("DATA_TYPE", String.valueOf(validateDataPO.getDataType()));
		map.put("FILED_NAME", String.valueOf(validateDataPO.getFiledName()));
		map.put("TOTAL_NUM", String.valueOf(validateDataPO.getTotalNum()));
		map.put("INVALIDATE_NUM",
				String.valueOf(validateDataPO.getInvalidateNum()));
		map.put("RULE_ID", String.valueOf(validateDataPO.getRuleID()));
		map.put("DATA_TIME",
				ValidateDataUtil.getDateString(validateDataPO
						.getDataTime()));
		map.put("CREATED_TIME",
				ValidateDataUtil.getDateString(validateDataPO
						.getCreatedTime()));
		return map;
	}

	@Override
	protected List<Column> getTableColumns() {
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("APP_ID"));
		list.add(new Column("PROVINCE_ID"));
		list.add(new Column("CITY_ID"));
		list.add(new Column("VENDOR_ID"));
		list.add(new Column("DATA_TYPE"));
		list.add(new Column("FILED_NAME"));
		list.add(new Column("TOTAL_NUM"));
		list.add(new Column("INVALIDATE_NUM"));
		list.add(new Column("RULE_ID"));
		// The two time columns carry "Timestamp", the format that executeBatch binds through
		// setTimestamp after replacing "T".
		list.add(new Column("DATA_TIME", "Timestamp"));
		list.add(new Column("CREATED_TIME", "Timestamp"));
		return list;
	}

}
