package cn.melmera.framework.cache;

/**
 * <p>
 * Cacher为缓存管理提供了基本方法的定义，使用者可以使用它来实现数据的缓存，包括缓存读取，缓存写入，缓存提交等功能。
 * </p>
 * 
 * @param <K>
 *            键类型
 * @param <V>
 *            值类型
 * 
 */
public interface Cacher<K, V> {

    /**
     * 根据Element的键索引，从缓存中获取一个Element对象.
     * 
     * @param elementIndex
     *            Element的键索引
     * @return Element对象
     * @throws Exception
     */
    public Element<K, V> getElement(ElementIndex<K, V> elementIndex)
            throws Exception;

    /**
     * 将一个Element对象添加入缓存.
     * 
     * @param element
     *            需要添加的对象
     * @throws Exception
     */
    public void addElement(Element<K, V> element) throws Exception;

    /**
     * 遍历读取下一个Element对象.
     * 
     * @return Element对象
     * @throws Exception
     */
    public Element<K, V> getNextElement() throws Exception;

    /**
     * 缓存数据提交.
     */
    public void commit();

    /**
     * 缓存数据是否提交.
     * 
     * @return 缓存是否提交
     */
    public boolean isCommit();

    /**
     * 关闭资源.
     */
    public void shutdown();

    /**
     * 返回缓存总的Element数量.
     * 
     * @return 总的Element数量
     */
    public int size();
}
