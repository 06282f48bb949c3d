/*
 * Static helpers for building and splitting "_"-joined rule keys, formatting and parsing dates,
 * running regexes, joining lists, spreading a list over buckets, extracting a compareTime(...)
 * expression and serialising objects to files. ValidateException wraps the checked parse and I/O
 * failures.
 */
package cn.melmera.framework.validate.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据核查工具方法类
 * 
 */
public class ValidateDataUtil {
    /**
     * Example: (3, 1, "name") gives "3_1_name".
     */
    public static String getRuleKey(final int appID, final int dataType, final String filedName) {
        return appID + Constants.RULE_KEY_SYMBOL + dataType + Constants.RULE_KEY_SYMBOL
                + filedName;
    }

    public static int getRuleType(final String value) {
        // Reads the text before the first "_": "2_abc" gives 2. A non-numeric prefix throws
        // NumberFormatException.
        return Integer.parseInt(value.split(Constants.RULE_KEY_SYMBOL)[0]);
    }

    public static String getRuleValue(final String value) {
        // Returns only the segment between the first and second "_": "2_a_b" gives "a"; input
        // without "_" throws ArrayIndexOutOfBoundsException.
        return value.split(Constants.RULE_KEY_SYMBOL)[1];
    }

    public static String getDateString(Date date) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        return f.format(date);
    }

    public static Date stringToDate(String date) throws ValidateException {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        try {
            return f.parse(date);
        } catch (ParseException e) {
            // Parse failures are rethrown as ValidateException so callers handle one checked type.
            throw new ValidateException(e);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text.
     */
    public static Date getDate(String date) throws ValidateException {
        return stringToDate(date);
    }

    public static boolean matcher(String regex, String value) {
        // Compiles the regex on every call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        // matches() requires the whole value to match, not just a part of it.
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    public static List<String> praseRegex(final String rule, final String regex) {
        List<String> params = new ArrayList<String>();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(rule);
        // Only the first match is used; without one the list is empty.
        if (!m.find()) {
            return params;
        }
        // Collects groups 1..n: rule "len(3,5)" with regex "len\((\d+),(\d+)\)" gives ["3", "5"].
        for (int i = 1; i <= m.groupCount(); i++) {
            params.add(m.group(i));
        }
        return params;
    }

    /**
     * 将一个list变为String
     * 
     * @param lists
     * @return
     */
    public static String listToString(List<String> lists) {
        StringBuilder sb = new StringBuilder();
        int len = lists.size();
        for (int i = 0; i < len; i++) {
            // The separator goes after every element but the last: ["a","b","c"] gives "a,b,c"; an
            // empty list gives "".
            if (i == len - 1) {
                sb.append(lists.get(i));
            } else {
                sb.append(lists.get(i)).append(Constants.ENUM_RULE_VAULE_SYMBOL);
            }
        }
        return sb.toString();
    }
    
    /**
     * 将一个List根据大小分成几个List组
     * @param lists
     * @param size
     * @return
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List<?> segmentList(List<?> lists,int size){
    	// Deals elements round-robin: five items with size 2 give [[1,3,5],[2,4]]. With size 0 and
    	// a non-empty input, get(0) throws IndexOutOfBoundsException.
    	List<List<Object>> finaList = getList(size);
    	int i = 0;
    	for (Object object : lists) {
    		List list = finaList.get(i);
    		list.add(object);
    		i++;
    		// Wraps back to the first bucket after the last one is filled.
    		if (i==size){
    			i=0;
    		}
		}
    	return finaList;
    }
    
    private static List<List<Object>> getList(int size){
    	List<List<Object>> finaList = new ArrayList<List<Object>>();
    	for(int i=0;i<size;i++){
    		List<Object> list = new ArrayList<Object>();
    		finaList.add(list);
    	}
    	return finaList;
    }
    
    public static String getDataTimeEl(String rule){
    	// Cuts from the first "compareTime" through the first ")" after it: "x and
    	// compareTime(a,b) or y" gives "compareTime(a,b)". Without either marker, substring throws
    	// StringIndexOutOfBoundsException.
    	String fromCompareTime = rule.substring(rule.indexOf("compareTime"),rule.length());
    	return fromCompareTime.substring(0, fromCompareTime.indexOf(")") + 1);
    }
    
    /**
	 * 反序列化
	 * 
	 * @param fileName
	 * @return
	 * @throws ValidateException
	 */
	public static Object readObject(String fileName) throws ValidateException {
		File file = new File(fileName);
		// A missing file returns null rather than throwing.
		if (!file.exists()) {
			return null;
		}
		InputStream is = null;
		ObjectInputStream ois = null;
		try {
			is = new FileInputStream(file);
			ois = new ObjectInputStream(is);
			return ois.readObject();
		} catch (Exception e) {
			throw new ValidateException("反序列化失败",e);
		}finally{
			// The ObjectInputStream is closed before the underlying stream; a failure while
			// closing replaces any result with a ValidateException.
			if (null!=ois){
				try {
					ois.close();
				}catch (IOException e) {
					throw new ValidateException("反序列化失败",e);
				}
			}
			if (null!=is){
				try {
					is.close();
				}catch (IOException e) {
					throw new ValidateException("反序列化失败",e);
				}
			}
		}
	}

	/**
	 * 序列化
	 * 
	 * @param obj
	 * @param fileName
	 * @throws ValidateException
	 */
	public static void writeObject(Object obj, String fileName) throws ValidateException {
		File f = new File(fileName);
		// Any existing file is removed first, so the written object replaces it completely.
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream os = null;
		ObjectOutputStream oos = null;
		try {
			os = new FileOutputStream(f);
			oos = new ObjectOutputStream(os);
			oos.writeObject(obj);
		} catch (Exception e) {
			throw new ValidateException("序列化失败",e);
		}finally{
			// Closing the ObjectOutputStream first flushes its buffered data to the file before
			// the raw stream is closed.
			if (null!=oos){
				try {
					oos.close();
				} catch (IOException e) {
					throw new ValidateException("序列化失败",e);
				}
			}
			if (null!=os){
				try {
					os.close();
				} catch (IOException e) {
					throw new ValidateException("序列化失败",e);
				}
			}
		}
	}

}
