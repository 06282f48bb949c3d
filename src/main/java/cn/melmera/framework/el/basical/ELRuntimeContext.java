/*
 * Supplies variable values by name to an expression while it is evaluated.
 */
package cn.melmera.framework.el.basical;

import javax.servlet.jsp.el.ELException;

public abstract class ELRuntimeContext {
	public abstract Object getParameterByName(String name) throws ELException;
}
