package cn.melmera.framework.connection.pool.ftp;

import cn.melmera.framework.connection.FTPConnectionInfo;

/**
 * <br>
 * Function：FTP连接池工厂接口<br>
 */
public interface FTPClientPoolFactory {
    /**
     * 创建FTP连接池
     * 
     * @param connectInfo
     * @return connect pool
     * @throws Exception
     */
    FTPClientPool create(FTPConnectionInfo connectInfo) throws Exception;
}
