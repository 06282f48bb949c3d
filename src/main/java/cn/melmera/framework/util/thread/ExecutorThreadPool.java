/*
 * Wraps a fixed-size executor in a CompletionService so that submitted Callables run at the same
 * time and results are taken in the order tasks finish, not the order they were sent. Callers
 * submit tasks, take one result per task, then shut the pool down.
 */
package cn.melmera.framework.util.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 辅助线程池类。
 * <p>
 * 适用场景：加载N个数据文件，加载每个数据文件作为一个线程进行。
 * 
 * @param <T>
 *            领导线程的执行结果类型。比如加载操作无执行结果，则T取Object，返回值取null。
 * 
 * 
 */
public class ExecutorThreadPool<T> {
	protected CompletionService<T> completionService;

	protected ExecutorService executorService;

	protected int maxExecuteThreadNum = 10;

	/**
	 * 构造器
	 */
	public ExecutorThreadPool() {
		// Submission and the completion queue share one executor; the default size is 10 threads.
		executorService = Executors.newFixedThreadPool(maxExecuteThreadNum);
		completionService = new ExecutorCompletionService<T>(executorService);
	}

	/**
	 * 启动线程池。
	 */
	public ExecutorThreadPool(int maxExecuteThreadNum) {
		executorService = Executors.newFixedThreadPool(maxExecuteThreadNum);
		completionService = new ExecutorCompletionService<T>(executorService);
	}

	/**
	 * 提交操作任务。
	 * 
	 * @param loaderThread
	 */
	public void submit(Callable<T> loaderThread) {
		completionService.submit(loaderThread);
	}

	/**
	 * 读取最早完成的任务执行结果。若线程池中当前无完成的操作任务，则等待。
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public T take() throws InterruptedException, ExecutionException {
		// Blocks until some task finishes, so it waits forever if no task is pending. An exception
		// from a task comes back wrapped in ExecutionException.
		return completionService.take().get();
	}

	/**
	 * 等待milliSeconds毫秒，直到有任务执行结束；若milliSeconds毫秒之内，无任何
	 * 任务执行结束，则返回null;若有正在执行的任务出现异常，则抛出该异常。
	 * 
	 * @param milliSeconds
	 *            等待毫秒数。
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public T take(long milliSeconds) throws InterruptedException,
			ExecutionException, TimeoutException {
		Future<T> future = completionService.poll(milliSeconds,
				TimeUnit.MILLISECONDS);
		// Null means no task finished in time, but a task that returned null looks the same.
		if (future == null)
			return null;
		else
			return future.get();
	}

	public void shutdown() {
		executorService.shutdown();
	}

	/**
	 * Unlike shutdown, which lets queued tasks run, this interrupts running tasks and drops the
	 * queued ones.
	 */
	public void shutdownNow() {
		executorService.shutdownNow();
	}
}
