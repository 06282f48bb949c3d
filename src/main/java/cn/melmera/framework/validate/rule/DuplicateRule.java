/*
 * Flags repeated records within a batch. validate reads the field list out of a Duplicate{...}
 * rule. It builds a group key from the app id, data type, data date and field names. Each record's
 * encoded field values are kept under that key in a static map that every instance shares. The
 * method returns true when the same values were already seen in the group and false on first
 * sight. When process is called with the same rule and the record is marked as the end, it drops
 * the group.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.FileEndProcess;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 重单规则
 * </p>
 */
public class DuplicateRule extends AbstractRule implements FileEndProcess {

	private static Logger log = LoggerFactory.getLogger(DuplicateRule.class);

	/**
	 * 正则表达式
	 */
	private static final String REGEX = "Duplicate\\{(.*?)\\}";

	/**
	 * 重单规则缓存池
	 */
	private static final Map<String, ConcurrentHashMap<String, String>> valuesMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();

	/**
	 * The lock on this instance keeps the contains-then-put on a group's value set together, so
	 * that two callers sharing the rule cannot both see one value as new.
	 */
	@Override
	protected synchronized boolean validate(String rule, ValidateData values)
			throws ValidateException {
		String[] fileds = getFileds(rule);
		String key = getKey(fileds, values);
		// Values a=12 and b=3 encode as 2:121:3, and that text is appended to the group key to
		// form the entry checked in the group.
		String filedCacheKey = key + getFiledsValues(fileds, values.getFiledValues());
		boolean rs = false;
		if (valuesMap.containsKey(key)) {
			rs = validateData(key, filedCacheKey);
		} else {
			rs = createValuesMap(key, filedCacheKey);
		}
		return rs;
	}

	private String[] getFileds(String rule) throws ValidateException {
		List<String> params = ValidateDataUtil.praseRegex(rule, getRegex());
		if (params.size() < 1) {
			log.error("规则配置有误，请检查！" + rule);
			throw new ValidateException("规则配置有误，请检查！" + rule);
		}
		// Names are split on commas without trimming, so a rule listing "a, b" looks up a field
		// named " b".
		return params.get(0).split(",");
	}

	protected String getRegex() {
		return REGEX;
	}

	private boolean validateData(String key, String filedCacheKey) {
		Map<String, String> filedCache = valuesMap.get(key);
		if (filedCache.containsKey(filedCacheKey))
			return true;
		// Recording the combination makes the next record with the same values report true.
		filedCache.put(filedCacheKey, "");
		return false;
	}

	private synchronized boolean createValuesMap(String key, String filedCacheKey) {
		// double check
		if (valuesMap.containsKey(key)) {
			return validateData(key, filedCacheKey);
		}
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		map.put(filedCacheKey, "");
		valuesMap.put(key, map);
		return false;
	}

	private synchronized String getKey(String[] fileds, ValidateData values)
			throws ValidateException {
		return values.getAppID() + ":"
				+ values.getDataType() + ":"
				+ ValidateDataUtil.getDateString(values.getDataTime())
				+ arrayToString(fileds);
	}

	private String arrayToString(String[] fileds) {
		StringBuilder sb = new StringBuilder();
		for (String filed : fileds) {
			// Every name gets a trailing comma, so fields a,b contribute "a,b," to the group key.
			sb.append(filed).append(",");
		}
		return sb.toString();
	}

	private synchronized String getFiledsValues(String[] fileds,
			Map<String, Object> filedValues) throws ValidateException {
		StringBuilder sb = new StringBuilder();
		for (String filed : fileds) {
			Object value = filedValues.get(filed);
			// A configured field missing from the record stops the check instead of being treated
			// as an empty value.
			if (null == value)
				throw new ValidateException("规则中配置的核查字段在上报文件或者生成上报文件的sql中未找到!" + filed);
			// 每个值前加其长度，不同的值拼接后不会相同，如 "12","3" 与 "1","23"
			String text = String.valueOf(value);
			sb.append(text.length()).append(':').append(text);
		}
		return sb.toString();
	}

	@Override
	public boolean isRightRule(String rule) {
		return ValidateDataUtil.matcher(REGEX, rule);
	}

	/**
	 * <p>
	 * 清除缓存
	 * </p>
	 */
	@Override
	public void process(String rule, ValidateData values)
			throws ValidateException {
		// The key is rebuilt exactly as validate builds it, so only a record with the same app,
		// type, date and rule clears the group it filled.
		String key = getKey(getFileds(rule), values);
		if (values.isEnd() && null != key) {
			ConcurrentHashMap<String, String> cmap = valuesMap.get(key);
			if (null != cmap) {
				cmap.clear();
			}
			valuesMap.remove(key);
		}
	}
}
