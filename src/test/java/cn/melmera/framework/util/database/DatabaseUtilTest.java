/*
 * Checks DatabaseUtil against the test database: single-value queries with their default for no
 * row, reading a Clob, and the close overloads, which leave open whatever they are not given.
 */
package cn.melmera.framework.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.melmera.framework.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

public class DatabaseUtilTest {

	@Test
	public void uniqueValuesClobAndClose() throws Exception {
		Connection con = TestDb.connect();
		assertEquals(42, DatabaseUtil.getUniqueIntValue(con, "select 42", -1));
		// The query returns no row, so the given default -1 is returned.
		assertEquals(-1, DatabaseUtil.getUniqueIntValue(con, "select 42 where 1 = 0", -1));
		// 5000000000 does not fit in an int, so this needs the long variant.
		assertEquals(5000000000L, DatabaseUtil.getUniqueLongValue(con, "select 5000000000", -1));
		assertEquals(-2L, DatabaseUtil.getUniqueLongValue(con, "select 1 where 1 = 0", -2));
		// the caller's connection stays open
		assertFalse(con.isClosed());

		// The lines are joined without their line break.
		assertEquals("line1line2", DatabaseUtil.readClob(new SerialClob("line1\nline2".toCharArray())));
		assertEquals("", DatabaseUtil.readClob(null));

		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery("select 1");
		// Closes the result set and statement but not their connection.
		DatabaseUtil.close(rs, st);
		assertTrue(rs.isClosed() && st.isClosed());
		assertFalse(con.isClosed());
		// Null arguments are skipped while the connection is closed.
		DatabaseUtil.close(con, null, null);
		assertTrue(con.isClosed());
		// Closing a connection that is already closed does not throw.
		DatabaseUtil.close(con);
	}
}
