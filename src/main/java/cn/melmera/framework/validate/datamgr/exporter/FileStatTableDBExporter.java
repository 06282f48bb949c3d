/*
 * Turns each validation record into one row for the file-state insert statement. getRowData
 * converts record fields to strings keyed by column name, and getTableColumns lists the same five
 * names in the statement's placeholder order, with DATA_TIME tagged as Timestamp. The constructor
 * only hands the statement to the base class, whose setup may throw.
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
 * 文件状态结果集导出类，实现往表
 * {@linkplain Exporter#FILE_STAT_TABLE_INSERT_SQL} 导出数据实现
 */
public class FileStatTableDBExporter extends AbstractDBExporter {

    public FileStatTableDBExporter() throws Exception {
        super(FILE_STAT_TABLE_INSERT_SQL);
    }

    @Override
    protected Map<String, String> getRowData(ValidateDataPO validateDataPO) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("APP_ID", String.valueOf(validateDataPO.getAppID()));
        map.put("DATA_TIME", ValidateDataUtil.getDateString(validateDataPO.getDataTime()));
        map.put("DATA_TYPE", String.valueOf(validateDataPO.getDataType()));
        // STATE is inverted from the flag: a record with isEnd() true is stored as "0", and any
        // other record as "1".
        map.put("STATE", String.valueOf(validateDataPO.isEnd() ? 0 : 1));
        map.put("RULE_ID", String.valueOf(validateDataPO.getRuleID()));
        return map;
    }

    /**
     * The names here must match the keys used in getRowData, and their order must match the
     * placeholders of the insert statement.
     */
    @Override
    protected List<Column> getTableColumns() {
        List<Column> columns = new ArrayList<Column>();
        columns.add(new Column("APP_ID"));
        // Only DATA_TIME gets a type tag; its value is the string produced by
        // ValidateDataUtil.getDateString.
        columns.add(new Column("DATA_TIME", "Timestamp"));
        columns.add(new Column("DATA_TYPE"));
        columns.add(new Column("STATE"));
        columns.add(new Column("RULE_ID"));
        return columns;
    }

}
