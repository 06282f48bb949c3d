package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 规则基类
 * </p>
 */
public abstract class AbstractRule implements Rule {
	private static Logger log = LoggerFactory.getLogger(AbstractRule.class);

	/**
	 * 规则类型集合
	 */
	private static Map<RuleType, Rule> ruleCommand = new HashMap<RuleType, Rule>();
	static {
		// Only one shared instance exists per type, and every caller of createRule gets that
		// instance. Rule classes therefore must not keep per-call state in instance fields.
		ruleCommand.put(RuleType.ENUM, new EnumRule());
		ruleCommand.put(RuleType.MULTI_FILED, new MvelRule());
		ruleCommand.put(RuleType.DUPLICATE, new DuplicateRule());
		ruleCommand.put(RuleType.DB_DATASOURCE, new DBDataSourceRule());
		ruleCommand.put(RuleType.UNDUPLICATE, new UnDuplicateRule());
	}

	/**
	 * <p>
	 * 创建规则
	 * </p>
	 * 
	 * @param type
	 *            规则类型
	 * @return 返回规则实体
	 * @throws ValidateException
	 *             核查异常
	 */
	public static Rule createRule(int type) throws ValidateException {
		// Numbers outside 1..5 throw in getType before the map is ever consulted.
		return createRule(RuleType.getType(type));
	}

	/**
	 * <p>
	 * 获取规则类型
	 * </p>
	 * 
	 * @param rule
	 *            规则el
	 * @return 返回规则类型
	 */
	public static int getRuleType(String rule) {
		// HashMap iteration order is unspecified. If two patterns could match the same text, the
		// type returned could vary, so the patterns must stay disjoint.
		for (Entry<RuleType, Rule> entry : ruleCommand.entrySet()) {
			if (entry.getValue().isRightRule(rule)) {
				return entry.getKey().getValue();
			}
		}
		// MvelRule never claims a rule, so any text that no other pattern matches is treated as a
		// plain expression.
		return RuleType.MULTI_FILED.getValue();
	}

	/**
	 * <p>
	 * 创建规则
	 * </p>
	 * 
	 * @param type
	 *            规则类型
	 * @return 返回规则实体
	 * @throws ValidateException
	 *             核查异常
	 */
	public static Rule createRule(RuleType type) throws ValidateException {
		Rule rule = ruleCommand.get(type);
		if (null == rule) {
			log.error("规则类型没有找到，请检查规则是否配置正确！");
			throw new ValidateException("规则类型没有找到，请检查规则是否配置正确！");
		}
		return rule;
	}

	/**
	 * Order matters. The null/empty check must run before the contains() calls in stringToNumber,
	 * and numeric conversion must happen before validate reads the values.
	 */
	@Override
	public boolean check(String rule, ValidateData values)
			throws ValidateException {
		validateRule(rule);
		stringToNumber(rule, values);
		return validate(rule, values);
	}

	private void validateRule(String rule) throws ValidateException {
		if (isNullRule(rule)) {
			throw new ValidateException("规则为空，或者null！");
		}
	}

	/**
	 * <p>
	 * 规则校验
	 * </p>
	 * 
	 * @param rule
	 *            规则配置
	 * @param values
	 *            数据实体
	 * @return 校验是否成功
	 * @throws ValidateException
	 *             核查异常
	 */
	protected abstract boolean validate(String rule, ValidateData values)
			throws ValidateException;

	private boolean isNullRule(String rule) {
		if (null == rule || "".equalsIgnoreCase(rule)) {
			return true;
		}
		return false;
	}

	/**
	 * Applies only when the rule has '+' and no '~='. Numeric strings become Long or Double so '+'
	 * works on numbers, e.g. "3" and "4" give 7, not "34". Changes the record's map in place.
	 */
	private ValidateData stringToNumber(String rule, ValidateData values) {
		if (!rule.contains("~=") && rule.contains("+")) {
			Map<String, Object> filedValues = values.getFiledValues();
			for (Entry<String, Object> entry : filedValues.entrySet()) {
				String value = String.valueOf(entry.getValue());
				// Replacing the value of an existing key is not a structural change, so the
				// iteration stays valid. A null value becomes "null", which is rejected.
				if (StringToNumber.isNumeric(value)) {
					filedValues.put(entry.getKey(),
							StringToNumber.stringToNum(value.trim()));
				}
			}
			values.setFiledValues(filedValues);
		}
		return values;
	}

	static class StringToNumber {

		/**
		 * <p>
		 * 判断字符串是否是数字
		 * </p>
		 * 
		 * @param str
		 *            字符串对象
		 * @return 字符串是数字的返回true,反之返回false
		 */
		public static boolean isNumeric(String str) {
			// Accepts an optional leading '-', digits and at most one '.', after trimming. "-1.5",
			// "7." and ".5" pass. "-", ".", "-." and "1.2.3" fail.
			int begin = 0;
			boolean once = true;
			if (str == null || str.trim().equals("")) {
				return false;
			}
			str = str.trim();
			if (str.startsWith("-")) {
				if (str.length() == 1)
					return false;
				else
					begin = 1;
			}
			for (int i = begin; i < str.length(); i++) {
				if (!Character.isDigit(str.charAt(i))) {
					if (str.charAt(i) == '.' && true == once) {

						once = false;
					} else {
						return false;
					}
				}
			}
			if (str.length() == begin + 1 && false == once) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * <p>
		 * 字符串转成数字
		 * </p>
		 * 
		 * @param str
		 *            字符串对象
		 * @return 整型或者浮点类型数字
		 */
		public static Object stringToNum(String str) {
			// Any '.' gives a Double, otherwise a Long, e.g. "12" gives 12L and "12.0" gives 12.0.
			// Digit strings beyond the long range stay text.
			if (-1 != str.indexOf(".")) {
				return Double.parseDouble(str);
			}
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException e) {
				return str;
			}
		}
	}

	/**
	 * <p>
	 * 规则类型
	 * </p>
	 */
	public static enum RuleType {
		/** 枚举规则 */
		ENUM(1),
		/** 多字段规则 */
		MULTI_FILED(2),
		/** 重单规则 */
		DUPLICATE(3),
		/** 数据源规则 */
		DB_DATASOURCE(4),
		/** 漏传规则 */
		UNDUPLICATE(5);

		int value;

		RuleType(int value) {
			this.value = value;
		}

		// 根据类别id获取规则类型
		public static RuleType getType(int key) throws ValidateException {
			switch (key) {
			case 1:
				return ENUM;
			case 2:
				return MULTI_FILED;
			case 3:
				return DUPLICATE;
			case 4:
				return DB_DATASOURCE;
			case 5:
				return UNDUPLICATE;
			}

			log.error("规则类型没有找到，请检查规则是否配置正确！");
			throw new ValidateException("规则类型没有找到，请检查规则是否配置正确！");
		}

		public int getValue() {
			return value;
		}
	}
}
