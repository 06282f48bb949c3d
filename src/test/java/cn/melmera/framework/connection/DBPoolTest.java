/*
 * Tests DBPool against the database that TestDb names: a pool registered and looked up by
 * connection id, its maxActive limit, and the errors for an unknown id and for settings that are
 * not for a database.
 */
package cn.melmera.framework.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.melmera.framework.TestDb;
import cn.melmera.framework.connection.pool.db.DBPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class DBPoolTest {

	/**
	 * At most one connection and a 300 ms wait, so a second borrow fails quickly.
	 */
	static DatabaseConnectionInfo info(long id) {
		DatabaseConnectionInfo info = new DatabaseConnectionInfo();
		info.setId(id);
		info.setDbDriver("org.postgresql.Driver");
		info.setDbUrl(TestDb.URL);
		info.setUserName(TestDb.USER);
		info.setUserPwd(TestDb.PASSWORD);
		info.setMaxActive(1);
		info.setMaxIdle(1);
		info.setMaxWait(300);
		info.setValidationQuery("select 1");
		return info;
	}

	@Test
	public void poolByConnectionId() throws Exception {
		DBPool.createDataSource(info(1));
		Connection con = DBPool.getConnection(1);
		ResultSet rs = con.createStatement().executeQuery("select 40 + 2");
		rs.next();
		assertEquals(42, rs.getInt(1));
		// maxActive 1: a second borrow waits maxWait and fails
		try {
			DBPool.getConnection(1, false);
			fail();
		} catch (SQLException expected) {
		}
		con.close();
		// Closing the first connection frees the single slot, so this borrow succeeds.
		DBPool.getConnection(1, false).close();
	}

	@Test
	public void errorPaths() throws Exception {
		// With false as the second argument, an unregistered id yields null instead of an
		// exception.
		assertNull(DBPool.getConnection(99, false));
		try {
			DBPool.getConnection(99);
			fail();
		} catch (NullPointerException expected) {
			// an id never registered has no settings to build a pool from
		}
		FTPConnectionInfo notDatabase = new FTPConnectionInfo();
		notDatabase.setId(98);
		try {
			// FTP settings are refused.
			DBPool.createDataSource(notDatabase);
			fail();
		} catch (SQLException expected) {
		}
	}
}
