package cn.melmera.framework.el.extend;

/**
 * 该抽象类需要由调用该表达式的引擎继承实现。
 */
public abstract class AbsExcuteAccepter {
	/**
	 * 该方法，会在解析某个表达式的时候被调用。
	 * @param varname 表达式的名称。
	 * @param value 表达式的值。
	 */
	public abstract void onSubExpressionCalculated(String varname, Object value);
}
