/*
 * Compiles the rule on each call against the shared parser context, so registered names such as
 * contains and compareTime resolve to their static methods. A null obj runs with no context
 * object.
 */
package cn.melmera.framework.validate.rule.el;

import cn.melmera.framework.validate.common.ValidateException;

import org.mvel2.MVEL;
import org.mvel2.compiler.CompiledExpression;
import org.mvel2.compiler.ExpressionCompiler;

/**
 * 执行自定义的表达式
 */
public class RunCustomEl implements RunEL {

	@Override
	public Object execute(String el, Object obj) throws ValidateException {
		ExpressionCompiler compiler = new ExpressionCompiler(el, AbstractCustomEL.getELContext());
		CompiledExpression expression = compiler.compile();
		if(null == obj){
			return MVEL.executeExpression(expression);
		}else{
			return MVEL.executeExpression(expression, obj);
		}
	}
}
