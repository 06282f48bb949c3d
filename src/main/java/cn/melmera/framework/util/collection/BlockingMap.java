/*
 * Wraps a HashMap sized by MapUtil so that every access runs under one ReentrantLock, and put
 * blocks while the entry count has reached the fixed capacity. Only remove frees room: it signals
 * the full condition, which wakes waiting writers to recheck the count.
 */
package cn.melmera.framework.util.collection;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阻塞式map
 */
public class BlockingMap<K, V>
{
    private Map<K, V> map;
    private int capacity = 0;
    /**
     * Counts entries added through put minus those removed; since null values are rejected,
     * map.put returning null means the key was new.
     */
    private int size = 0;
    private ReentrantLock lock = new ReentrantLock();
    Condition full = lock.newCondition();

    public BlockingMap(int capacity)
    {
        if (capacity <= 0) { throw new IllegalArgumentException("初始化大小值非法,初始值=" + capacity); }
        this.capacity = capacity;
        map = MapUtil.create(capacity);
    }

    /**
     * 添加
     */
    public V put(K key, V value) throws InterruptedException
    {
        try
        {
            lock.lock();
            if (key == null || value == null) throw new NullPointerException();
            // A put that would only replace an existing key also waits here once the map is full.
            while (size >= capacity)
            {
                try
                {
                    full.await();
                } catch (InterruptedException e)
                {
                    // Passes the wake-up on to other waiting writers before rethrowing, so a
                    // signal this thread consumed is not lost.
                    full.signalAll();
                    throw e;
                }
            }
            if (map.put(key, value) == null)
            {
                size++;
            }
            return value;
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * 获取
     */
    public V get(K key)
    {
        try
        {
            lock.lock();
            if (key == null) throw new NullPointerException();
            return map.get(key);
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * 删除
     */
    public V remove(K key)
    {
        try
        {
            lock.lock();
            if (key == null) { throw new NullPointerException(); }
            V value = map.remove(key);
            if (value != null)
            {
                size--;
            }
            return value;
        } finally
        {
            // Signals even when nothing was removed or the key was null; woken writers recheck
            // size and wait again if still full.
            full.signalAll();
            lock.unlock();
        }
    }

    public boolean containsKey(K key)
    {
        try
        {
            lock.lock();
            return map.containsKey(key);
        } finally
        {
            lock.unlock();
        }
    }
}
