/*
 * Evaluates EL expressions through a static evaluator, variable resolver and function mapper that
 * every caller shares, which ELProxy's constructor installs. Each evaluation pushes its runtime
 * context onto the calling thread's stack before evaluating and pops it afterwards, so the
 * resolver finds the context of the expression now running.
 */
package cn.melmera.framework.el.basical;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ELExpressionEvaluat {
	private static final Logger LOG = LoggerFactory.getLogger(ELExpressionEvaluat.class);
	/**
	 * Static, so replacing it through the setter affects every later evaluation in the process.
	 */
	static ExpressionEvaluator evaluator=new ExpressionEvaluatorImpl();
    public static void setExpressionEvaluator(ExpressionEvaluator expressionEvaluator)
    {
    	ELExpressionEvaluat.evaluator = expressionEvaluator;
    }
    
    static VariableResolver variableResolver=null;
    public static void setVariableResolver(VariableResolver variableResolver)
    {
    	ELExpressionEvaluat.variableResolver = variableResolver;
    }

    static FunctionMapper functionMapper=null;
    public static void setFunctionMapper(FunctionMapper functionMapper)
    {
    	ELExpressionEvaluat.functionMapper = functionMapper;
    }

    public static Object evaluate(String expression,ELRuntimeContext executionContext) throws ELException
    {
    	return ELExpressionEvaluat.evaluate(expression,executionContext, getUsedVariableResolver(), getUsedFunctionMapper());
    }
    public static Object evaluate(String expression,ELRuntimeContext executionContext,VariableResolver usedVariableResolver,FunctionMapper functionMapper)
                throws ELException
    {
        Object result = null;
        try
        {
        	// The push has to come before evaluate, because ELVariableResolver reads the top of
        	// this thread's stack while it resolves names.
        	ELProxy.pushCurrentContext(executionContext);
        	result=ELExpressionEvaluat.evaluator.evaluate(expression, Object.class, usedVariableResolver, functionMapper);
        }catch(ELException e) 
        {
            // The new exception carries the expression text and keeps the innermost cause when
            // there is one.
            throw new ELException("couldn't evaluate expression '" + expression + "' " + e.getMessage(),
                     e.getRootCause() != null ? e.getRootCause() : e);
        }
        finally
        {
            // Popping in finally keeps the thread's stack balanced even when evaluation throws; a
            // mismatch reported by the pop is only logged, so the evaluation's own result or
            // exception still reaches the caller.
            try
            {
                //恢复上下文
                ELProxy.popCurrentContext(executionContext);
            }
            catch(Exception ex)
            {
            	LOG.error("计算表达式异常",ex);
            }
        }
        return result;
    }
    public static VariableResolver getUsedVariableResolver() {
        return variableResolver;
    }

    public static FunctionMapper getUsedFunctionMapper() {
        return functionMapper;
    }
}
