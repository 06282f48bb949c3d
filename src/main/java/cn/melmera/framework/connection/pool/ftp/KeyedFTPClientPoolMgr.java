package cn.melmera.framework.connection.pool.ftp;

/**
 * 功能：按键管理FTP连接池
 */
public interface KeyedFTPClientPoolMgr<K> extends Iterable<K> {

    /**
     * 功能：添加FTP连接池
     * 
     * @param key
     * @param pool
     * @return
     */
    public FTPClientPool putFTPClientPool(K key, FTPClientPool pool);

    /**
     * 功能：获取FTP连接池
     * 
     * @param key
     * @return
     */
    public FTPClientPool getFTPClientPool(K key);

    /**
     * 功能：删除FTP连接池
     * 
     * @param key
     * @return
     */
    public FTPClientPool removeFTPClientPool(K key);

    /**
     * 功能：清空FTP连接池
     */
    public void clear();

}
