/*
 * Checked exception carrying only a message; the context rethrows it as ELException.
 */
package cn.melmera.framework.el.extend;

public class ELRuntimeException extends Exception {
	/**
	 * 表达式执行异常，请注意该异常用于封装所有内部错误，不包含一切可预知的外部错误。
	 */
	private static final long serialVersionUID = 1332576372809344952L;
	

	public ELRuntimeException(String cause)
	{
		super(cause);
	}
}
