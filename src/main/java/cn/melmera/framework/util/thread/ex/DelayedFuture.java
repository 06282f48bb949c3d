/*
 * Pairs a Future with a deadline on the System.nanoTime clock, so a DelayQueue releases it once
 * the timeout has passed. The interrupt flag is only stored here, for the consumer to pass to
 * Future.cancel.
 */
package cn.melmera.framework.util.thread.ex;

import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 实现Delayed接口的Future。
 * 
 * @see java.util.concurrent.Delayed
 * @see java.util.concurrent.Future
 * @see java.util.concurrent.DelayQueue
 * 
 * @param <T>
 *            Future的任务类型
 * 
 */
public class DelayedFuture<T> implements Delayed {

	/**
	 * 任务结束时间
	 */
	private long endTime;

	/**
	 * 超时后是否中断正在执行的任务。（应用传入，透传，用户可以在此做一些超时逻辑）
	 */
	private boolean mayInterruptIfRunning;

	/**
	 * 任务
	 */
	private Future<T> future;

	/**
	 * 构造器
	 * 
	 * @param future
	 *            任务
	 * @param timeout
	 *            超时时间
	 * @param unit
	 *            超时时间单位
	 * @param mayInterruptIfRunning
	 *            超时后是否中断正在执行的任务
	 */
	public DelayedFuture(Future<T> future, long timeout, TimeUnit unit,
			boolean mayInterruptIfRunning) {
		this.future = future;

		// Example: a timeout of 2 SECONDS sets endTime to now plus 2,000,000,000 ns.
		this.endTime = System.nanoTime()
				+ TimeUnit.NANOSECONDS.convert(timeout, unit);

		this.mayInterruptIfRunning = mayInterruptIfRunning;
	}

	@Override
	public int compareTo(Delayed o) {

		// Only DelayedFuture objects can be compared; any other Delayed raises ClassCastException.
		DelayedFuture<?> that = (DelayedFuture<?>) o;

		// Comparing the sign of the difference keeps the order correct even if nanoTime values
		// wrap.
		long difference = this.endTime - that.endTime;

		if (difference > 0) {
			return 1;
		} else if (difference < 0) {
			return -1;
		} else {
			return 0;
		}

	}

	@Override
	public long getDelay(TimeUnit unit) {
		// Reaches zero or below at the deadline, which is when DelayQueue.take releases the entry.
		// Example: 500 ms into a 2 s timeout, getDelay(MILLISECONDS) returns 1500.
		return unit.convert(endTime - System.nanoTime(), TimeUnit.NANOSECONDS);
	}

	public Future<T> getFuture() {
		return future;
	}

	public boolean isMayInterruptIfRunning() {
		return mayInterruptIfRunning;
	}

}
