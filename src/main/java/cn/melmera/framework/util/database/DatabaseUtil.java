/*
 * Runs single-value JDBC queries, closes JDBC resources without throwing, and reads a Clob into a
 * String. The two query helpers open a Statement on the caller's Connection and read column 1 of
 * the first row. In a finally block they close the ResultSet and Statement but leave the
 * Connection open. The close overloads skip null entries and log any close failure instead of
 * rethrowing it.
 */
package cn.melmera.framework.util.database;

import cn.melmera.framework.util.IoUtil;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源关闭工具包
 */
public final class DatabaseUtil {
	private static final Logger LOG = LoggerFactory.getLogger(DatabaseUtil.class);

	/**
	 * 根据SQL，获取结果集中唯一的int类型值<br>
	 * 
	 * @param defaultValue
	 *            查询结果集为空时的返回值
	 */
	public static final int getUniqueIntValue(Connection con, String sql, int defaultValue) throws SQLException {
		int v = 0;
		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			rs = st.executeQuery(sql);
			// Only the first row is read and further rows are ignored; a SQL NULL in column 1
			// yields 0 through getInt, so only an empty result returns defaultValue.
			if (rs.next()) {
				v = rs.getInt(1);
			} else {
				v = defaultValue;
			}
		} finally {
			// The null first argument selects the three-parameter overload, whose Connection step
			// skips the null, so the caller's Connection stays open for reuse.
			close(null, st, rs);
		}
		return v;
	}

	/**
	 * 根据SQL，获取结果集中唯一的long类型值<br>
	 * 
	 * @param defaultValue
	 *            查询结果集为空时的返回值
	 */
	public static final long getUniqueLongValue(Connection con, String sql, long defaultValue) throws SQLException {
		long v = 0L;
		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next()) {
				// As in the int variant, a SQL NULL here yields 0L rather than defaultValue.
				v = rs.getLong(1);
			} else {
				v = defaultValue;
			}
		} finally {
			close(null, st, rs);
		}
		return v;
	}

	/**
	 * 关闭ResultSet(忽略异常)
	 * 
	 * @param rsAry
	 */
	public static final void close(ResultSet... rsAry) {
		if (rsAry == null) {
			return;
		}
		for (ResultSet rs : rsAry) {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					LOG.warn("\u5173\u95edResultSet\u65f6\u53d1\u751f\u5f02\u5e38\u3002", e);
				}
			}
		}
	}

	/**
	 * 关闭Statement(忽略异常)
	 * 
	 * @param stmtAry
	 */
	public static final void close(Statement... stmtAry) {
		if (stmtAry == null) {
			return;
		}
		for (Statement stmt : stmtAry) {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOG.warn("\u5173\u95edStatement\u65f6\u53d1\u751f\u5f02\u5e38\u3002", e);
				}
			}
		}
	}

	/**
	 * 关闭Connection(忽略异常)
	 * 
	 * @param connAry
	 */
	public static final void close(Connection... connAry) {
		if (connAry == null) {
			return;
		}
		for (Connection conn : connAry) {
			if (conn != null) {
				try {
					// The isClosed check avoids closing an already closed Connection; an exception
					// thrown by isClosed itself is logged the same way as a close failure.
					if (!conn.isClosed()) {
						conn.close();
					}
				} catch (Exception e) {
					LOG.warn("\u5173\u95edConnection\u65f6\u53d1\u751f\u5f02\u5e38\u3002", e);
				}
			}
		}
	}

	/**
	 * 关闭ResultSet,Statement(忽略异常)
	 * 
	 * @param rs
	 * @param stmt
	 */
	public static final void close(ResultSet rs, Statement stmt) {
		close(rs);
		close(stmt);
	}

	/**
	 * 关闭Statement,Connection(忽略异常)
	 * 
	 * @param stmt
	 * @param conn
	 */
	public static final void close(Statement stmt, Connection conn) {
		close(stmt);
		close(conn);
	}

	/**
	 * 关闭ResultSet,Statement,Connection(忽略异常)
	 * 
	 * @param con
	 * @param st
	 * @param rs
	 */
	public static final void close(Connection con, Statement st, ResultSet rs) {
		// The ResultSet and Statement are closed before the Connection, the reverse of the order
		// in which they are created.
		close(rs);
		close(st);
		close(con);
	}

	/**
	 * 
	 * @Description 处理clob进行读取返回字符串
	 * @param clob
	 * @return
	 * @throws Exception
	 */
	public static final String readClob(Clob clob) throws Exception {
		// A null Clob yields an empty String, never null.
		if (clob == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Reader is = null;
		BufferedReader br = null;
		try {
			is = clob.getCharacterStream();
			br = new BufferedReader(is);
			String s = null;
			// readLine drops line terminators, so a Clob holding "a\nb" comes back as "ab".
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			br.close();
			is.close();
		} finally {
			IoUtil.close(br);
			IoUtil.close(is);
		}
		return sb.toString();
	}
}
