/*
 * Runs shell commands through ProcessUtil with a StreamHandler that collects stdout and stderr
 * into buffers. It checks the returned exit values, that the output has been read in full, and
 * that a timeout kills a command and returns promptly, even when a child process still holds the
 * output open.
 */
package cn.melmera.framework.util.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProcessUtilTest {

	@Test
	public void exitValueOutputAndTimeout() throws Exception {
		final StringBuffer out = new StringBuffer();
		final StringBuffer err = new StringBuffer();
		StreamHandler handler = new StreamHandler() {
			public void inputStreamContentArrived(String str) {
				out.append(str);
			}

			public void errorStreamContentArrived(String str) {
				err.append(str);
			}
		};
		assertEquals(0, ProcessUtil.executeProcess("echo hello", handler, 5000));
		// ls exits with 2 for a missing directory and names it on stderr.
		assertEquals(2, ProcessUtil.executeProcess("ls /no-such-dir", handler, 5000));
		// the output has been read when executeProcess returns
		assertEquals("hello\n", out.toString());
		assertTrue(err.toString().contains("/no-such-dir"));

		long start = System.currentTimeMillis();
		// This form takes no handler; the 10 s sleep is stopped after 300 ms and a non-zero value
		// is returned.
		assertNotEquals(0, ProcessUtil.executeProcess("sleep 10", 300));
		assertTrue(System.currentTimeMillis() - start < 5000);
		// the killed command's own child keeps the output open
		start = System.currentTimeMillis();
		// The ${IFS} expansions give sh whitespace, while the command string itself has none, so
		// splitting it on whitespace keeps the script a single argument to sh -c.
		assertNotEquals(0, ProcessUtil.executeProcess("sh -c sleep${IFS}5;echo${IFS}late", handler, 400));
		// The timeout is 400 ms; returning within 2 s shows the call does not wait for the 5 s
		// child or its "late" output.
		assertTrue(System.currentTimeMillis() - start < 2000);
	}
}
