package cn.melmera.framework.cache;

import cn.melmera.framework.cache.store.Store;

/**
 * 
 * <p>
 * ElementIndex是Element的索引，用于管理Element。
 * </p>
 * 
 * @param <K>
 *        键类型
 * @param <V>
 *        值类型
 * 
 */
public class ElementIndex<K, V> {
    /**
     * Element所存放的位置.
     */
    private byte location;

    /**
     * 缓存Element的键.
     */
    private K elementName;

    /**
     * Element所在的Store操作类.
     */
    private Store<K, V> store;

    /**
     * 获取Element所存放的位置.
     * 
     * @return Element所存放的位置
     */
    public byte getLocation() {
        // No constructor sets any field, so location is 0 and the key and store are null until the
        // setters run.
        return location;
    }

    /**
     * 设置Element所存放的位置.
     * 
     * @param location
     *        Element所存放的位置
     */
    public void setLocation(byte location) {
        // The value is stored unchecked; its meaning is defined by the callers that set it.
        this.location = location;
    }

    /**
     * 获取缓存Element的键.
     * 
     * @return 缓存Element的键
     */
    public K getElementName() {
        return elementName;
    }

    /**
     * 设置Element的键.
     * 
     * @param elementName
     *        Element的键
     */
    public void setElementName(K elementName) {
        this.elementName = elementName;
    }

    /**
     * 获取Element所在的Store操作类.
     * 
     * @return Store
     */
    public Store<K, V> getStore() {
        return store;
    }

    /**
     * 设置Element所在的Store操作类.
     * 
     * @param store
     *        Store操作类
     */
    public void setStore(Store<K, V> store) {
        this.store = store;
    }

}
