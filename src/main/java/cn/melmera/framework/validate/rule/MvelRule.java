/*
 * Evaluates the whole rule text as an expression against the record object and returns its Boolean
 * result. Because isRightRule is always false, AbstractRule.getRuleType picks this rule only as
 * its fallback.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.el.RunELAdapter;

/**
 * <p>
 * mvel规则
 * </p>
 */
public class MvelRule extends AbstractRule {

	@Override
	protected boolean validate(String rule, ValidateData values)
			throws ValidateException {
		return (Boolean) RunELAdapter.getRunEl().execute(rule, values);
	}

	@Override
	public boolean isRightRule(String rule) {
		return false;
	}
}
