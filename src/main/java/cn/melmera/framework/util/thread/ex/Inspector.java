/*
 * Cancels futures as their deadlines pass. A dedicated thread takes expired DelayedFuture entries
 * from the shared DelayQueue, cancels each with its stored interrupt flag, and prints a timestamp
 * before and after. startup must run before shutdown, which interrupts the thread to end the loop.
 */
package cn.melmera.framework.util.thread.ex;

import java.sql.Timestamp;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Future;

/**
 * 超时检测线程，只用到了Delayed的超时特性。
 * 
 * 
 * @param <T>
 */
public class Inspector<T> implements Runnable {

	private DelayQueue<DelayedFuture<T>> dQueue;

	private Thread thread;

	/**
	 * 构造器
	 * 
	 * @param dQueue
	 */
	public Inspector(DelayQueue<DelayedFuture<T>> dQueue) {
		this.dQueue = dQueue;
	}

	/**
	 * 启动超时监测线程
	 */
	public void startup() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 终止超时检测线程
	 */
	public void shutdown() {
		thread.interrupt();
	}

	@Override
	public void run() {

		try {
			while (true) {

				// 阻塞等待第1个过期的Future，交付的时候直接cancel就可以了
				DelayedFuture<T> delayedFuture = dQueue.take();
				Future<T> future = delayedFuture.getFuture();

				System.out.println(new Timestamp(System.currentTimeMillis())
						+ ", from thread-pool timeout 1");

				future.cancel(delayedFuture.isMayInterruptIfRunning());

				System.out.println(new Timestamp(System.currentTimeMillis())
						+ ", from thread-pool timeout 2");
			}

		} catch (InterruptedException ex) {
			// 被中断则结束检测
		}

	}
}
