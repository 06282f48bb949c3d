/*
 * Immutable result of one task run: the task, a code where 0 means success, and the Throwable
 * behind a failure, all set only by the constructor.
 */
package cn.melmera.framework.task;

/**
 * <PRE>
 * 功能描述:任务执行结果，由任务工作器返回
 * 		code为0表示成功，其它表示失败，cause为失败原因
 * </PRE>
 */
public class TaskFuture {

	/**
	 * 执行的任务
	 */
	private Task task;

	/**
	 * 结果码，0表示成功
	 */
	private int code;

	/**
	 * 失败原因
	 */
	private Throwable cause;

	public TaskFuture(Task task, int code, Throwable cause) {
		this.task = task;
		this.code = code;
		this.cause = cause;
	}

	public Task getTask() {
		return task;
	}

	public int getCode() {
		return code;
	}

	public Throwable getCause() {
		return cause;
	}
}
