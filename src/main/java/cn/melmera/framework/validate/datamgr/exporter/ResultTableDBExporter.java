/*
 * Maps each validation record to one row of the result-table insert. getRowData builds a
 * column-name to string map, and getTableColumns gives the thirteen columns in the statement's
 * order, with both time columns tagged Timestamp. Two columns are repurposed: NE_SYS_ID carries
 * the record's total count and NE_LEVEL its invalid count.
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
 * 校核结果集导出类，实现往表
 * {@linkplain Exporter#REULST_TABLE_INSERT_SQL} 导出数据实现
 */
public class ResultTableDBExporter extends AbstractDBExporter {

    /**
     * Passes the result-table statement to the base class; construction fails if the base setup
     * throws.
     */
    public ResultTableDBExporter() throws Exception {
        super(REULST_TABLE_INSERT_SQL);
    }

    @Override
    protected Map<String, String> getRowData(ValidateDataPO validateDataPO) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("APP_ID", String.valueOf(validateDataPO.getAppID()));
        map.put("PROVINCE_ID", String.valueOf(validateDataPO.getProvinceId()));
        map.put("CITY_ID", String.valueOf(validateDataPO.getCityId()));
        map.put("VENDOR_ID", String.valueOf(validateDataPO.getVendorId()));
        map.put("DATA_TYPE", String.valueOf(validateDataPO.getDataType()));
        map.put("VALIDATE_OBJ", String.valueOf(validateDataPO.getValidateObj()));
        map.put("FILED_NAME", String.valueOf(validateDataPO.getFiledName()));
        map.put("FILED_VALUE", String.valueOf(validateDataPO.getFiledValue()));
        // The key is RULEID without an underscore because that is this table's column name, unlike
        // RULE_ID in the other tables; it must match the Column name below.
        map.put("RULEID", String.valueOf(validateDataPO.getRuleID()));
        // 因为结果表中无制定字段，所以此处用目的字段复用。
        map.put("NE_SYS_ID", String.valueOf(validateDataPO.getTotalNum()));
        // Continues the reuse: for a record with total 200 and invalid 7, NE_SYS_ID becomes "200"
        // and NE_LEVEL "7".
        map.put("NE_LEVEL", String.valueOf(validateDataPO.getInvalidateNum()));
        map.put("DATA_TIME", ValidateDataUtil.getDateString(validateDataPO.getDataTime()));
        // CREATED_TIME comes from the record rather than being set at insert time.
        map.put("CREATED_TIME", ValidateDataUtil.getDateString(validateDataPO.getCreatedTime()));
        return map;
    }

    /**
     * Order follows the placeholders of the result insert statement, and each name must equal a
     * key written by getRowData.
     */
    @Override
    protected List<Column> getTableColumns() {
        List<Column> columns = new ArrayList<Column>();
        columns.add(new Column("APP_ID"));
        columns.add(new Column("PROVINCE_ID"));
        columns.add(new Column("CITY_ID"));
        columns.add(new Column("VENDOR_ID"));
        columns.add(new Column("DATA_TYPE"));
        columns.add(new Column("VALIDATE_OBJ"));
        columns.add(new Column("FILED_NAME"));
        columns.add(new Column("FILED_VALUE"));
        columns.add(new Column("RULEID"));
        // 因为结果表中无制定字段，此处复用
        columns.add(new Column("NE_SYS_ID"));
        columns.add(new Column("NE_LEVEL"));
        // The two time columns are the only ones with a Timestamp tag; their values are date
        // strings from ValidateDataUtil.
        columns.add(new Column("DATA_TIME", "Timestamp"));
        columns.add(new Column("CREATED_TIME", "Timestamp"));
        return columns;
    }

}
