/*
 * Turns a rule string into a CustomRuleParam. The subclass regex from getRegex splits the rule
 * through ValidateDataUtil.praseRegex. The first element becomes the EL expression. The second is
 * resolved by the injected RuleDataSourceParser, then reduced by the subclass's
 * getDataSourceFiledVaule, and the result is stored as the data source.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.CustomRuleParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 规则的解析类
 * 
 *
 */
public abstract class ParseRule {

	private static Logger log = LoggerFactory.getLogger(ParseRule.class);

	private RuleDataSourceParser dataSourceParser;

	public ParseRule(RuleDataSourceParser dataSourceParser) {
		this.dataSourceParser = dataSourceParser;
	}

	/**
	 * 获得当前规则信息对应的数据源和具体的规则方法，保存到自定义规则参数对象中
	 * 
	 * @param rule
	 *            ，规则信息
	 * @return CustomRuleParam
	 * @throws ValidateException
	 */
	public CustomRuleParam parse(String rule) throws ValidateException {
		CustomRuleParam customRuleParam = new CustomRuleParam();
		List<String> ruleInfos = parseRule(rule);
		// getDataSource runs praseRule and then dataSource on this element; for
		// RuleDBDataSourceParser that ends in a query through ValidateDao.
		Object obj = dataSourceParser.getDataSource(ruleInfos.get(1));
		Object filedValues = getDataSourceFiledVaule(obj);
		customRuleParam.setDataSource(filedValues);
		customRuleParam.setEl(ruleInfos.get(0));
		return customRuleParam;
	}

	/**
	 * 获得当前规则信息中的el表达式和字段参数信息
	 * 
	 * @param rule
	 *            ，规则信息
	 * @return List<String>
	 * @throws ValidateException
	 */
	private List<String> parseRule(String rule) throws ValidateException {
		List<String> params = ValidateDataUtil.praseRegex(rule, getRegex());
		// With fewer than two elements, get(1) in parse would fail, so the rule is rejected here
		// with a ValidateException instead.
		if (params.size() < 2) {
			log.error("规则配置有误，请检查！");
			throw new ValidateException("规则配置有误，请检查！");
		}
		return params;
	}

	/**
	 * 返回正则表达式
	 * 
	 * @return String
	 */
	protected abstract String getRegex();

	/**
	 * 获取数据源对应字段的value值
	 * 
	 * @param dataSource
	 * @return
	 */
	protected abstract Object getDataSourceFiledVaule(Object dataSource)
			throws ValidateException;
}
