/*
 * Runs an in-process Apache FtpServer on loopback with one user and two files, then drives the
 * pool against it. The tests cover borrowing, retrieving and returning through disconnect, the
 * maxActive limit with its wait, a failed login, the monitor closing a client held too long, and
 * concurrent borrowers. The server and its home folder last for the whole class, while each test
 * builds its own pool and closes it.
 */
package cn.melmera.framework.connection.pool.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melmera.framework.connection.FTPConnectionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP client pool against Apache FtpServer on a free loopback port.
 */
public class FTPClientPoolTest {

	/**
	 * As a class rule the folder exists before startServer runs and is deleted after stopServer;
	 * it serves as the FTP user's home.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	static FtpServer server;
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		FileOutputStream file = new FileOutputStream(new File(home.getRoot(), "hello.txt"));
		file.write("hello".getBytes("UTF-8"));
		file.close();
		FileOutputStream big = new FileOutputStream(new File(home.getRoot(), "big.bin"));
		// 8 << 20 is 8 MiB of zeros, large enough that a retrieval started but not read is still
		// open when the monitor fires.
		big.write(new byte[8 << 20]);
		big.close();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 asks the system for a free port; the real one is read back after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("secret");
		user.setHomeDirectory(home.getRoot().getPath());
		// A user manager built without a properties file keeps users in memory; saving the user
		// below enables login as user with password secret.
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static FTPClientPool pool(String password, int maxActive) throws Exception {
		FTPConnectionInfo info = new FTPConnectionInfo();
		info.setId(1);
		info.setIpAddress("127.0.0.1");
		info.setPort(port);
		info.setUserName("user");
		info.setUserPwd(password);
		info.setMaxActive(maxActive);
		// In seconds, so a borrow beyond maxActive gives up after about one second.
		info.setMaxWait(1);
		return new BasicFTPClientPoolFactory().create(info);
	}

	static String retrieve(FTPClient ftp) throws Exception {
		// Passive mode has the client open the data connection to the server.
		ftp.enterLocalPassiveMode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("hello.txt", out));
		return out.toString("UTF-8");
	}

	@Test
	public void borrowRetrieveAndReturn() throws Exception {
		BasicFTPClientPoolMgr mgr = new BasicFTPClientPoolMgr();
		mgr.putFTPClientPool(1, pool("secret", 2));
		FTPClientPool pool = mgr.getFTPClientPool(1);
		FTPClient ftp = pool.getFTPClient();
		assertEquals("hello", retrieve(ftp));
		assertEquals(1, pool.getCurrentActiveCount());
		// On a pooled client, disconnect hands it back to the pool, which the active count of 0
		// confirms.
		ftp.disconnect();
		assertEquals(0, pool.getCurrentActiveCount());
		// a second return is a logged no-op
		ftp.disconnect();
		assertEquals(0, pool.getCurrentActiveCount());
		FTPClient again = pool.getFTPClient();
		assertEquals("hello", retrieve(again));
		assertTrue(again.logout());
		pool.close();
	}

	@Test
	public void borrowBeyondMaxActiveWaitsThenFails() throws Exception {
		FTPClientPool pool = pool("secret", 1);
		FTPClient held = pool.getFTPClient();
		long start = System.currentTimeMillis();
		try {
			pool.getFTPClient();
			fail();
		} catch (NoSuchElementException expected) {
			// 900 rather than 1000 leaves room for timer granularity.
			assertTrue(System.currentTimeMillis() - start >= 900);
		}
		held.disconnect();
		pool.getFTPClient().disconnect();
		pool.close();
	}

	@Test
	public void wrongCredentialsFailTheBorrowAndCloseTheConnection() throws Exception {
		FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
		int before = statistics.getTotalConnectionNumber();
		try {
			pool("wrong", 1).getFTPClient();
			fail();
		} catch (Exception expected) {
		}
		// Polls up to 50 times 100 ms, 5 s in all, for the server to register the closed
		// connection.
		for (int i = 0; i < 50 && statistics.getCurrentConnectionNumber() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(before + 1, statistics.getTotalConnectionNumber());
		assertEquals(0, statistics.getCurrentConnectionNumber());
	}

	@Test
	public void monitorClosesAClientHeldPastItsTimeout() throws Exception {
		FTPClientPool pool = pool("secret", 2);
		BasicFTPClientPool.FTPClientProxy held = (BasicFTPClientPool.FTPClientProxy) pool.getFTPClient();
		BasicFTPClientPool.FTPClientProxy returned = (BasicFTPClientPool.FTPClientProxy) pool.getFTPClient();
		held.enterLocalPassiveMode();
		InputStream transfer = held.retrieveFileStream("big.bin");
		// The pool's own monitors are ended before 200 ms monitors replace them, so they cannot
		// fire later.
		held.getMonitor().endMonitor();
		held.setMonitor(new FTPMonitor(held, 200));
		held.getMonitor().startMonitor();
		returned.getMonitor().endMonitor();
		returned.setMonitor(new FTPMonitor(returned, 200));
		returned.getMonitor().startMonitor();
		// Returning this client before its 200 ms pass is expected to end its monitor, leaving its
		// socket open.
		returned.disconnect();
		Thread.sleep(600);
		assertTrue(held.getRawSocket().isClosed());
		assertFalse(returned.getRawSocket().isClosed());
		try {
			// The monitor closed the data socket, so reading the rest of the 8 MiB must fail
			// before end of stream.
			while (transfer.read(new byte[65536]) != -1) {
			}
			fail("the transfer read on to its end");
		} catch (IOException expected) {
		}
		pool.close();
	}

	@Test
	public void threadsBorrowingMoreThanMaxActiveLoseNoSlot() throws Exception {
		// Three threads each run 200 borrow and return cycles on a single slot.
		final FTPClientPool pool = pool("secret", 1);
		Thread[] threads = new Thread[3];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 200; i++) {
							FTPClient ftp = pool.getFTPClient();
							ftp.printWorkingDirectory();
							ftp.disconnect();
						}
					} catch (Exception e) {
						// a lost slot makes a borrow time out: the checks below fail
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// No slot may remain counted as active, and one more borrow must succeed within the
		// one-second wait.
		assertEquals(0, pool.getCurrentActiveCount());
		pool.getFTPClient().disconnect();
		pool.close();
	}
}
