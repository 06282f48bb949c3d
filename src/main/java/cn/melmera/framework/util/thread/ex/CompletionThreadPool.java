/*
 * Runs Callables on a fixed pool and cancels each one that outlives its own timeout. submit gives
 * the task to a CompletionService and queues a DelayedFuture with its deadline in a DelayQueue. An
 * Inspector thread, started in the constructor, takes expired entries and cancels their futures.
 * Results come back through take in the order tasks finish.
 */
package cn.melmera.framework.util.thread.ex;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 带超时检测的线程池。
 * 
 * 
 * @param <T>
 *            领导线程的执行结果类型。比如加载操作无执行结果，则T取Object，返回值取null。
 */
public class CompletionThreadPool<T> {
	private CompletionService<T> completionService;

	private ExecutorService executorService;

	private DelayQueue<DelayedFuture<T>> futureQueue;

	private Inspector<T> inspector;

	private static final int MAX_EXECUTE_THREAD_COUNT = 10;

	/**
	 * 构造器
	 */
	public CompletionThreadPool() {
		this(MAX_EXECUTE_THREAD_COUNT);
	}

	public CompletionThreadPool(int threadCount) {
		executorService = Executors.newFixedThreadPool(threadCount);
		completionService = new ExecutorCompletionService<T>(executorService);

		futureQueue = new DelayQueue<DelayedFuture<T>>();
		inspector = new Inspector<T>(futureQueue);
		// 启动超时监测线程
		inspector.startup();

	}

	/**
	 * 提交操作任务。
	 * 
	 * @param task
	 */
	public void submit(Callable<T> task, long timeout, TimeUnit unit,
			boolean mayInterruptIfRunning) {
		Future<T> future = completionService.submit(task);

		DelayedFuture<T> dFuture = new DelayedFuture<T>(future, timeout, unit,
				mayInterruptIfRunning);
		// Every task is queued and cancelled at its deadline even if it already finished;
		// cancelling a finished future has no effect.
		futureQueue.offer(dFuture);
	}

	public T take() throws InterruptedException, ExecutionException {
		// If the inspector cancelled the task, get throws CancellationException.
		return completionService.take().get();
	}

	public void shutdown() {
		executorService.shutdown();
		// Once the inspector stops, deadlines of tasks still running are no longer enforced.
		inspector.shutdown();
	}

	public void shutdownNow() {
		executorService.shutdownNow();
		inspector.shutdown();
	}
}
