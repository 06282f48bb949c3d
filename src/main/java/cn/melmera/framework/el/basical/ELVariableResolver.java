package cn.melmera.framework.el.basical;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

public class ELVariableResolver implements VariableResolver {

	@Override
	public Object resolveVariable(String name) throws ELException {
		// Reads the context that ELExpressionEvaluat pushed for this thread; without one, ctx is
		// null.
		ELRuntimeContext ctx = ELProxy.currentRunTimeEL();
		return ctx.getParameterByName(name);
	}
}
