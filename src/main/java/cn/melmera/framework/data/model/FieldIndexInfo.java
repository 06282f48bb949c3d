/*
 * Names a field, its type and its index within the array that holds all values of that type; in
 * GroupingArrayDataTest the second int field, c, gets index 1.
 */
package cn.melmera.framework.data.model;

import java.io.Serializable;

/**
 * 字段在其类型数组中的索引
 */
public class FieldIndexInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private String fieldType;

    private int index;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
