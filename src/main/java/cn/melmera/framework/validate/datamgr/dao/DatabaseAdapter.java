/*
 * Runs SQL updates and batches over JDBC connections supplied by a subclass, and closes JDBC
 * resources without letting close failures escape. createDatabase picks the subclass: DatabasePool
 * draws from the shared pool, and OracleDatabase opens a direct connection. Each update path takes
 * a connection, turns off auto-commit, runs the work, commits, and closes the connection in a
 * finally block, so no connection outlives one call.
 */
package cn.melmera.framework.validate.datamgr.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <Strong>功能描述：数据库操作工具类</Strong><br/>
 */
public abstract class DatabaseAdapter {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseAdapter.class);

	public static enum DatabaseType {
		DB_POOL(1), ORACLE(2);

		int value;

		private DatabaseType(int value) {
			this.value = value;
		}
	}

	/**
	 * 批量执行Sql，返回每条语句更新的记录数；列表为空或无法获取连接时返回null
	 * 
	 * @param sqlList
	 * @throws Exception
	 */
	public int[] executeBatch(List<String> sqlList) throws Exception {
		int[] result = null;
		Connection con = null;
		Statement stm = null;

		try {
			// A null or empty list returns null before any connection is taken, so callers must
			// treat null as nothing done, not as zero counts.
			if (sqlList == null || sqlList.isEmpty()) {
				return result;
			}
			con = getConnection();
			if (con == null) {
				return result;
			}
			con.setAutoCommit(false);
			stm = con.createStatement();
			for (String sql : sqlList) {
				stm.addBatch(sql);
			}
			// The counts array has one entry per statement in list order. If the batch throws,
			// commit is skipped and only the close in finally runs, with no rollback here.
			result = stm.executeBatch();
			con.commit();
		} finally {
			close(null, stm, con);
		}
		return result;
	}

	/**
	 * 关闭相关资源
	 * 
	 * @param rs
	 * @param stm
	 * @param conn
	 */
	public void close(ResultSet rs, Statement stm, Connection conn) {
		// close the result set
		if (rs != null) {
			Statement tmpStm = null;
			try {
				// The statement is fetched before the result set is closed so it can be closed
				// too; when a caller also passes that same statement as stm, the second close has
				// no effect under JDBC.
				tmpStm = rs.getStatement();
				rs.close();
				rs = null;
			} catch (Exception e) {
				logger.error("关闭数据库连接对象失败，对象未能被关闭。exception：" + e.getMessage(), e);
			} finally {
				try {
					if (tmpStm != null) {
						tmpStm.close();
					}
				} catch (Exception e) {
					logger.error("关闭数据库连接对象失败，对象未能被关闭。exception：" + e.getMessage(), e);
				}
			}
		}
		// Each resource is closed in its own try, so a failure on one is logged and the rest are
		// still closed; nothing is thrown to the caller.
		try {
			// close the statement
			if (stm != null) {
				stm.close();
				stm = null;
			}

		} catch (Exception e) {
			logger.error("关闭数据库连接对象失败，对象未能被关闭。exception：" + e.getMessage(), e);
		}
		try {
			// close the connection
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			logger.error("关闭数据库连接对象失败，对象未能被关闭。exception：" + e.getMessage(), e);
		}
	}

	/**
	 * 执行SQL</br> 返回更新的记录数
	 * 
	 * @param String
	 *            sql : 需要执行更新的SQL语句
	 * @return int : 返回更新的记录数
	 * @throws Exception
	 */
	public int executeUpdate(String sql) throws Exception {
		Connection conn = getConnection();
		if (conn == null) {
			return -1;
		}
		return executeUpdate(conn, sql);
	}

	/**
	 * 执行SQL 返回更新的记录数
	 * 
	 * @param Connection
	 *            conn : 数据库连接
	 * @param String
	 *            sql : 需要执行更新的SQL语句
	 * @return int : 返回更新的记录数
	 * @throws Exception
	 */
	public int executeUpdate(Connection conn, String sql) throws Exception {
		int count = -1;
		if (null == conn) {
			return count;
		}
		PreparedStatement ps = null;
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			count = ps.executeUpdate();
			if (conn != null) {
				conn.commit();
			}
		} catch (Exception e) {
			// A rollback failure is swallowed so that the original exception is the one rethrown.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			// The connection is closed here even though the caller supplied it, so it cannot be
			// reused after this call.
			close(null, ps, conn);
		}
		return count;
	}

	/**
	 * 根据相应的类型返回数据库适配对象
	 * 
	 * @param type
	 * @return
	 */
	public static DatabaseAdapter createDatabase(DatabaseType type) {
		// A null type throws NullPointerException from the switch; default is reached only by a
		// constant with no case.
		switch (type) {
		case DB_POOL:
			return new DatabasePool();
		case ORACLE:
			return new OracleDatabase();
		default:
			logger.error("没有找到相应的数据类型，创建数据库操作对象失败！");
			return null;
		}
	}

	public abstract Connection getConnection() throws Exception;

	public abstract Connection getConnection(String driver, String url, String username, String password) throws Exception;

	public abstract Connection getConnection(String url, String username, String password) throws Exception;
}
