/*
 * Provides the compareTime rule function and registers it by name in the shared MVEL context;
 * DataTimeFilter also calls it directly. It checks the range text against a regex and parses the
 * two hour bounds. It then converts the value (String, Timestamp or Date) to a Date and reads its
 * hour of day from a calendar.
 */
package cn.melmera.framework.validate.rule.el;

import cn.melmera.framework.validate.common.DateType;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 做规则时间段判断
 */
public class DateFilterEl extends AbstractCustomEL{
	private static Logger log = LoggerFactory.getLogger(DateFilterEl.class);
	
	/**
	 * 正则公式
	 */
	private static final String REGEX = "\\[\\d+,\\s*\\d+\\]";
	
	//公式名：compareTime
	private static final String EL_NAME = "compareTime";
	
	/**
	 * 判断时间值是否在某个间隔内
	 * 
	 * @param intervalValue 公式值 如：[0,17]
	 * @param filedValue 被匹配的值
	 * @param timeType 判断时间的类型(目前只支持小时)
	 * @return
	 * @throws ValidateException
	 */
	public static boolean compareTime(String intervalValue, Object filedValue, String timeType) throws ValidateException {
		// A null range or value makes the check fail instead of throwing.
		if(null == intervalValue || null == filedValue){
			//为空的字段判断不通过
			return false;
		}
		// String.valueOf turns a null type into the text "null", so a missing type reaches the
		// exception branch instead of a NullPointerException.
		if(String.valueOf(timeType).equalsIgnoreCase(DateType.H.getValue())){
			int[] times = parseHourValue(intervalValue);
			int hour = getHourTime(filedValue);
			// Both bounds are inclusive: with "[0,17]" an hour of 17 passes and 18 fails, and a
			// start above the end never matches.
			return times[0] <= hour && hour <= times[1];
		}else{
			throw new ValidateException("\u76ee\u524d\u53ea\u652f\u6301\u5c0f\u65f6\u65f6\u95f4\u7684\u5224\u65ad\uff01");
		}
	}
	
	/**
	 * 解析时间的值
	 * 
	 * @param intervalValue
	 * @return <br>
	 *         [0]代表起始时间 <br>
	 *         [1]代表结尾时间
	 * @throws ValidateException 
	 */
	private static int[] parseHourValue(String intervalValue) throws ValidateException {
		if(!ValidateDataUtil.matcher(REGEX, intervalValue)){
			throw new ValidateException("\u89c4\u5219\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5\u89c4\u5219\u683c\u5f0f");
		}
		int[] times = new int[2];
		
		// Strips the brackets, so "[0, 17]" becomes "0, 17"; for text that fits the pattern, the
		// split gives two parts and trim drops the space.
		String value = intervalValue.substring(1, intervalValue.length()-1);
		String[] timeValue = value.split(",");
		for(int i = 0; i < timeValue.length; i++){
			int hour = Integer.parseInt(timeValue[i].trim());
			// 24 is accepted as a bound, but the calendar hour runs from 0 to 23, so an end of 24
			// matches the same hours as 23.
			if(0 > hour || hour > 24){
				//范围必须在0-24之间
				throw new ValidateException("\u89c4\u5219\u914d\u7f6e\u4e0d\u6b63\u786e\uff0c\u65f6\u95f4\u8303\u56f4\u9519\u8bef");
			}
			times[i] = hour;
		}
		return times;
	}

	/**
	 * 从时间类型中获取到具体的小时时间
	 * 
	 * @param time Date/String/Timestamp类型时间
	 * @return 返回小时时间 范围：0-23
	 * @throws ValidateException
	 */
	private static int getHourTime(Object time) throws ValidateException {
		return getTime(time, Calendar.HOUR_OF_DAY);
	}
	
	private static int getTime(Object time, int timeType) throws ValidateException {
		Date date = objectToDate(time);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// The calendar uses the JVM default time zone, so the hour is the local hour of that
		// instant.
		return calendar.get(timeType);
	}

	/**
	 * 将Object类型时间转换成Date类型时间
	 * 
	 * @param time Date/String/Timestamp类型时间
	 * @return
	 * @throws ValidateException
	 */
	private static Date objectToDate(Object time) throws ValidateException {
		// A Timestamp is also a Date, so it is checked before the final cast; any other type fails
		// that cast with ClassCastException.
		if (time instanceof String) {
			try {
				return stringToDate((String) time);
			} catch (ParseException e) {
				throw new ValidateException(e.getMessage(), e);
			}
		} else if (time instanceof Timestamp) {
			return new Date(((Timestamp) time).getTime());
		} else {
			return (Date) time;
		}
	}

	/**
	 * 将String类型时间转换成Date类型时间
	 * 
	 * @param dateTime String类型时间
	 * @return
	 * @throws ParseException
	 */
	private static Date stringToDate(String dateTime) throws ParseException {
		// Removing - and / lets yyyy-MM-dd and yyyy/MM/dd dates fit the pattern; a string without
		// the time part fails to parse.
		dateTime = dateTime.replace("-", "").replace("/", "");
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyyMMdd HH:mm:ss");
		return df.parse(dateTime);
	}

	@Override
	protected void registerELContext() {
		try {
			// The lookup uses the exact parameter types. If it fails, nothing is registered and
			// the error is only logged.
			registerParserContext(this.getClass(), EL_NAME, this.getClass().getMethod(EL_NAME, String.class, Object.class, String.class));
		} catch (Exception e) {
			log.error("\u6ce8\u518c\u81ea\u5b9a\u4e49\u89c4\u5219\u5931\u8d25\uff0c\u5931\u8d25\u4fe1\u606f\u4e3a:", e);
		}
	}
}
