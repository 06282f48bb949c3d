/*
 * Holds the parameters for one expression evaluation, keyed by a caller-given name or by the
 * parameter's class name, and remembers the first parameter pushed as the default.
 */
package cn.melmera.framework.el.basical;

import java.util.HashMap;

public class ELDefaultRuntimeContext extends ELRuntimeContext {
	private HashMap<String, Object> mapParams = new HashMap<String, Object>();
	private Object defaultParam = null;
	public ELDefaultRuntimeContext() {
		super();
	}
	/**
	 * The key is the runtime class name, so a second object of the same class replaces the first
	 * in the map.
	 */
	public void pushParam(Object param) {
		this.mapParams.put(param.getClass().getName(), param);
		if (this.defaultParam == null) {
			this.defaultParam = param;
		}
	}
	public void pushParam(String name,Object param) {
		this.mapParams.put(name, param);
		if (this.defaultParam == null) {
			this.defaultParam = param;
		}
	}
	public void clear()
	{
		this.mapParams.clear();
		this.defaultParam = null;
	}
	@Override
	public Object getParameterByName(String name) {
		Object objResult =this.mapParams.get(name);
		if(objResult!=null)
		{
			return objResult;
		}
		//如果只有一个参数，调用方直接引用参数,而不给参数名称
		if(this.mapParams.size()==1)
		{
			return this.mapParams.values().iterator().next();
		}
		return null;
	}
}
