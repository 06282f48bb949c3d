/*
 * Checks that a record's field values fall in an allowed set, for rules of the form {fields} isIn
 * {values}. validate parses the rule through a regex-driven parser. The parser uses a
 * database-backed source when the rule contains db=( and a literal string source otherwise. The
 * named field values are joined with commas, and both strings go to the expression engine as
 * contains(subCollections,collections). Database results arrive as a map of column lists and are
 * flattened into one comma-separated string before the comparison.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.CustomRuleParam;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.el.RunELAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>
 * 枚举规则
 * </p>
 */
public class EnumRule extends AbstractRule {

	/**
	 * 正则表达式
	 */
	private static final String REGEX = "\\{(.*?)\\}\\s*isIn\\s*\\{(.*?)\\}";

	@Override
	protected boolean validate(String rule, ValidateData values)
			throws ValidateException {
		// The text db=( marks a set loaded from the database. The nested DBDataSource adds nothing
		// beyond RuleDBDataSourceParser.
		if (rule.contains("db=(")) {
			CustomRuleParam param = new EnumRuleParser(new DBDataSource())
					.parse(rule);
			// The engine result is cast to Boolean, so an expression that yields anything else
			// ends in a ClassCastException.
			return executeExpression("contains(subCollections,collections)",
					getfiledValue(param.getEl().split(","),
							values.getFiledValues()),
					(String) param.getDataSource());
		}
		CustomRuleParam param = new EnumRuleParser(new SimpleDataSource())
				.parse(rule);
		return executeExpression("contains(subCollections,collections)",
				getfiledValue(param.getEl().split(","), values.getFiledValues()),
				(String) param.getDataSource());
	}

	/**
	 * <p>
	 * 获取字段值
	 * </p>
	 * 
	 * @param fileds
	 *            字段数组
	 * @param values
	 *            参与核查的文本数据
	 * @return 字段值
	 * @throws ValidateException
	 *             核查异常
	 */
	private String getfiledValue(String[] fileds, Map<String, Object> values)
			throws ValidateException {
		StringBuilder filedValues = new StringBuilder();
		for (int i = 0; i < fileds.length; i++) {
			// A missing field aborts the check rather than counting as a value outside the set.
			Object obj = values.get(fileds[i]);
			if (null == obj) {
				throw new ValidateException("字段未找到，核查出错!");
			}
			// Values are joined with no trailing comma, so fields a,b holding 1 and x give "1,x".
			if (i == fileds.length - 1) {
				filedValues.append(String.valueOf(obj));
			} else {
				filedValues.append(String.valueOf(obj)).append(",");
			}
		}
		return filedValues.toString();
	}

	/**
	 * <p>
	 * 根据el 对象和数据对象运算
	 * </p>
	 * 
	 * @param el
	 *            表达式
	 * @param subCollections
	 *            子表达式（待核查字段）
	 * @param collections
	 *            枚举值
	 * @return 表达式执行结果
	 * @throws ValidateException
	 *             核查异常
	 */
	private boolean executeExpression(String el, String subCollections,
			String collections) throws ValidateException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("subCollections", subCollections);
		param.put("collections", collections);
		return (Boolean) RunELAdapter.getRunEl().execute(el, param);
	}

	@Override
	public boolean isRightRule(String rule) {
		return ValidateDataUtil.matcher(REGEX, rule);
	}

	/**
	 * <p>
	 * 枚举解析规则
	 * </p>
	 */
	class EnumRuleParser extends ParseRule {

		public EnumRuleParser(RuleDataSourceParser dataSourceParser) {
			super(dataSourceParser);
		}

		@Override
		public String getRegex() {
			return EnumRule.REGEX;
		}

		@Override
		protected String getDataSourceFiledVaule(Object obj)
				throws ValidateException {
			if (null == obj) {
				throw new ValidateException("从数据源获取到字段不正确");
			}
			if (obj instanceof String) {
				return (String) obj;
			}
			// Any source that is not a String is taken as a map from column to rows. Every row
			// value of every column is flattened in map iteration order, so {c:[1,2]} gives "1,2".
			Map<String, List<Object>> map = (Map<String, List<Object>>) obj;
			int size = map.size();
			int i = 1;
			StringBuilder sb = new StringBuilder();
			for (Entry<String, List<Object>> entry : map.entrySet()) {
				List<Object> list = entry.getValue();
				int listSize = list.size();
				for (int j = 0; j < listSize; j++) {
					// A comma follows every value except the last value of the last column. If the
					// last column's list is empty, the previous column's final value keeps its
					// comma.
					if (i == size && j == listSize - 1) {
						sb.append(list.get(j));
					} else {
						sb.append(list.get(j)).append(",");
					}
				}
				i++;
			}
			return sb.toString();
		}
	}

	/**
	 * <p>
	 * 数据源
	 * </p>
	 */
	class DBDataSource extends RuleDBDataSourceParser {
	}

	/**
	 * <p>
	 * 简单字符串
	 * </p>
	 */
	class SimpleDataSource extends RuleDataSourceParser {
		@Override
		public Object praseRule(Object el) throws ValidateException {
			// A literal rule needs no change, so the expression and the value list pass through as
			// strings.
			return (String) el;
		}

		@Override
		public Object dataSource(Object dataSource) throws ValidateException {
			return (String) dataSource;
		}
	}
}
