package cn.melmera.framework.cache.store;

import cn.melmera.framework.cache.Element;

import java.util.List;

/**
 * 公共实现类.
 * 
 * @param <K>
 *        the key type
 * @param <V>
 *        the value type
 */
public abstract class AbstractStore<K, V> implements Store<K, V> {
    /**
     * Store支持的最大Element数.
     */
    protected int maxElementNum;

    /**
     * 当前Store存有的Element个数.
     */
    protected int size = 0;

    /**
     * 删除Element后数据所在的位置.
     */
    protected List<Integer> emptyIndex;

    /**
     * 从Store中删除一个结点.
     * 
     * @param element
     *        the element
     * @return Element
     * @throws Exception
     *         the exception
     */
    @Override
    public Element<K, V> removeElement(Element<K, V> element) throws Exception {
        // A null element, or one with a null key, returns null without touching the store;
        // anything else goes to the key-based overload.
        if (element == null || element.getElementKey() == null) {
            return null;
        }
        else {
            return removeElement(element.getElementKey());
        }
    }
}
