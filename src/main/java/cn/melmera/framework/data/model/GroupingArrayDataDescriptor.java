/*
 * Gives each field a position within the array for its type, counting per type in list order, and
 * keeps the resulting FieldIndexInfo under the lower-cased field name. Its counts size a
 * GroupingArrayData, and its FieldIndexInfo values are what getPropertyValue takes.
 */
package cn.melmera.framework.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 由List<FieldInfo>创建，按类型维护字段的顺序索引
 */
public class GroupingArrayDataDescriptor implements Serializable {

    private static final long serialVersionUID = 5738034766538281721L;
    /**
     * Each counter equals the number of fields of its type added so far and is also the next index
     * it hands out.
     */
    private int byteNum = 0;
    private int shortNum = 0;
    private int intNum = 0;
    private int floatNum = 0;
    private int longNum = 0;
    private int doubleNum = 0;
    private int stringNum = 0;
    private int dateNum = 0;

    /**
     * Null until the first addColumnByFieldsInfo, so a descriptor made by the no-argument
     * constructor has no mapping before then.
     */
    private Map<String, FieldIndexInfo> mapping;


    public GroupingArrayDataDescriptor() {

    }
    
    public GroupingArrayDataDescriptor(List<FieldInfo> fieldInfos) throws Exception {
        if (fieldInfos == null || fieldInfos.isEmpty()) {
            // A null or empty list throws NullPointerException instead of building a descriptor
            // with no fields.
            throw new NullPointerException("初始化ArrayTypedDataDescriptor索引信息失败,字段元信息为空");
        }

        Iterator<FieldInfo> iterator = fieldInfos.iterator();
        while (iterator.hasNext()) {
            FieldInfo fieldInfo = iterator.next();
            addColumnByFieldsInfo(fieldInfo);
        }
    }



    /**
     * For example, adding a:int, b:string, c:int gives a index 0 and c index 1 in the int array, b
     * index 0 in the string array, intNum 2 and stringNum 1.
     */
    public FieldIndexInfo addColumnByFieldsInfo(FieldInfo fieldInfo) throws Exception {
        if (mapping == null) {
            mapping = new HashMap<>();
        }

        FieldIndexInfo fieldIndexInfo = new FieldIndexInfo();
        fieldIndexInfo.setFieldName(fieldInfo.getName());
        fieldIndexInfo.setFieldType(fieldInfo.getType());

        // A name already present, compared case-insensitively, returns null and leaves counters
        // and mapping unchanged. This check runs before the type check, so a repeated name with a
        // bad type throws nothing.
        if (mapping.get(fieldInfo.getName().toLowerCase()) != null) {
            return null;
        }

        if ("byte".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(byteNum);
            byteNum++;
        } else if ("int".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(intNum);
            intNum++;
        } else if ("short".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(shortNum);
            shortNum++;
        } else if ("long".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(longNum);
            longNum++;
        } else if ("float".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(floatNum);
            floatNum++;
        } else if ("double".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(doubleNum);
            doubleNum++;
        } else if ("string".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(stringNum);
            stringNum++;
        } else if ("date".equals(fieldInfo.getType())) {
            fieldIndexInfo.setIndex(dateNum);
            dateNum++;
        } else {
            // An unsupported or null type throws before any counter moves or any mapping entry is
            // added.
            throw new Exception("无效的数据类型:" + fieldInfo.getType() + " field name=" + fieldInfo.getName());
        }
        mapping.put(fieldInfo.getName().toLowerCase(), fieldIndexInfo);
        return fieldIndexInfo;
    }

    public int byteNum() {
        return byteNum;
    }

    public int shortNum() {
        return shortNum;
    }

    public int intNum() {
        return intNum;
    }

    public int floatNum() {
        return floatNum;
    }

    public int longNum() {
        return longNum;
    }

    public int doubleNum() {
        return doubleNum;
    }

    public int stringNum() {
        return stringNum;
    }

    public int dateNum() {
        return dateNum;
    }

    public final Map<String, FieldIndexInfo> getFileIndexInfos() {
        return mapping;
    }

    /**
     * Keys are stored lower-cased and this lookup does not lower-case its argument, so callers
     * must pass the lower-cased name.
     */
    public FieldIndexInfo getFileIndexInfo(String fieldName) {
        return mapping.get(fieldName);
    }

}
