/*
 * Evaluates the rule with MVEL on each call without the custom function context; a null obj
 * evaluates with no context object.
 */
package cn.melmera.framework.validate.rule.el;

import cn.melmera.framework.validate.common.ValidateException;

import org.mvel2.MVEL;

/**
 * 执行Mvel的表达式
 */
public class RunMvel implements RunEL {

	@Override
	public Object execute(String el, Object obj) throws ValidateException {
		if(null == obj){
			return MVEL.eval(el);
		}else{
			return MVEL.eval(el, obj);
		}
	}
}
