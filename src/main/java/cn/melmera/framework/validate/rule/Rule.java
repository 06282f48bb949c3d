/*
 * isRightRule tells whether a rule string has this rule's form; check validates the named field
 * against the given data.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;

public interface Rule {

	/**
	 * 进行规则校验
	 */
	boolean check(String fieldName, ValidateData validateData)
			throws ValidateException;

	boolean isRightRule(String rule);

}
