/*
 * Watches one borrowed FTP connection on its own daemon thread, which waits until endMonitor is
 * called or timeoutMills pass. If time runs out first, it logs a warning and closes the data
 * socket and then the control socket, so a transfer still in progress fails with an IOException.
 * startMonitor may be called only once, as a Thread starts once; endMonitor may come at any time,
 * and after the timeout has fired it changes nothing.
 */
package cn.melmera.framework.connection.pool.ftp;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * Function：借出FTP连接的监控。超时未归还时，关闭其数据连接和控制连接，使挂起的传输结束。<br>
 */
public class FTPMonitor implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(FTPMonitor.class);

    /**
     * Shared by all monitors, so each thread gets a distinct number in its name.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final BasicFTPClientPool.FTPClientProxy ftp;

    private final long timeoutMills;

    private final Thread thread;

    private boolean ended = false;

    public FTPMonitor(BasicFTPClientPool.FTPClientProxy ftp, long timeoutMills) {
        this.ftp = ftp;
        this.timeoutMills = timeoutMills;
        this.thread = new Thread(this, "[FTP连接监控]-" + COUNT.incrementAndGet());
        // As a daemon, the thread does not keep the JVM running while it waits.
        this.thread.setDaemon(true);
    }

    public void startMonitor() {
        thread.start();
    }

    public synchronized void endMonitor() {
        ended = true;
        notifyAll();
    }

    public String getThreadName() {
        return thread.getName();
    }

    @Override
    public void run() {
        synchronized (this) {
            long end = System.currentTimeMillis() + timeoutMills;
            long left;
            // The time left is recomputed after every wakeup, so a spurious wakeup neither ends
            // the wait early nor extends it.
            while (!ended && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                }
                catch (InterruptedException e) {
                    // An interrupt ends monitoring without closing anything.
                    return;
                }
            }
            if (ended) {
                return;
            }
        }
        // The sockets are closed outside the lock, so a late endMonitor call is not blocked while
        // they close.
        LOGGER.warn("[FTP_DEBUG]FTP连接借出超过{}毫秒未归还，关闭其连接，IP：{}，HashCode：{}", new Object[] {
                timeoutMills, ftp.getIp(), ftp.hashCode() });
        close(ftp.getDataConnection());
        close(ftp.getRawSocket());
    }

    private void close(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        }
        catch (IOException e) {
            LOGGER.warn("关闭FTP连接时异常", e);
        }
    }
}
