package cn.melmera.framework.cache.store.impl;

/**
 * 
 * <p>
 * ElementFileIndex为Element在文件中的索引描述.
 * </p>
 * 
 * @param <K>
 *        键类型
 * 
 */
public final class ElementFileIndex<K> {
    /**
     * the element key.
     */
    private final K elementKey;

    /**
     * 值在文件中的起始位置.
     */
    private final int beginPosition;

    /**
     * 值在文件中的长度.
     */
    private final int elementSize;

    /**
     * 构造一个ElementFileIndex.
     * 
     * @param elementKey
     *        the element key
     * @param beginPosition
     *        the begin position
     * @param elementSize
     *        the element size
     */
    public ElementFileIndex(K elementKey, int beginPosition, int elementSize) {
        // Both numbers are int byte counts, so a value must end within 2,147,483,647 bytes of the
        // file start; nothing here checks the range.
        this.elementKey = elementKey;
        // The value spans beginPosition to beginPosition + elementSize - 1, e.g. 100 and 20 cover
        // bytes 100 to 119.
        this.beginPosition = beginPosition;
        this.elementSize = elementSize;
    }

    /**
     * 返回缓存Element的键.
     * 
     * @return Element的键
     */
    public K getElementKey() {
        return elementKey;
    }

    /**
     * 返回缓存Element值在文件中的起始位置.
     * 
     * @return 缓存Element值在文件中的起始位置
     */
    public int getBeginPosition() {
        return beginPosition;
    }

    /**
     * 返回缓存Element的字节数.
     * 
     * @return 缓存Element的字节数
     */
    public int getElementSize() {
        return elementSize;
    }
}
