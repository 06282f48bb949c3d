package cn.melmera.framework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The local test database that the build's settings name (db.url, db.user, db.password).
 */
public class TestDb {

	public static final String URL = System.getProperty("db.url");
	public static final String USER = System.getProperty("db.user");
	public static final String PASSWORD = System.getProperty("db.password");

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	public static int update(String sql, Object... params) throws SQLException {
		Connection con = connect();
		try {
			return prepare(con, sql, params).executeUpdate();
		} finally {
			con.close();
		}
	}

	/** The first column of the first row, or null without a row. */
	public static Object value(String sql, Object... params) throws SQLException {
		Connection con = connect();
		try {
			ResultSet rs = prepare(con, sql, params).executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			con.close();
		}
	}

	/** Waits up to 30 s for a count query to reach at least the expected count, and returns it. */
	public static long waitForCount(long expected, String sql, Object... params) throws Exception {
		long count = 0;
		for (int i = 0; i < 300; i++) {
			count = ((Number) value(sql, params)).longValue();
			if (count >= expected) {
				break;
			}
			Thread.sleep(100);
		}
		return count;
	}
}
