/*
 * Builds a new BasicFTPClientPool on every call, so each call yields a separate pool with its own
 * connections.
 */
package cn.melmera.framework.connection.pool.ftp;

import cn.melmera.framework.connection.FTPConnectionInfo;

/**
 * <br>
 * Function：默认FTP连接池工厂实现。<br>
 */
public class BasicFTPClientPoolFactory implements FTPClientPoolFactory {
    @Override
    public FTPClientPool create(FTPConnectionInfo connectInfo) throws Exception {
        return new BasicFTPClientPool(connectInfo);
    }
}
