/*
 * Builds SQL INSERT statements as plain strings from one ValidateDataPO for four tables: a result
 * log, a per-field detail table, a temp table and a file-state table. Each static builder starts
 * from a fixed column-list prefix and appends values in exactly that column order. Numeric ids go
 * in unquoted, text goes inside single quotes with embedded quotes doubled, and times are wrapped
 * in to_date with a fixed 'yyyy-MM-dd HH24:mi:ss' format. Subclasses implement gererateSql to turn
 * a batch of records into groups of these statements.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.List;

public abstract class AbstractGenerateSql {
	
	//日志表插入sql
	private static final String RESULT_TABLE_INSERT_SQL = "INSERT INTO LOG_VALIDATE_RESULT(APP_ID,PROVINCE_ID,CITY_ID,VENDOR_ID,DATA_TYPE,VALIDATE_OBJ,FILED_NAME,FILED_VALUE,"
			+ "RULEID,NE_SYS_ID,NE_LEVEL,DATA_TIME,CREATED_TIME) VALUES( ";
	
	//详细表插入sql
	private static final String DETAIL_TABLE_INSERT_SQL = "INSERT INTO MOD_VALIDATE_GSM_WCDMA_DETAIL(APP_ID,PROVINCE_ID,CITY_ID,VENDOR_ID,DATA_TYPE,FILED_NAME,TOTAL_NUM,INVALIDATE_NUM,"
			+ "RULE_ID,DATA_TIME,CREATED_TIME) VALUES(";
	
	//临时表插入sql
	private static final String TEMP_TABLE_INSERT_SQL = "INSERT INTO MOD_VALIDATE_TEMP_TABLE(APP_ID,PROVINCE_ID,CITY_ID,VENDOR_ID,DATA_TIME,DATA_TYPE,FILED_NAME,FILED_VALUE,"
			+ "NE_SYS_ID,RULE_ID,VALIDATE_OBJ) VALUES(";
	
	//文件状态表插入sql
	private static final String FILE_STAT_TABLE_INSERT_SQL = "INSERT INTO MOD_VALIDATE_FILE_STATE(APP_ID,DATA_TIME,DATA_TYPE,STATE,RULE_ID) VALUES(";
	
	/**
	 * 校验明细表sql生成
	 * @param validateDataPO
	 * @return
	 */
	public static String generateRsTableInsertSql(ValidateDataPO validateDataPO) {
		// A null or empty field value is written as a single space, so the quoted literal inside
		// replace(...) is never empty. Any other value has its quotes doubled inline instead of
		// going through escapeLiteral.
		String value = validateDataPO.getFiledValue();
		StringBuilder sql = new StringBuilder(AbstractGenerateSql.RESULT_TABLE_INSERT_SQL);
		// Values follow RESULT_TABLE_INSERT_SQL's thirteen columns in order: the four ids and
		// DATA_TYPE unquoted, then the text columns quoted, then DATA_TIME and CREATED_TIME
		// through to_date.
		sql.append(validateDataPO.getAppID()).append(",").append(validateDataPO.getProvinceId()).append(",")
				.append(validateDataPO.getCityId()).append(",").append(validateDataPO.getVendorId()).append(",")
				.append(validateDataPO.getDataType()).append(",'").append(escapeLiteral(validateDataPO.getValidateObj()))
				.append("','").append(escapeLiteral(validateDataPO.getFiledName())).append("',replace('")
				.append((null != value && !"".equalsIgnoreCase(value)) ? value.replace("'", "''") : " ").append("','',chr(32)),'")
				.append(escapeLiteral(validateDataPO.getRuleID())).append("','").append(escapeLiteral(validateDataPO.getNeSysID())).append("','")
				.append(escapeLiteral(validateDataPO.getNeLevel())).append("',to_date('")
				.append(ValidateDataUtil.getDateString(validateDataPO.getDataTime()))
				.append("','yyyy-MM-dd HH24:mi:ss'),to_date('")
				.append(ValidateDataUtil.getDateString(validateDataPO.getCreatedTime()))
				.append("','yyyy-MM-dd HH24:mi:ss'))");
		return sql.toString();
	}
	
	/**
	 * 详细表sql生成
	 * @param validateDataPO
	 * @return
	 */
	public static String generateDetailTableInsertSql(ValidateDataPO validateDataPO) {
		// Uses the default detail table prefix. The overload below lets a caller target another
		// table that has the same eleven-column layout.
		return generateDetailTableInsertSql(AbstractGenerateSql.DETAIL_TABLE_INSERT_SQL, validateDataPO);
	}
	
	/**
	 * 详细表sql生成
	 * @param insertSql
	 * @param validateDataPO
	 * @return
	 */
	public static String generateDetailTableInsertSql(String insertSql, ValidateDataPO validateDataPO) {
		// insertSql must end with "VALUES(" and list its columns in the order appended here: the
		// ids, DATA_TYPE, FILED_NAME, TOTAL_NUM, INVALIDATE_NUM, RULE_ID and the two times.
		StringBuilder sql = new StringBuilder(insertSql);
		sql.append(validateDataPO.getAppID()).append(",").append(validateDataPO.getProvinceId()).append(",")
				.append(validateDataPO.getCityId()).append(",").append(validateDataPO.getVendorId()).append(",")
				.append(validateDataPO.getDataType()).append(",'").append(escapeLiteral(validateDataPO.getFiledName()))
				.append("',").append(validateDataPO.getTotalNum()).append(",").append(validateDataPO.getInvalidateNum())
				.append(",'").append(escapeLiteral(validateDataPO.getRuleID())).append("',to_date('")
				.append(ValidateDataUtil.getDateString(validateDataPO.getDataTime()))
				.append("','yyyy-MM-dd HH24:mi:ss'),to_date('")
				.append(ValidateDataUtil.getDateString(validateDataPO.getCreatedTime()))
				.append("','yyyy-MM-dd HH24:mi:ss'))");
		return sql.toString();
	}

	/**
	 * 临时表语句生成
	 * @param validateDataPO
	 * @return
	 */
	public static String generateTempTableinsertSql(ValidateDataPO validateDataPO) {
		// In the temp table, DATA_TIME comes before DATA_TYPE. RULE_ID is appended unquoted here,
		// unlike in the result and detail builders.
		StringBuilder sql = new StringBuilder(TEMP_TABLE_INSERT_SQL);
		sql.append(validateDataPO.getAppID()).append(",").append(validateDataPO.getProvinceId()).append(",")
				.append(validateDataPO.getCityId()).append(",").append(validateDataPO.getVendorId()).append(",to_date('")
				.append(ValidateDataUtil.getDateString(validateDataPO.getDataTime()))
				.append("','yyyy-MM-dd HH24:mi:ss'),").append(validateDataPO.getDataType()).append(",'")
				.append(escapeLiteral(validateDataPO.getFiledName())).append("',replace('")
				.append((null != validateDataPO.getFiledValue() && !"".equalsIgnoreCase(validateDataPO.getFiledValue()))
						? validateDataPO.getFiledValue().replace("'", "''") : " ")
				.append("','',chr(32)),'").append(escapeLiteral(validateDataPO.getNeSysID())).append("',")
				.append(validateDataPO.getRuleID()).append(",'").append(escapeLiteral(validateDataPO.getValidateObj())).append("')");
		return sql.toString();
	}

	/**
	 * String.valueOf turns null into the text "null". Doubling quotes keeps a value from ending
	 * the literal early, so O'Neil becomes O''Neil.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	
	/**
	 * STATE is written as 0 when the record marks the end of a file and 1 otherwise. RULE_ID is
	 * unquoted.
	 */
	public static String generateFileStatTableinsertSql(ValidateDataPO validateDataPO){
		StringBuilder sql = new StringBuilder(FILE_STAT_TABLE_INSERT_SQL);
		sql.append(validateDataPO.getAppID()).append(",to_date('")
				.append(ValidateDataUtil.getDateString(validateDataPO.getDataTime()))
				.append("','yyyy-MM-dd HH24:mi:ss'),").append(validateDataPO.getDataType()).append(",")
				.append(validateDataPO.isEnd() ? 0 : 1).append(",").append(validateDataPO.getRuleID()).append(")");
		return sql.toString();
	}
	
	/**
	 * Each inner list is passed by DataManagerServiceImpl.saveDB to one Dao save call.
	 */
	public abstract List<List<String>> gererateSql(List<ValidateDataPO> validateDataPOs) throws ValidateException;
}
