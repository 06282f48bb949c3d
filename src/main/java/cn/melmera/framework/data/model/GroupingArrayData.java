/*
 * Holds one record's values in one array per type, so each value is addressed by its type plus its
 * position. The descriptor constructor sizes the arrays from a GroupingArrayDataDescriptor, whose
 * per-type counters also hand out the indexes, so each mapped field has a slot. Typed getters
 * return null when out of range, while setters write without checks. getPropertyValue fetches a
 * value through a FieldIndexInfo and treats each numeric type's MAX_VALUE as no value. The copy
 * constructor deep-copies every array.
 */
package cn.melmera.framework.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 由数组形式组成的字段
 */
public class GroupingArrayData implements Serializable {

    private static final long serialVersionUID = -4446602047685058290L;

    // 1byte
    protected byte[] byteArray;
    // 2byte
    protected short[] shortArray;
    // 4byte
    protected int[] intArray;
    // 8byte
    protected long[] longArray;
    // 4byte
    protected float[] floatArray;
    // 8byte
    protected double[] doubleArray;
    // variable
    protected String[] stringArray;
    // variable
    protected Date[] dateArray;

    /**
     * Arrays are allocated only for positive counts; a zero or negative count leaves the array
     * null, which getters report as null and setters cannot write. The argument order puts float
     * before long, unlike the field order.
     */
    public GroupingArrayData(int byteValueNum, int shortValueNum, int intValueNum, int floatValueNum, int longValueNum, int doubleValueNum,
            int stringValueNum, int dateValueNum) {

        if (byteValueNum > 0) {
            byteArray = new byte[byteValueNum];
        }

        if (shortValueNum > 0) {
            shortArray = new short[shortValueNum];
        }

        if (intValueNum > 0) {
            intArray = new int[intValueNum];
        }

        if (floatValueNum > 0) {
            floatArray = new float[floatValueNum];
        }

        if (longValueNum > 0) {
            longArray = new long[longValueNum];
        }

        if (doubleValueNum > 0) {
            doubleArray = new double[doubleValueNum];
        }

        if (stringValueNum > 0) {
            stringArray = new String[stringValueNum];
        }

        if (dateValueNum > 0) {
            dateArray = new Date[dateValueNum];
        }
    }

    /**
     * Sizes each array from the descriptor's count for that type. For example, a descriptor built
     * from two int fields and one string field gives intArray length 2, stringArray length 1, and
     * leaves all other arrays null.
     */
    public GroupingArrayData(GroupingArrayDataDescriptor descriptor) {

        int fieldNum = descriptor.byteNum();
        if (fieldNum > 0) {
            this.byteArray = new byte[fieldNum];
        }

        fieldNum = descriptor.shortNum();
        if (fieldNum > 0) {
            this.shortArray = new short[fieldNum];
        }

        fieldNum = descriptor.intNum();
        if (fieldNum > 0) {
            this.intArray = new int[fieldNum];
        }

        fieldNum = descriptor.longNum();
        if (fieldNum > 0) {
            this.longArray = new long[fieldNum];
        }

        fieldNum = descriptor.floatNum();
        if (fieldNum > 0) {
            this.floatArray = new float[fieldNum];
        }

        fieldNum = descriptor.doubleNum();
        if (fieldNum > 0) {
            this.doubleArray = new double[fieldNum];
        }

        fieldNum = descriptor.stringNum();
        if (fieldNum > 0) {
            this.stringArray = new String[fieldNum];
        }

        fieldNum = descriptor.dateNum();
        if (fieldNum > 0) {
            this.dateArray = new Date[fieldNum];
        }
    }

    /**
     * Primitive arrays are copied with System.arraycopy, each String and Date is rebuilt, and
     * arrays that are null in the source stay null, so writes to the copy do not reach the source.
     */
    public GroupingArrayData(GroupingArrayData source) {

        if (source.byteArray != null) {
            this.byteArray = new byte[source.byteArray.length];
            System.arraycopy(source.byteArray, 0, this.byteArray, 0, source.byteArray.length);
        }

        if (source.shortArray != null) {
            this.shortArray = new short[source.shortArray.length];
            System.arraycopy(source.shortArray, 0, this.shortArray, 0, source.shortArray.length);
        }

        if (source.intArray != null) {
            this.intArray = new int[source.intArray.length];
            System.arraycopy(source.intArray, 0, this.intArray, 0, source.intArray.length);
        }

        if (source.longArray != null) {
            this.longArray = new long[source.longArray.length];
            System.arraycopy(source.longArray, 0, this.longArray, 0, source.longArray.length);
        }

        if (source.floatArray != null) {
            this.floatArray = new float[source.floatArray.length];
            System.arraycopy(source.floatArray, 0, this.floatArray, 0, source.floatArray.length);
        }

        if (source.doubleArray != null) {
            this.doubleArray = new double[source.doubleArray.length];
            System.arraycopy(source.doubleArray, 0, this.doubleArray, 0, source.doubleArray.length);
        }

        if (source.stringArray != null) {
            this.stringArray = new String[source.stringArray.length];
            for (int i = 0; i < source.stringArray.length; i++) {
                this.stringArray[i] = new String(source.stringArray[i]);
            }
        }

        if (source.dateArray != null) {
            this.dateArray = new Date[source.dateArray.length];
            for (int i = 0; i < source.dateArray.length; i++) {
                // Builds a new Date from the same millisecond time, because Date is mutable and a
                // shared instance would let one record change the other.
                this.dateArray[i] = new Date(source.dateArray[i].getTime());
            }
        }

    }

    public Byte byteValue(int index) {
        // Returns null when the array was not allocated or the index is at or past its end. For
        // example, length 3 gives values for indexes 0 to 2 and null for 3; each typed getter
        // below uses the same check.
        if (byteArray == null || byteArray.length < index + 1) {
            return null;
        }

        return byteArray[index];
    }

    public Short shortValue(int index) {
        if (shortArray == null || shortArray.length < index + 1) {
            return null;
        }

        return shortArray[index];
    }

    public Integer integerValue(int index) {
        if (intArray == null || intArray.length < index + 1) {
            return null;
        }

        return intArray[index];
    }

    public Long longValue(int index) {
        if (longArray == null || longArray.length < index + 1) {
            return null;
        }

        return longArray[index];
    }

    public Float floatValue(int index) {
        if (floatArray == null || floatArray.length < index + 1) {
            return null;
        }

        return floatArray[index];
    }

    public Double doubleValue(int index) {
        if (doubleArray == null || doubleArray.length < index + 1) {
            return null;
        }

        return doubleArray[index];
    }

    public String stringValue(int index) {
        if (stringArray == null || stringArray.length < index + 1) {
            return null;
        }

        return stringArray[index];
    }

    public Date dateValue(int index) {
        if (dateArray == null || dateArray.length < index + 1) {
            return null;
        }

        return dateArray[index];
    }

    /**
     * Unlike the getters, setters do no checks. The array for the type must exist, meaning its
     * count was positive, and the index must be in range, or the array access throws.
     */
    public void setByteValue(int index, byte value) {
        byteArray[index] = value;
    }

    public void setShortValue(int index, short value) {
        shortArray[index] = value;
    }

    public void setIntegerValue(int index, int value) {
        intArray[index] = value;
    }

    public void setLongValue(int index, long value) {
        longArray[index] = value;
    }

    public void setFloatValue(int index, float value) {
        floatArray[index] = value;
    }

    public void setDoubleValue(int index, double value) {
        doubleArray[index] = value;
    }

    public void setStringValue(int index, String value) {
        stringArray[index] = value;
    }

    public void setDateValue(int index, Date value) {
        dateArray[index] = value;
    }

    /**
     * Dispatches on the lower-cased type name that the descriptor stored; any type outside the
     * eight names, including null, falls through to the final null.
     */
    public Object getPropertyValue(FieldIndexInfo indexInfo) {
        String fieldType = indexInfo.getFieldType();
        int index = indexInfo.getIndex();

        if ("byte".equals(fieldType)) {
            Byte value = byteValue(index);
            // A stored Byte.MAX_VALUE is read back as null, so that value marks a missing byte;
            // each numeric branch below does the same with its own type's MAX_VALUE. New arrays
            // hold 0 rather than the marker, so a slot never set reads as 0.
            if (value.byteValue() == Byte.MAX_VALUE) {
                return null;
            } else {
                return value;
            }
        } else if ("short".equals(fieldType)) {
            Short value = shortValue(index);
            if (value.shortValue() == Short.MAX_VALUE) {
                return null;
            } else {
                return value;
            }
        } else if ("int".equals(fieldType)) {
            Integer value = integerValue(index);
            if (value.intValue() == Integer.MAX_VALUE) {
                return null;
            } else {
                return value;
            }
        } else if ("long".equals(fieldType)) {
            Long value = longValue(index);
            if (value.longValue() == Long.MAX_VALUE) {
                return null;
            } else {
                return value;
            }
        } else if ("float".equals(fieldType)) {
            Float value = floatValue(index);
            if (value.floatValue() == Float.MAX_VALUE) {
                return null;
            } else {
                return value;
            }
        } else if ("double".equals(fieldType)) {
            Double value = doubleValue(index);
            if (value.doubleValue() == Double.MAX_VALUE) {
                return null;
            } else {
                return value;
            }
        } else if ("string".equals(fieldType)) {
            // String and date slots need no marker, since an unset slot is already null.
            return stringValue(index);
        } else if ("date".equals(fieldType)) {
            return dateValue(index);
        }

        return null;
    }

}
