/*
 * Reads typed values from attributes of a dom4j element, turning a missing or empty attribute into
 * a default (null for integers, true for booleans) instead of failing.
 */
package cn.melmera.framework.util.xml;

import cn.melmera.framework.util.StringUtil;

import org.dom4j.Element;

public class SAXUtil { 
	
    /**
     * 返回Integer类型数据
     * @param element
     * @param attributeName
     * @return
     */
    public static Integer intValue(Element element, String attributeName) {
        String attributeValue = element.attributeValue(attributeName);
        if (StringUtil.isEmpty(attributeValue)) {
            return null;
        }
        // A non-numeric value such as "12a" makes Integer.valueOf throw NumberFormatException,
        // which is not caught here.
        return Integer.valueOf(attributeValue);
    }
    
    /**
     * 如果没有该属性，返回true
     * @param element
     * @param attributeName
     * @return
     */
    public static boolean booleanValue(Element element, String attributeName) {
        String attributeValue = element.attributeValue(attributeName);
        if (StringUtil.isEmpty(attributeValue)) {
            return true;
        }
        // Only "true", in any letter case, yields true; "yes" or "1" yields false.
        return Boolean.parseBoolean(attributeValue);
    }
    
	
}
