/*
 * Runs the validation service end to end against a PostgreSQL database. It first applies the
 * bundled schema script and clears earlier rows for app 7. It then inserts two rules and passes
 * three records through syncValidate: one that fails, one that passes, and an end-of-file marker.
 * Because rows reach the tables on the service's own threads, it polls the file-state table before
 * printing the three result tables, then exits the JVM.
 */
package cn.melmera.framework.example;

import cn.melmera.framework.validate.ValidateDataService;
import cn.melmera.framework.validate.ValidateDataServiceImpl;
import cn.melmera.framework.validate.common.Config;
import cn.melmera.framework.validate.mode.ValidateData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The library's example: creates the schema on the local database, adds two rules, validates a
 * failing record, a passing one and the end of their file, then prints what the storage threads
 * wrote. Settings: db.url, db.user, db.password (system properties), by default the database
 * that .ci/pg starts.
 */
public class ValidateExample {

	public static void main(String[] args) throws Exception {
		// stringtype=unspecified makes the PostgreSQL driver send setString values untyped, so the
		// server converts them to each column's own type.
		String url = System.getProperty("db.url", "jdbc:postgresql://localhost:55432/validate?stringtype=unspecified");
		String user = System.getProperty("db.user", "validate");
		String password = System.getProperty("db.password", "validate");
		Connection con = DriverManager.getConnection(url, user, password);
		String schema = IOUtils.toString(ValidateExample.class.getResourceAsStream("/validate-schema.sql"), "UTF-8");
		// `--.*` stops at the end of a line, so it strips SQL line comments; the rest is split on
		// ';' and each non-blank statement runs separately.
		for (String sql : schema.replaceAll("--.*", "").split(";")) {
			if (!sql.trim().isEmpty()) {
				try {
					// A statement that fails, such as one that creates an existing table, is
					// printed and skipped, so the example also runs against a schema that already
					// exists.
					con.createStatement().execute(sql);
				} catch (SQLException e) {
					System.out.println("kept: " + e.getMessage());
				}
			}
		}
		// Rows for app 7 from earlier runs are deleted, so the counts and prints below show only
		// this run.
		for (String table : new String[] { "cfg_validate_rules", "LOG_VALIDATE_RESULT", "MOD_VALIDATE_GSM_WCDMA_DETAIL",
				"MOD_VALIDATE_FILE_STATE" }) {
			con.createStatement().executeUpdate("delete from " + table + " where APP_ID=7");
		}
		// The values are app id 7, data type 1, the field, the rule text, print type 3 and the
		// rule id, then a fixed 1.
		PreparedStatement rule = con.prepareStatement("insert into cfg_validate_rules values (7, 1, ?, ?, 3, ?, 1)");
		// The field name is also the key in each record's value map; the braces list the allowed
		// values, yy and yb.
		addRule(rule, "人物", "{人物} isIn {yy,yb}", 701);
		addRule(rule, "温度", "温度<50", 702);

		ValidateDataService service = new ValidateDataServiceImpl(
				new Config("org.postgresql.Driver", user, password, url, 0));
		Date now = new Date();
		// "zz" is not in {yy,yb} and fails rule 701; 30 passes 温度<50.
		System.out.println("failing record: " + service.syncValidate(record(now, "zz", 30)));
		System.out.println("passing record: " + service.syncValidate(record(now, "yb", 20)));
		// The end record's values are placeholders; setEnd(true) marks the end of example.txt, and
		// its storage writes the per-rule totals and file state.
		ValidateData end = record(now, "", 0);
		end.setEnd(true);
		System.out.println("end of file: " + service.syncValidate(end));

		// Waits at most 300 × 100 ms = 30 s for two file-state rows, one per rule, because the
		// storage threads write them asynchronously.
		for (int i = 0; i < 300 && count(con, "MOD_VALIDATE_FILE_STATE") < 2; i++) {
			Thread.sleep(100);
		}
		print(con, "select FILED_NAME, FILED_VALUE, RULEID from LOG_VALIDATE_RESULT where APP_ID=7");
		print(con, "select FILED_NAME, RULE_ID, TOTAL_NUM, INVALIDATE_NUM from MOD_VALIDATE_GSM_WCDMA_DETAIL where APP_ID=7");
		print(con, "select RULE_ID, STATE, DATA_TIME from MOD_VALIDATE_FILE_STATE where APP_ID=7");
		con.close();
		// the service's threads never end
		System.exit(0);
	}

	/**
	 * The three placeholders are bound in order to field, rule text and rule id, and then one row
	 * is inserted.
	 */
	static void addRule(PreparedStatement rule, String field, String text, int id) throws SQLException {
		rule.setString(1, field);
		rule.setString(2, text);
		rule.setInt(3, id);
		rule.executeUpdate();
	}

	/**
	 * Every record has the same app, data type, file name and times, so all of them count toward
	 * the one file that the end record closes.
	 */
	static ValidateData record(Date time, String person, int temperature) {
		ValidateData data = new ValidateData();
		data.setAppID(7);
		data.setDataType(1);
		data.setValidateObj("example.txt");
		data.setDataTime(time);
		data.setFileTime(time);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("人物", person);
		values.put("温度", temperature);
		data.setFiledValues(values);
		return data;
	}

	/**
	 * Counts only rows for app 7.
	 */
	static int count(Connection con, String table) throws SQLException {
		ResultSet rs = con.createStatement().executeQuery("select count(*) from " + table + " where APP_ID=7");
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Prints the query and then each row, indented, with its columns joined by " | ".
	 */
	static void print(Connection con, String sql) throws SQLException {
		System.out.println(sql);
		ResultSet rs = con.createStatement().executeQuery(sql);
		int columns = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder row = new StringBuilder("  ");
			for (int i = 1; i <= columns; i++) {
				row.append(rs.getObject(i)).append(i < columns ? " | " : "");
			}
			System.out.println(row);
		}
	}
}
