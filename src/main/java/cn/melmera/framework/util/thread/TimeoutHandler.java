/*
 * Runs a given task after a delay unless it is cancelled first: workStart starts a sleeping
 * monitor thread and workEnd interrupts it. An interrupt during the sleep ends the thread without
 * running the task.
 */
package cn.melmera.framework.util.thread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 超时控制器。
 * 
 * 
 */
public final class TimeoutHandler {
	private static final Logger log = LoggerFactory
			.getLogger(TimeoutHandler.class);
	private Thread monitThread;
	/**
	 * 超时时间。单位：毫秒。
	 */
	private long timeoutMills;
	/**
	 * 超时后要做的工作。
	 */
	private Runnable timeoutedWork;

	/**
	 * 新建一个超时控制器。创建后超时监控线程并不自动启动执行，需要调用workStart方法启动；
	 * 监控线程结束需要调用workEnd方法。
	 * 
	 * @param timeoutMills
	 *            超时时间。单位：毫秒。
	 * @param timeoutedWork
	 *            超时后要做的工作。
	 */
	public TimeoutHandler(long timeoutMills, Runnable timeoutedWork) {
		super();
		this.timeoutMills = timeoutMills;
		this.timeoutedWork = timeoutedWork;
		this.monitThread = new Thread(new _MonitWork());
		monitThread.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * 如果在TimeoutHandler对象创建后且正常结束被调用前调用此方法，则超时监控将被启动。
	 * <p>
	 * 否则，行为未定义。
	 */
	public void workStart() {
		// A Thread can be started only once, so each handler supports a single start.
		monitThread.start();
	}

	/**
	 * 只应在调用workStart之后调用此方法用以指示超时作业被正常处理，被监控的操作结束，
	 * 超时监控应做相应结束操作。
	 */
	public void workEnd() {
		// Once the sleep has ended, this interrupt no longer stops the timeout work.
		monitThread.interrupt();
	}

	private class _MonitWork implements Runnable {

		public void run() {
			try {
				log.trace("超时监控线程开始sleep，{}毫秒。", timeoutMills);
				// An interrupt sent before the sleep begins still cancels, because sleep throws at
				// once when an interrupt is pending.
				Thread.sleep(timeoutMills);
				log.trace("超时监控线程sleep结束。");
				// 只有超时后才会执行到此
				timeoutedWork.run();
			} catch (InterruptedException e) {
				// 被调用interrupt方法表示工作完成
				log.trace("超时监控线程正常结束，被调用interrupt方法。");
			}
		}
	}
}
