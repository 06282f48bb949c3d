package cn.melmera.framework.cache.store;

import cn.melmera.framework.cache.Element;

/**
 * <p>
 * Store提供了底层的数据操作。如果需要自定义对象存放方式，可以实现Store接口。
 * </p>
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 * 
 */
public interface Store<K, V> {

    /**
     * 通过key获取对应结点.
     * 
     * @param elementKey
     *            the element key
     * @return Element
     * @throws Exception
     *             the exception
     */
    public Element<K, V> getElement(K elementKey) throws Exception;

    /**
     * 添加一个结点到Store.
     * 
     * @param element
     *            the element
     * @throws Exception
     *             the exception
     */
    public void addElement(Element<K, V> element) throws Exception;

    /**
     * 添加一个结点到Store.
     * 
     * @param key
     *            对象的键
     * @param value
     *            对象存放值的数组
     * @throws Exception
     */
    public void addElement(K key, byte[] value) throws Exception;

    /**
     * 判断当前Store是否已满.
     * 
     * @param size
     *            值对象的大小
     * @return 是否已满的标识
     */
    public boolean isFull(long size);

    /**
     * 从Store中删除一个结点.
     * 
     * @param element
     *            the element
     * @return Element
     * @throws Exception
     *             the exception
     */
    public Element<K, V> removeElement(Element<K, V> element) throws Exception;

    /**
     * 根据键值从Store中删除一个结点.
     * 
     * @param elementKey
     *            the element key
     * @return Element
     * @throws Exception
     *             the exception
     */
    public Element<K, V> removeElement(K elementKey) throws Exception;

    /**
     * 关闭资源.
     */
    public void shutdown();

}
