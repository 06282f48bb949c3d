package org.apache.commons.el;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

/**
 * Function invocation, the project's own node of the parsed expression tree: it
 * takes the place of commons-el's class of the same name, so that mapper functions
 * can take their arguments unevaluated (decode, casewhen, xargs) or as varargs.
 */
public class FunctionInvocation
    extends Expression
{
    //-------------------------------------
    // Properties
    //-------------------------------------
    // property functionName, "prefix:name" or "name"
    private String functionName;
    // property argumentList, the argument Expressions
    private List argumentList;

    //-------------------------------------
    public FunctionInvocation(String functionName, List argumentList)
    {
        this.functionName = functionName;
        this.argumentList = argumentList;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public List getArgumentList()
    {
        return argumentList;
    }

    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the expression in the expression language syntax
     */
    public String getExpressionString()
    {
        StringBuffer buf = new StringBuffer(functionName).append("(");
        for (int i = 0; i < argumentList.size(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(((Expression) argumentList.get(i)).getExpressionString());
        }
        return buf.append(")").toString();
    }

    /**
     * Resolves the function through the FunctionMapper and invokes it: a method
     * taking (FunctionInvocation, List, VariableResolver, FunctionMapper, Logger)
     * gets the unevaluated arguments, any other gets them evaluated and coerced to
     * its parameter types, the trailing ones of a varargs method in its array.
     */
    public Object evaluate(VariableResolver pResolver,
                           FunctionMapper functions,
                           Logger pLogger)
        throws ELException
    {
        if (functions == null) {
            throw new ELException("No function mapper for function " + functionName);
        }
        int colon = functionName.indexOf(':');
        String prefix = colon < 0 ? "" : functionName.substring(0, colon);
        String localName = functionName.substring(colon + 1);
        Method method = functions.resolveFunction(prefix, localName);
        if (method == null) {
            throw new ELException("Unknown function " + functionName);
        }
        Class[] types = method.getParameterTypes();
        Object[] args;
        if (types.length == 5 && types[0] == FunctionInvocation.class
            && types[1] == List.class) {
            args = new Object[] { this, argumentList, pResolver, functions, pLogger };
        }
        else {
            int fixed = method.isVarArgs() ? types.length - 1 : types.length;
            int count = argumentList.size();
            if (count < fixed || (!method.isVarArgs() && count != fixed)) {
                throw new ELException("Function " + functionName + " takes "
                                      + fixed + " arguments, not " + count);
            }
            args = new Object[types.length];
            for (int i = 0; i < fixed; i++) {
                args[i] = Coercions.coerce(evaluate(pResolver, functions, pLogger,
                        (Expression) argumentList.get(i)), types[i], pLogger);
            }
            if (method.isVarArgs()) {
                Class type = types[fixed].getComponentType();
                Object rest = Array.newInstance(type, count - fixed);
                for (int i = fixed; i < count; i++) {
                    Array.set(rest, i - fixed, Coercions.coerce(evaluate(pResolver,
                            functions, pLogger, (Expression) argumentList.get(i)), type, pLogger));
                }
                args[fixed] = rest;
            }
        }
        Object target = Modifier.isStatic(method.getModifiers()) ? null : functions;
        try {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            throw new ELException("Function " + functionName + " failed", e.getTargetException());
        }
        catch (IllegalAccessException e) {
            throw new ELException("Function " + functionName + " failed", e);
        }
    }

    /**
     * Evaluates one argument expression.
     */
    public Object evaluate(VariableResolver pResolver,
                           FunctionMapper functions,
                           Logger pLogger,
                           Expression expression)
        throws ELException
    {
        return expression.evaluate(pResolver, functions, pLogger);
    }
}
