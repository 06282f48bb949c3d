/*
 * Pools logged-in FTPClient connections in a commons-pool GenericObjectPool. FTPClientFactory
 * connects, logs in and switches to binary mode. It checks connections with a command before
 * lending them and during idle checks, and logs out and disconnects when the pool discards one.
 * getFTPClient borrows an FTPClientProxy, marks it as lent and starts a fresh FTPMonitor for it. A
 * caller gives the connection back by calling disconnect() or logout(): on the proxy these end the
 * monitor and return the object to the pool instead of closing it. Only the factory really closes
 * a connection, through realDisconnect and realLogout.
 */
package cn.melmera.framework.connection.pool.ftp;

import cn.melmera.framework.connection.FTPConnectionInfo;

import java.io.IOException;
import java.net.Socket;
import java.util.NoSuchElementException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * Function：FTP、FTPS连接池实现类<br>
 */
public class BasicFTPClientPool implements FTPClientPool {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasicFTPClientPool.class);
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, handed to the FTPMonitor started on each borrow.
     */
    private static final long FTP_CONNECTION_MONITOR_TIMEOUT_MILLS = 30 * 60 * 1000L;
    /**
     * Used when the configured validation command is null or blank.
     */
    private static final String DEFAULT_VALIDATE_CMD = "pwd";
    private GenericObjectPool<FTPClient> objPool;
    private PoolableObjectFactory<FTPClient> objFactory;
    private FTPConnectionInfo connectInfo;

    /**
     * maxIdle equals maxActive, so idle connections are kept up to the full cap. The configured
     * wait is in seconds: 5 becomes 5000 ms. Every 30 s the evictor runs validateObject on idle
     * connections.
     */
    public BasicFTPClientPool(FTPConnectionInfo connectInfo) throws Exception {
        objFactory = new FTPClientFactory(connectInfo);
        this.connectInfo = connectInfo;
        objPool = new GenericObjectPool<FTPClient>(objFactory);
        objPool.setMaxActive(connectInfo.getMaxActive());
        objPool.setMaxIdle(connectInfo.getMaxActive());
        objPool.setMaxWait(connectInfo.getMaxWait() * 1000);
        objPool.setTestOnBorrow(true);
        objPool.setTestWhileIdle(true);
        objPool.setTimeBetweenEvictionRunsMillis(30000L);
        LOGGER.debug("[FTP_DEBUG]已创建FTP连接池，连接信息：{}，HashCode：{}", connectInfo, hashCode());
    }

    @Override
    public void close() {
        try {
            objPool.close();
        }
        catch (Exception e) {
            LOGGER.error("关闭连接池时异常。", e);
        }
        finally {
            // clear() runs in finally, so it still runs when close() throws.
            objPool.clear();
        }
    }

    /**
     * Both limits change together, as in the constructor.
     */
    @Override
    public void setMaxConnection(int maxConnection) {
        objPool.setMaxActive(maxConnection);
        objPool.setMaxIdle(maxConnection);
    }

    @Override
    public int getMaxConnection() {
        return objPool.getMaxActive();
    }

    /**
     * Takes seconds and stores milliseconds; getMaxWait divides back with truncation, so a stored
     * 1500 ms reads as 1.
     */
    @Override
    public void setMaxWait(int maxWait) {
        objPool.setMaxWait(maxWait * 1000);
    }

    @Override
    public int getMaxWait() {
        return (int) (objPool.getMaxWait() / 1000);
    }

    /**
     * Changes only what getFTPConnectionInfo and the log lines report; FTPClientFactory keeps the
     * info it was built with, so new connections still use that host and login.
     */
    @Override
    public void setFTPConnectionInfo(FTPConnectionInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    @Override
    public FTPConnectionInfo getFTPConnectionInfo() {
        return connectInfo;
    }

    @Override
    public int getCurrentActiveCount() {
        return objPool.getNumActive();
    }

    /**
     * borrowObject waits up to maxWait once maxActive connections are lent, and then fails with
     * NoSuchElementException. Because testOnBorrow is set, validateObject checks each connection
     * before it is lent. The cast holds because the factory only makes FTPClientProxy objects.
     */
    @Override
    public FTPClient getFTPClient() throws Exception, NoSuchElementException {
        LOGGER.debug("[FTP_DEBUG]尝试获取FTP连接，IP：{}，当前连接数：{}，最大连接数：{}，HashCode：{}", new Object[] {
                connectInfo.getIpAddress(), getCurrentActiveCount(), getMaxConnection(), hashCode() });
        FTPClientProxy ftp = (FTPClientProxy) objPool.borrowObject();
        // Clears the flag set by the last return; otherwise this borrower's later disconnect() or
        // logout() would be skipped as already returned.
        ftp.setReturned(false);
        // Each borrow gets its own monitor, which returnToPool ends.
        ftp.setMonitor(new FTPMonitor(ftp, FTP_CONNECTION_MONITOR_TIMEOUT_MILLS));
        ftp.getMonitor().startMonitor();
        LOGGER.debug("[FTP_DEBUG]已获取FTP连接，IP：{}，当前连接数：{}，最大连接数：{}，HashCode：{}", new Object[] {
                connectInfo.getIpAddress(), getCurrentActiveCount(), getMaxConnection(), hashCode() });
        return ftp;
    }

    /**
     * <br>
     * Function：FTPClient连接池中代理对象<br>
     */
    class FTPClientProxy extends FTPClient {
        /**
         * bReturned is true while the proxy sits in the pool; dataConnection holds the socket of
         * the latest data transfer and is null before any transfer.
         */
        boolean bReturned = false;
        String ip;
        Socket dataConnection;
        FTPMonitor monitor;

        FTPClientProxy(String ip) {
            this.ip = ip;
        }

        public String getIp() {
            return ip;
        }

        /**
         * The monitor and returned flag are synchronized because borrowing, returning and
         * finalize() may run on different threads.
         */
        public synchronized FTPMonitor getMonitor() {
            return monitor;
        }

        public synchronized void setMonitor(FTPMonitor monitor) {
            this.monitor = monitor;
        }

        /**
         * Exposes the protected control-connection socket of FTPClient.
         */
        public Socket getRawSocket() {
            return this._socket_;
        }

        public Socket getDataConnection() {
            return dataConnection;
        }

        @Override
        public Socket _openDataConnection_(int command, String arg) throws IOException {
            // Records the data socket each transfer opens, so getDataConnection can reach it.
            dataConnection = super._openDataConnection_(command, arg);
            return dataConnection;
        }

        public synchronized boolean isReturned() {
            return bReturned;
        }

        public synchronized void setReturned(boolean returned) {
            bReturned = returned;
        }

        /**
         * 屏蔽直接对底层FTPClient的disconnect()操作。如需关闭FTP需要将FTP返回池中。
         */
        @Override
        public void disconnect() throws IOException {
            returnToPool();
        }

        /**
         * 屏蔽直接对底层FTPClient的logout()操作。如果需对FTP注销，需要将FTP返回池中。
         */
        @Override
        public boolean logout() throws IOException {
            return returnToPool();
        }

        /**
         * Safe to call twice: the second call finds bReturned set and only logs a warning. Any
         * exception is logged and not thrown.
         */
        boolean returnToPool() throws IOException {
            try {
                LOGGER.debug(
                        "[FTP_DEBUG]尝试归还FTP连接，IP：{}，当前连接数：{}，最大连接数：{},HashCode(Pool)：{}",
                        new Object[] { connectInfo.getIpAddress(), getCurrentActiveCount(),
                                getMaxConnection(), BasicFTPClientPool.this.hashCode() });

                if (!isReturned()) {
                    // 先结束监控并标记已归还，再放回池中：放回后可能立即被其他线程借出
                    getMonitor().endMonitor();
                    setMonitor(null);
                    setReturned(true);
                    objPool.returnObject(this);
                    LOGGER.debug(
                            "[FTP_DEBUG]已归还FTP连接，IP：{}，当前连接数：{}，最大连接数：{},HashCode(Pool)：{}",
                            new Object[] { connectInfo.getIpAddress(), getCurrentActiveCount(),
                                    getMaxConnection(), BasicFTPClientPool.this.hashCode() });
                }
                else {
                    LOGGER.warn(
                            "[FTP_DEBUG]由于此FTP连接已经在池中，所以不再归还，IP：{}，当前连接数：{}，最大连接数：{},HashCode(Pool)：{}",
                            new Object[] { connectInfo.getIpAddress(), getCurrentActiveCount(),
                                    getMaxConnection(), BasicFTPClientPool.this.hashCode() });
                }
            }
            catch (Exception e) {
                LOGGER.error("向池中归还FTP连接时异常。", e);
            }
            // Always true, so logout() reports success to its caller even when the return failed.
            return true;
        }

        /**
         * These call the FTPClient methods directly, bypassing the overrides that would put the
         * proxy back in the pool.
         */
        void realDisconnect() throws IOException {
            super.disconnect();
        }

        boolean realLogout() throws IOException {
            return super.logout();
        }

        @Override
        protected void finalize() throws Throwable {
            // A proxy dropped without being returned still has its monitor, which is ended here
            // when it is garbage-collected.
            if (getMonitor() != null) {
                LOGGER.warn("由于FTP连接中的监控未正确关闭，在finalize()中关闭，监控线程名：{}，FTP：{}", getMonitor()
                        .getThreadName(), this.hashCode());
                getMonitor().endMonitor();
                setMonitor(null);
            }
            super.finalize();
        }
    }

    class FTPClientFactory implements PoolableObjectFactory<FTPClient> {
        private FTPConnectionInfo connectInfo;
        /**
         * 20 * 60 * 1000 = 1,200,000 ms, used for the connect, default and data-transfer timeouts.
         */
        private static final int DEFAULT_TIMEOUT_MILLS = (20 * 60 * 1000);

        FTPClientFactory(FTPConnectionInfo connectInfo) {
            this.connectInfo = connectInfo;
        }

        @Override
        public FTPClient makeObject() throws Exception {
            FTPClientProxy ftp = new FTPClientProxy(connectInfo.getIpAddress());
            ftp.setReceiveBufferSize(64 * 1024);
            ftp.setBufferSize(64 * 1024);
            ftp.setDefaultTimeout(DEFAULT_TIMEOUT_MILLS);
            ftp.setConnectTimeout(DEFAULT_TIMEOUT_MILLS);
            ftp.connect(connectInfo.getIpAddress(), connectInfo.getPort());
            // Set after connect because it acts on the open control socket: reads there now time
            // out after 10 s instead of the 20-minute default applied at connect.
            ftp.setSoTimeout(10 * 1000);
            ftp.setDataTimeout(DEFAULT_TIMEOUT_MILLS);
            ftp.setKeepAlive(true);
            // A failed login closes the connection and throws, so the borrow fails instead of
            // yielding an unauthenticated client.
            if (!ftp.login(connectInfo.getUserName(), connectInfo.getUserPwd())) {
                Exception e = new Exception("FTP登录失败，连接信息：" + connectInfo + "，返回信息：" + ftp.getReplyString());
                ftp.realDisconnect();
                throw e;
            }
            // Binary mode transfers files byte for byte, without line-ending conversion.
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            LOGGER.debug("[FTP_DEBUG]FTP连接创建：{}，HashCode：{}", connectInfo.getIpAddress(),
                    ftp != null ? ftp.hashCode() : "[null]");
            return ftp;
        }

        @Override
        public void destroyObject(FTPClient obj) throws Exception {
            if (obj == null) {
                return;
            }
            // Logout and disconnect each log their failure instead of throwing, so the pool can
            // still discard the object; disconnect runs even when logout fails.
            FTPClientProxy ftp = (FTPClientProxy) obj;
            try {
                if (!ftp.realLogout()) {
                    LOGGER.warn("登出FTP时失败，返回信息：{}，FTP连接：{}", ftp.getReplyString(), connectInfo);
                }
            }
            catch (Exception e) {
                LOGGER.warn("登出FTP时异常，FTP连接：" + connectInfo, e);
            }
            finally {
                try {
                    ftp.realDisconnect();
                }
                catch (Exception e) {
                    LOGGER.warn("断开FTP连接时异常，FTP连接：" + connectInfo, e);
                }
            }
            LOGGER.debug("[FTP_DEBUG]FTP连接销毁，HashCode：{}", obj != null ? obj.hashCode() : "[null]");
        }

        @Override
        public boolean validateObject(FTPClient obj) {
            if (obj == null) {
                LOGGER.warn("FTP验证失败，连接对象为null.");
                return false;
            }
            // The command is trimmed, and "pwd" is used when it is null or blank; for example "
            // noop " is sent as "noop". A connection is valid only on a 2xx reply.
            String cmd = connectInfo.getValidateCommand();
            if (cmd != null) {
                cmd = cmd.trim();
            }
            if (cmd == null || cmd.trim().isEmpty()) {
                cmd = DEFAULT_VALIDATE_CMD;
            }
            try {
                boolean valid = FTPReply.isPositiveCompletion(obj.sendCommand(cmd));
                if (!valid) {
                    LOGGER.warn("FTP验证失败，FTP响应为：{}", obj.getReplyString());
                }
                return valid;
            }
            catch (IOException e) {
                LOGGER.warn("向FTP发送验证命令时异常，FTP连接：" + connectInfo, e);
                return false;
            }
        }

        /**
         * Nothing is reset between borrows, so a connection keeps whatever directory and settings
         * its last borrower left.
         */
        @Override
        public void activateObject(FTPClient obj) throws Exception {
        }

        @Override
        public void passivateObject(FTPClient obj) throws Exception {
        }
    }
}
