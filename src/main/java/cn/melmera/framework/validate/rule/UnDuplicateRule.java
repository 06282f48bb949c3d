/*
 * Recognises rules of the unduplicate{...} form and reports the opposite of DuplicateRule's
 * validation result for them.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;

/**
 * 本规则校验字段的唯一性，校验结果与重复规则相反。
 * 规则书写格式：unduplicate{...}
 * 
 *
 */
public class UnDuplicateRule extends DuplicateRule{

	private static final String REGEX = "unduplicate\\{(.*?)\\}";

	@Override
	protected boolean validate(String rule, ValidateData values)
			throws ValidateException {
		// Exceptions from the parent check propagate unchanged instead of being negated.
		return !super.validate(rule, values);
	}

	@Override
	protected String getRegex() {
		return REGEX;
	}

	@Override
	public boolean isRightRule(String rule) {
		return ValidateDataUtil.matcher(REGEX, rule);
	}

}
