package cn.melmera.framework.cache;

import java.io.Serializable;

/**
 * 
 * <p>
 * Element类是缓存管理基本单元，缓存的所有数据均保存在Element中。Element类定义了Element中存放的键和值。
 * </p>
 * 
 * @param <K>
 *        键类型
 * @param <V>
 *        值类型
 * 
 */
public final class Element<K, V> implements Serializable {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The element key.
     */
    private final K elementKey;

    /**
     * The element value.
     */
    private final V elementValue;

    /**
     * 使用自定的key和value创建Element.
     * 
     * @param elementKey
     *        key
     * @param elementValue
     *        值
     */
    public Element(final K elementKey, final V elementValue) {
        this.elementKey = elementKey;
        this.elementValue = elementValue;
    }

    /**
     * 返回Element的key.
     * 
     * @return key
     */
    public K getElementKey() {
        return elementKey;
    }

    /**
     * 返回Element里的值.
     * 
     * @return 缓存的值
     */
    public V getElementValue() {
        return elementValue;
    }

    /**
     * 定义两个Element相等的规则.
     * 
     * @param object
     *        试图比较相等的元素，一般为一个Element
     * @return true-相等，false-不相等
     */
    @Override
    public final boolean equals(final Object object) {
        if (object == null || !(object instanceof Element)) {
            return false;
        }
        else {
            final Element element = (Element) object;
            // A null key on either side always gives false, so elements without a key never match
            // anything.
            if ((elementKey == null) || (element.getElementKey() == null)) {
                return false;
            }
            else {
                // Only keys are compared; values play no part, which keeps equals consistent with
                // hashCode.
                return (this.elementKey).equals(element.getElementKey());
            }
        }
    }

    /**
     * 返回Element的HashCode，Element的HashCode只由elementKey决定.
     * 
     * @return hash code
     */
    @Override
    public final int hashCode() {
        // A null key makes this throw NullPointerException, so elements used in hashed collections
        // need a non-null key.
        return elementKey.hashCode();
    }
}
