/*
 * Holds FTPClientPool instances under Integer keys in a ConcurrentHashMap. A put rejects a null
 * key or a null pool with NullPointerException, while get and remove return null for a null key.
 * The iterator walks the live key set. clear() drops the entries without closing their pools.
 */
package cn.melmera.framework.connection.pool.ftp;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <br>
 * Function：默认FTP连接池管理器实现<br>
 */
public class BasicFTPClientPoolMgr implements KeyedFTPClientPoolMgr<Integer> {
    private Map<Integer, FTPClientPool> _map = new ConcurrentHashMap<Integer, FTPClientPool>();

    @Override
    public Iterator<Integer> iterator() {
        return _map.keySet().iterator();
    }

    @Override
    public FTPClientPool putFTPClientPool(Integer key, FTPClientPool pool) {
        if (key == null) {
            throw new NullPointerException("key为null.");
        }
        if (pool == null) {
            throw new NullPointerException("key=" + key + "，pool为空");
        }
        // Returns the pool previously stored under the key; that pool is replaced but not closed.
        return _map.put(key, pool);
    }

    @Override
    public FTPClientPool getFTPClientPool(Integer key) {
        if (key == null) {
            return null;
        }
        return _map.get(key);
    }

    @Override
    public FTPClientPool removeFTPClientPool(Integer key) {
        if (key == null) {
            return null;
        }
        return _map.remove(key);
    }

    @Override
    public void clear() {
        _map.clear();
    }

}
