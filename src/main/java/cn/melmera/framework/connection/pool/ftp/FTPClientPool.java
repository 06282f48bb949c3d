/*
 * Contract for a pool of FTPClient connections: its size and wait limits, its connection settings,
 * a count of lent connections, borrowing a client and closing the pool.
 */
package cn.melmera.framework.connection.pool.ftp;

import cn.melmera.framework.connection.FTPConnectionInfo;

import java.util.NoSuchElementException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * <br>
 * Function：FTP、FTPS连接池接口<br>
 */
public interface FTPClientPool {
    void setMaxConnection(int maxConnection);

    int getMaxConnection();

    void setMaxWait(int maxWait);

    int getMaxWait();

    void setFTPConnectionInfo(FTPConnectionInfo connectInfo);

    FTPConnectionInfo getFTPConnectionInfo();

    int getCurrentActiveCount();

    FTPClient getFTPClient() throws Exception, NoSuchElementException;

    void close();
}
