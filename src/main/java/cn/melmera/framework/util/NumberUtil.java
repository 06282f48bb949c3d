/*
 * Parses trimmed strings into numbers without throwing. The variants returning boxed types give
 * null on any failure, and the primitive variants return the caller's default instead.
 */
package cn.melmera.framework.util;

/**
 * <strong>Title : NumberUtil<br> </strong>
 * <strong>Description : 数字工具类<br> </strong>

 */
public final class NumberUtil {

    public final static Integer parseInteger(String str) {
        Integer num = null;
        try {
            // Trimming lets " 42 " parse to 42. A null str throws NullPointerException inside the
            // try, so it is caught like a format error.
            num = Integer.parseInt(str.trim());
        } catch (Exception ex) {
        }
        return num;

    }
    
    public final static Byte parseByte(String str) {
    	Byte num = null;
    	try {
    		num = Byte.parseByte(str.trim());
    	} catch (Exception ex) {
    	}
    	return num;
    	
    }

    public final static int parseInt(String str, int defaultValue) {
        int num = 0;
        try {
            num = Integer.parseInt(str.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
        return num;
    }
    
    /**
     * Values outside -128..127, such as "200", fail Byte.parseByte and fall back to defaultValue.
     */
    public final static byte parseByte(String str, byte defaultValue) {
    	byte num = 0;
    	try {
    		num = Byte.parseByte(str.trim());
    	} catch (Exception ex) {
    		return defaultValue;
    	}
    	return num;
    }
    
    public final static long parseLong(String str, long defaultValue) {
    	long num = 0;
    	try {
    		num = Long.parseLong(str.trim());
    	} catch (Exception ex) {
    		return defaultValue;
    	}
    	return num;
    }

    private NumberUtil() {

    }
}
