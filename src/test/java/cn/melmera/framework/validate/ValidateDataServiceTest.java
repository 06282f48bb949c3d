/*
 * Sets up rules in cfg_validate_rules for app 1, then drives one shared ValidateDataServiceImpl
 * through syncValidate and asyncValidate. Each test uses its own validate-object name, so its
 * result rows are counted apart from the other tests'. Results are written by the service's
 * threads, so the checks go through TestDb.waitForCount before they read values. Further tests
 * cover the end-of-file totals and file state, rules that are malformed or use unknown fields,
 * reloading rules while running, and DbExportAdapter writing each table directly.
 */
package cn.melmera.framework.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import cn.melmera.framework.TestDb;
import cn.melmera.framework.validate.common.Config;
import cn.melmera.framework.validate.common.PrintDBType;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.datamgr.exporter.DbExportAdapter;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.mode.ValidateDataPO;
import cn.melmera.framework.validate.rule.RuleLoadTask;
import cn.melmera.framework.validate.rule.RuleManager;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The validation service as a caller uses it, against the local database: rules come from
 * cfg_validate_rules, rows reach the result tables through the service's storage threads.
 */
public class ValidateDataServiceTest {

	/**
	 * The start of a rule's database clause: the URL comes from the db.rule.url system property
	 * and the credentials from TestDb; each rule using it appends sql=(...) and filed=(...).
	 */
	static final String RULE_DB = "db=(dburl='" + System.getProperty("db.rule.url") + "' dbuser='" + TestDb.USER
			+ "' dbpassword='" + TestDb.PASSWORD + "' ";
	/**
	 * Counts the result rows for one validate object; the test file names keep those counts
	 * separate.
	 */
	static final String RESULTS = "select count(*) from LOG_VALIDATE_RESULT where VALIDATE_OBJ=?";
	/**
	 * Shared by all tests; unknownFieldAndMalformedRuleFail changes config and restores it in a
	 * finally block.
	 */
	static Config config;
	static ValidateDataService service;
	static Date time;

	@BeforeClass
	public static void start() throws Exception {
		// Deletes rows left by earlier runs for app 1 (the rules and service records) and app 6
		// (the direct export test).
		for (String table : new String[] { "cfg_validate_rules", "LOG_VALIDATE_RESULT", "MOD_VALIDATE_TEMP_TABLE",
				"MOD_VALIDATE_GSM_WCDMA_DETAIL", "MOD_VALIDATE_FILE_STATE" }) {
			TestDb.update("delete from " + table + " where APP_ID in (1, 6)");
		}
		rule(1, "人物", "{人物} isIn {yy,yb}", 0, 101);
		// A city passes only if its id is among those the SQL selects from cfg_city.
		rule(1, "城市", "{城市} isIn {" + RULE_DB + "sql=(select city_id from cfg_city)),filed=(city_id)}", 0, 102);
		rule(1, "温度", "温度<50", 0, 103);
		// The rule with a temp-table print type; sync3 expects a temp row and no result row.
		rule(1, "标志", "标志=='Y'", PrintDBType.TEMP_TALBE.getValue(), 104);
		// "ne" is Apache EL's, not MVEL's: data type 202 runs on Apache EL
		rule(202, "编号", "编号~='^[0-9]+$'&&编号 ne '000'", 0, 105);
		// two patterns, one with '|'
		rule(202, "代码", "代码~='^(a|b)$'&&编号~='^[0-9]+$'", 0, 113);
		// Two records both with 号码 555 produce exactly one failure row.
		rule(1, "号码", "unduplicate{号码}", 0, 106);
		// A single record with 串号 777 is expected to fail this rule.
		rule(1, "串号", "Duplicate{串号}", 0, 107);
		// The bounds come from the cfg_city row for the record's city, which record sets to 1;
		// 114.0 passes and 120.0 fails.
		rule(1, "经度", "{经度>=longitude_lb&&经度<=longitude_rb} datasource from {" + RULE_DB
				+ "sql=(select longitude_lb,longitude_rb from cfg_city where city_id=$city_id)),"
				+ "filed=(longitude_lb,longitude_rb)}", 0, 108);
		// Both records have 湿度 80, yet only the 08:00 record, whose hour is in [0,12], fails;
		// 15:00 passes.
		rule(1, "时刻", "compareTime([0,12],时刻,'h')&&湿度<50", 0, 109);
		// The same check over [10,20]: 15:00 falls inside and fails, 08:00 passes.
		rule(1, "时段", "compareTime([10,20],时段,'h')&&湿度<50", 0, 112);
		// A rule on two fields: the failure row has the joined name "风_速,风_向" and the value "5,3".
		rule(1, "风_速,风_向", "风_速<风_向", 0, 114);
		// The braces do not balance; the test for malformed rules expects -1 for a record with
		// this field.
		rule(1, "坏", "{坏 isIn {a}", 0, 110);
		// The rule names a field that no record carries.
		rule(1, "未知", "不存在字段>1", 0, 111);
		// Data type 3 with a detail print type, which endOfFileWritesTotalsAndFileState uses for
		// totals and file state.
		rule(3, "温度", "温度<50", PrintDBType.RS_DETATL_TALBE.getValue(), 301);
		// Every record and PO gets this fixed time as both data time and file time.
		time = ValidateDataUtil.stringToDate("2024-03-01 00:00:00");
		config = new Config("org.postgresql.Driver", TestDb.USER, TestDb.PASSWORD, TestDb.URL, 0);
		service = new ValidateDataServiceImpl(config);
	}

	/**
	 * Inserts app 1, then the given data type, field, rule text, print type and rule id, and a
	 * fixed 1.
	 */
	static void rule(int dataType, String field, String rule, int printType, int ruleId) throws Exception {
		TestDb.update("insert into cfg_validate_rules values (1, ?, ?, ?, ?, ?, 1)", dataType, field, rule, printType,
				ruleId);
	}

	/**
	 * The varargs alternate field name and value; an odd count makes the fieldsAndValues[i + 1]
	 * read throw.
	 */
	static ValidateData record(String file, int dataType, Object... fieldsAndValues) {
		ValidateData data = new ValidateData();
		data.setAppID(1);
		data.setDataType(dataType);
		data.setValidateObj(file);
		data.setNeSysID("ne1");
		data.setNeLevel("1");
		data.setDataTime(time);
		data.setFileTime(time);
		data.setProvinceId(1);
		data.setCityId(1);
		data.setVendorId(1);
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			values.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		data.setFiledValues(values);
		return data;
	}

	/**
	 * Passes expected to TestDb.waitForCount with the file's count query; callers then assert that
	 * the return equals the same number.
	 */
	static long results(long expected, String file) throws Exception {
		return TestDb.waitForCount(expected, RESULTS, file);
	}

	@Test
	public void syncValidateWritesFailuresAndTempRows() throws Exception {
		// 人物 "zz" fails rule 101 and 温度 30 passes, so there is one result row.
		assertEquals(1, service.syncValidate(record("sync1", 1, "人物", "zz", "温度", 30)));
		assertEquals(1, results(1, "sync1"));
		assertEquals(1L, TestDb.value("select count(*) from LOG_VALIDATE_RESULT where VALIDATE_OBJ='sync1'"
				+ " and FILED_NAME='人物' and FILED_VALUE='zz' and RULEID=101"));

		// In the list form, 80 fails 温度<50 and 10 passes, so only "80" is written.
		assertEquals(1, service.syncValidate(Arrays.asList(record("sync2", 1, "温度", 80), record("sync2", 1, "温度", 10))));
		assertEquals(1, results(1, "sync2"));
		assertEquals("80", TestDb.value("select FILED_VALUE from LOG_VALIDATE_RESULT where VALIDATE_OBJ='sync2'"));

		// a rule of print type 2 writes the records that pass it to the temp table
		assertEquals(1, service.syncValidate(record("sync3", 1, "标志", "Y")));
		assertEquals(1, TestDb.waitForCount(1,
				"select count(*) from MOD_VALIDATE_TEMP_TABLE where VALIDATE_OBJ='sync3' and RULE_ID=104"));
		// The passing 标志 record goes to the temp table only, with no result row.
		assertEquals(0, results(0, "sync3"));
	}

	@Test
	public void asyncValidateWritesThroughItsQueues() throws Exception {
		// A null record or a null list is refused with -1.
		assertEquals(-1, service.asyncValidate((ValidateData) null));
		assertEquals(-1, service.asyncValidate((java.util.List<ValidateData>) null));
		assertNotEquals(-1, service.asyncValidate(record("async1", 1, "人物", "zz")));
		assertNotEquals(-1, service.asyncValidate(Arrays.asList(record("async2", 1, "人物", "yy"),
				record("async2", 1, "人物", "xx"))));
		assertEquals(1, results(1, "async1"));
		assertEquals(1, results(1, "async2"));
		// "yy" passes and "xx" fails, so the async2 result row holds "xx".
		assertEquals("xx", TestDb.value("select FILED_VALUE from LOG_VALIDATE_RESULT where VALIDATE_OBJ='async2'"));
	}

	@Test
	public void endOfFileWritesTotalsAndFileState() throws Exception {
		// Of 30, 80 and 40, only 80 fails: the totals below expect 3 records with 1 invalid.
		assertEquals(1, service.syncValidate(Arrays.asList(record("end", 3, "温度", 30), record("end", 3, "温度", 80),
				record("end", 3, "温度", 40))));
		// TOTAL_NUM is expected to be 3, so this end record's 温度 0 is not counted.
		ValidateData end = record("end", 3, "温度", 0);
		end.setEnd(true);
		assertEquals(1, service.syncValidate(end));
		String detail = "from MOD_VALIDATE_GSM_WCDMA_DETAIL where APP_ID=1 and DATA_TYPE=3 and RULE_ID=301";
		assertEquals(1, TestDb.waitForCount(1, "select count(*) " + detail));
		assertEquals(3, TestDb.value("select TOTAL_NUM " + detail));
		assertEquals(1, TestDb.value("select INVALIDATE_NUM " + detail));
		assertEquals(1, TestDb.waitForCount(1,
				"select count(*) from MOD_VALIDATE_FILE_STATE where APP_ID=1 and DATA_TYPE=3 and RULE_ID=301 and STATE=0"));
		assertEquals(1, results(1, "end"));
	}

	@Test
	public void everyRuleKindThroughTheService() throws Exception {
		assertEquals(1, service.syncValidate(Arrays.asList(
				record("kinds", 1, "城市", "1"), record("kinds", 1, "城市", "2"),
				record("kinds", 202, "编号", "123"), record("kinds", 202, "编号", "12a"),
				record("kinds", 202, "编号", "000"),
				record("kinds", 202, "代码", "b", "编号", "12"), record("kinds", 202, "代码", "c", "编号", "12"),
				record("kinds", 1, "风_速", 5, "风_向", 3),
				record("kinds", 1, "号码", "555"), record("kinds", 1, "号码", "555"),
				record("kinds", 1, "串号", "777"),
				record("kinds", 1, "经度", 114.0), record("kinds", 1, "经度", 120.0),
				record("kinds", 1, "时刻", "2024-03-01 08:00:00", "湿度", 80),
				record("kinds", 1, "时刻", "2024-03-01 15:00:00", "湿度", 80),
				record("kinds", 1, "时段", "2024-03-01 15:00:00", "湿度", 80),
				record("kinds", 1, "时段", "2024-03-01 08:00:00", "湿度", 80))));
		// Waits for the ten failures listed below, then waits 2 s and checks again, so rows
		// arriving late would be caught.
		assertEquals(10, results(10, "kinds"));
		Thread.sleep(2000);
		assertEquals(10, results(10, "kinds"));
		// Each entry is field, value and rule id of one expected failure row.
		for (String[] failed : new String[][] { { "城市", "2", "102" }, { "编号", "12a", "105" }, { "编号", "000", "105" }, { "号码", "555", "106" },
				{ "串号", "777", "107" }, { "经度", "120.0", "108" }, { "时刻", "2024-03-01 08:00:00", "109" },
				{ "时段", "2024-03-01 15:00:00", "112" }, { "代码", "c", "113" }, { "风_速,风_向", "5,3", "114" } }) {
			assertEquals(failed[0], 1L, TestDb.value("select count(*) from LOG_VALIDATE_RESULT where VALIDATE_OBJ='kinds'"
					+ " and FILED_NAME=? and FILED_VALUE=? and RULEID=?", failed[0], failed[1], Integer.valueOf(failed[2])));
		}
	}

	@Test
	public void unknownFieldAndMalformedRuleFail() throws Exception {
		// With multCheck off, each bad record is expected to make syncValidate return -1; the
		// finally block restores true for the other tests.
		config.setMultCheck(false);
		try {
			assertEquals(-1, service.syncValidate(record("errors", 1, "未知", 2)));
			assertEquals(-1, service.syncValidate(record("errors", 1, "坏", "a")));
		} finally {
			config.setMultCheck(true);
		}
	}

	@Test
	public void ruleLoadTaskLoadsNewRules() throws Exception {
		// Rule 120 is added after the service started, so only a reload makes it visible.
		rule(1, "新字段", "新字段<10", 0, 120);
		RuleLoadTask.start();
		// Polls for up to 10 s until RuleManager holds the rule for app 1, data type 1 and 新字段.
		for (int i = 0; i < 100 && RuleManager.getRuleByKey(1, 1, "新字段") == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(RuleManager.getRuleByKey(1, 1, "新字段"));
		// 20 fails 新字段<10, so one result row is written.
		assertEquals(1, service.syncValidate(record("reload", 1, "新字段", 20)));
		assertEquals(1, results(1, "reload"));
	}

	@Test
	public void dbExportAdapterWritesEachTable() throws Exception {
		// A result PO, a temp-table PO and an end-of-file detail PO; the asserts find each in its
		// own table, and the detail one also yields a file-state row.
		ValidateDataPO result = po(PrintDBType.RESULT_TABLE, false);
		ValidateDataPO temp = po(PrintDBType.TEMP_TALBE, false);
		ValidateDataPO end = po(PrintDBType.DETAIL_TALBE, true);
		end.setTotalNum(5);
		end.setInvalidateNum(2);
		// The POs are written directly, without the service's threads, so the rows can be read
		// right after the call.
		new DbExportAdapter().executeBatch(Arrays.asList(result, temp, end));
		assertEquals(1L, TestDb.value("select count(*) from LOG_VALIDATE_RESULT where APP_ID=6 and RULEID=601"));
		assertEquals(1L, TestDb.value("select count(*) from MOD_VALIDATE_TEMP_TABLE where APP_ID=6 and RULE_ID=601"));
		assertEquals(5, TestDb.value("select TOTAL_NUM from MOD_VALIDATE_GSM_WCDMA_DETAIL where APP_ID=6"));
		assertEquals(0, TestDb.value("select STATE from MOD_VALIDATE_FILE_STATE where APP_ID=6"));
		// a row the database refuses (a field name longer than its column) fails the call
		ValidateDataPO refused = po(PrintDBType.RESULT_TABLE, false);
		// 501 characters.
		refused.setFiledName(StringUtils.repeat("n", 501));
		try {
			new DbExportAdapter().executeBatch(Arrays.asList(refused));
			fail();
		} catch (SQLException expected) {
		}
	}

	/**
	 * Builds a PO for app 6, rule 601 and the fixed time; the print type and end flag decide which
	 * table it is written to.
	 */
	static ValidateDataPO po(PrintDBType printType, boolean end) {
		ValidateDataPO po = new ValidateDataPO();
		po.setAppID(6);
		po.setDataType(1);
		po.setValidateObj("export");
		po.setFiledName("人物");
		po.setFiledValue("zz");
		po.setRuleID(601);
		po.setDataTime(time);
		po.setFileTime(time);
		po.setCreatedTime(new Date());
		po.setPrintType(printType.getValue());
		po.setEnd(end);
		return po;
	}
}
