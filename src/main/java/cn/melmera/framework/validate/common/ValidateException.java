/*
 * Checked exception for data validation, whose three constructors pass a message, a cause, or both
 * straight to Exception.
 */
package cn.melmera.framework.validate.common;

/**
 * 数据核查异常
 */
public class ValidateException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidateException(String message) {
		super(message);
	}

	public ValidateException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValidateException(Throwable cause) {
		super(cause);
	}
}
