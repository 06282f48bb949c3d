package cn.melmera.framework.validate.rule.el;

import cn.melmera.framework.validate.common.ValidateException;

/**
 * 执行公式
 */
public interface RunEL {
	/**
	 * 执行公式接口
	 * 
	 * @param el 公式规则
	 * @param obj 带入的值
	 * @return
	 * @throws ValidateException 
	 */
	Object execute(String el, Object obj) throws ValidateException;
}
