/*
 * Defines the contract for exporters that collect validation records and write them to database
 * tables in batches, plus the insert statements for four tables and an enum naming those table
 * kinds. Per the interface comments, callers queue records with addData and then call executeBatch
 * to write them, which may raise SQLException.
 */
package cn.melmera.framework.validate.datamgr.exporter;

import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.sql.SQLException;

/**
 * 结果导出器接口
 */
public interface Exporter {

    // 表类型
    public enum TableType {

        /**
         * Each constant carries a string key, and getValue returns it unchanged.
         */
        DETAI_TABLE("detaiTable"), FILE_STAT_TALBE("fileStatTalbe"), RESULT_TABLE(
                "resultTable"), TEMP_TABLE("tempTable");

        private String value;

        private TableType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 此处为各类表插入SQL常量
     */
    public static final String REULST_TABLE_INSERT_SQL = "INSERT INTO LOG_VALIDATE_RESULT"
            + "(APP_ID,PROVINCE_ID,CITY_ID,VENDOR_ID,DATA_TYPE,VALIDATE_OBJ,FILED_NAME,FILED_VALUE,RULEID,NE_SYS_ID,NE_LEVEL,DATA_TIME,CREATED_TIME)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Eleven placeholders for eleven columns; an exporter binding this statement must supply
     * values in exactly this column order.
     */
    public static final String DETAIL_TABLE_INSERT_SQL = "INSERT INTO MOD_VALIDATE_GSM_WCDMA_DETAIL"
            + "(APP_ID,PROVINCE_ID,CITY_ID,VENDOR_ID,DATA_TYPE,FILED_NAME,TOTAL_NUM,INVALIDATE_NUM,RULE_ID,DATA_TIME,CREATED_TIME)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * DATA_TIME sits fifth here, not near the end as in the other statements, so the order of an
     * exporter's column list must follow this statement rather than another table's.
     */
    public static final String TEMP_TABLE_INSERT_SQL = "INSERT INTO MOD_VALIDATE_TEMP_TABLE"
            + "(APP_ID,PROVINCE_ID,CITY_ID,VENDOR_ID,DATA_TIME,DATA_TYPE,FILED_NAME,FILED_VALUE,NE_SYS_ID,RULE_ID,VALIDATE_OBJ)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Five placeholders, matching the five columns listed by the file-state exporter.
     */
    public static final String FILE_STAT_TABLE_INSERT_SQL = "INSERT INTO MOD_VALIDATE_FILE_STATE"
            + "(APP_ID,DATA_TIME,DATA_TYPE,STATE,RULE_ID)" + " VALUES (?,?,?,?,?)";

    /**
     * 加入待导出数据
     * 
     * @param validateDataPO
     */
    public void addData(ValidateDataPO validateDataPO);

    /**
     * 执行批量导出操作
     * 
     * @throws SQLException
     */
    public void executeBatch() throws SQLException;

}
