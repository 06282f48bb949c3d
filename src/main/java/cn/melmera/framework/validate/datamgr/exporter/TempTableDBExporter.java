/*
 * Maps each validation record to one row of the temp-table insert. getRowData builds a map from
 * column name to string value, and getTableColumns lists the eleven columns in the statement's
 * placeholder order with DATA_TIME tagged Timestamp. Unlike the result exporter, NE_SYS_ID here
 * takes the record's own system id and no counts are written.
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
 * 临时表导出表，实现向
 * {@linkplain Exporter#TEMP_TABLE_INSERT_SQL} 中插入数据
 */
public class TempTableDBExporter extends AbstractDBExporter {

    /**
     * Hands the temp-table statement to the base class; setup there may throw.
     */
    public TempTableDBExporter() throws Exception {
        super(TEMP_TABLE_INSERT_SQL);
    }

    @Override
    protected Map<String, String> getRowData(ValidateDataPO validateDataPO) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("APP_ID", String.valueOf(validateDataPO.getAppID()));
        map.put("PROVINCE_ID", String.valueOf(validateDataPO.getProvinceId()));
        map.put("CITY_ID", String.valueOf(validateDataPO.getCityId()));
        map.put("VENDOR_ID", String.valueOf(validateDataPO.getVendorId()));
        // Date-valued field is converted to a string by ValidateDataUtil; the Timestamp tag on its
        // column marks it for date handling.
        map.put("DATA_TIME", ValidateDataUtil.getDateString(validateDataPO.getDataTime()));
        map.put("DATA_TYPE", String.valueOf(validateDataPO.getDataType()));
        map.put("FILED_NAME", String.valueOf(validateDataPO.getFiledName()));
        map.put("FILED_VALUE", String.valueOf(validateDataPO.getFiledValue()));
        // Uses getNeSysID directly, whereas the result exporter puts the total count in this
        // column.
        map.put("NE_SYS_ID", String.valueOf(validateDataPO.getNeSysID()));
        map.put("RULE_ID", String.valueOf(validateDataPO.getRuleID()));
        map.put("VALIDATE_OBJ", String.valueOf(validateDataPO.getValidateObj()));
        return map;
    }

    /**
     * DATA_TIME stays fifth to match the temp insert statement, and every name must equal a key
     * from getRowData.
     */
    @Override
    protected List<Column> getTableColumns() {
        List<Column> columns = new ArrayList<Column>();
        columns.add(new Column("APP_ID"));
        columns.add(new Column("PROVINCE_ID"));
        columns.add(new Column("CITY_ID"));
        columns.add(new Column("VENDOR_ID"));
        columns.add(new Column("DATA_TIME", "Timestamp"));
        columns.add(new Column("DATA_TYPE"));
        columns.add(new Column("FILED_NAME"));
        columns.add(new Column("FILED_VALUE"));
        columns.add(new Column("NE_SYS_ID"));
        columns.add(new Column("RULE_ID"));
        columns.add(new Column("VALIDATE_OBJ"));
        return columns;
    }

}
