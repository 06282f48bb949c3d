/*
 * Runs a dispatcher thread that takes tasks from the shared queue and skips any whose TaskIndex is
 * already active. It binds each remaining task to a worker from the factory and submits it to a
 * fixed pool sized to the active limit. A second thread, TriggerHandler, takes finished futures,
 * logs each outcome and looks up the task in submittedTasks to drop it from activeTasks. The
 * handler only starts inside run, after initialize has built the pool.
 */
package cn.melmera.framework.task;

import cn.melmera.framework.task.worker.TaskWorker;
import cn.melmera.framework.task.worker.TaskWorkerFactory;
import cn.melmera.framework.util.collection.BlockingMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <PRE>
 * 功能描述:任务触发执行类
 *
 * 使用注意点: 
 * 		(1)任务触发器启动需要明确最大允许任务数、任务工作器处理工厂
 * 使用场景: 
 * 		（1）启动任务管理器 start()
 * </PRE>
 */
public class TaskTrigger<T extends Task> extends Thread {

	/**
	 * 任务队列
	 */
	private TaskQueue<T> taskQueue;
	
	/**
	 * 最大运行任务数
	 */
	private int maxActiveTaskNum = 4;

	/**
	 * 线程池
	 */
	private ExecutorService taskThreadPool;
	
	/**
	 * 任务线程池服务
	 */
	private CompletionService<TaskFuture> taskThreadPoolService;
	
	/**
	 * 运行任务集合。向其指定一个容量大小。如果运行中的任务数大于最大可运行数，将会阻塞
	 */
	private BlockingMap<TaskIndex, Task> activeTasks;
	
	/**
	 * 已提交任务的Future与任务的对应，任务执行异常时也能据此从运行任务集合中移除
	 */
	private Map<Future<TaskFuture>, Task> submittedTasks = new HashMap<Future<TaskFuture>, Task>();
	
	/**
	 * 任务处理器factory
	 */
	private TaskWorkerFactory workerFactory;
	
	/**
	 * 日志对象
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TaskTrigger.class);
	
	/**
	 * 线程运行标志
	 */
	private volatile boolean  triggerFlag = true;
	
	/**
	 * 构造器
	 * 
	 * @param taskQueue    任务阻塞队列
	 * @param maxRunningTaskNum 最大允许运行任务数
	 * @param workerFactory 任务处理器工厂
	 */
	public TaskTrigger(TaskQueue<T> taskQueue, int maxRunningTaskNum, TaskWorkerFactory workerFactory) {
		this.taskQueue = taskQueue;
		// A non-positive limit falls back to the default of 4, which then also sizes activeTasks
		// and the pool.
		this.maxActiveTaskNum = maxRunningTaskNum <= 0 ? this.maxActiveTaskNum : maxRunningTaskNum;
		this.activeTasks = new BlockingMap<TaskIndex, Task>(this.maxActiveTaskNum);
		this.workerFactory = workerFactory;
	}
	
	/**
	 * 初始化
	 */
	private void initialize() {
		// 初始化线程池
		taskThreadPool = Executors.newFixedThreadPool(this.maxActiveTaskNum);
		taskThreadPoolService = new ExecutorCompletionService<TaskFuture>(taskThreadPool);
	}
	
	@Override
	public void run() {
		
		Thread.currentThread().setName("【任务触发器】");
		
		validate();

		initialize();
		
		// Started after initialize, so taskThreadPoolService exists before the handler calls take.
		new TriggerHandler().start();
		
		while (this.triggerFlag) {
			
			try {
				//step 1: 阻塞从任务队列中取任务。
				T task = taskQueue.take();
				//step 2: 判断任务实例是否已经在执行过程中
				TaskIndex taskIndex = new TaskIndex(task);
				
				// A duplicate instance is dropped, not requeued; for example, a non-periodic task
				// sharing an ID with a running one is discarded.
				if(activeTasks.containsKey(taskIndex)){
					LOGGER.debug("任务已经在运行中");
					continue;
				}
				
				//step 3: 从任务处理工厂那里获取对应处理器
				TaskWorker worker = workerFactory.getTaskWorker(task.getWorkerType());
				worker.setTask(task);
				// Registered before submission, so the handler's removal for this task cannot come
				// before this put.
				activeTasks.put(taskIndex, task);
				//step 4: 向执行器线程池提交任务
				synchronized (submittedTasks) {
					// The dispatcher and handler threads both touch this HashMap, so every access
					// holds its monitor.
					submittedTasks.put(taskThreadPoolService.submit(worker), task);
				}
				LOGGER.debug("任务ID={}已经提交至执行队列。", task.getTaskId());
				
			} catch (InterruptedException e) {
				LOGGER.error("从任务队列中提取任务异常", e);
				// An interrupt is only logged and the loop resumes; only triggerFlag going false
				// ends it.
				continue;
			}
		}
	}
	
	/**
	 * 验证入参
	 */
	private void validate() {
		
		if(taskQueue == null) {
			throw new NullPointerException("异常，任务队列为Null。任务触发器退出");
		} 
	}
	
	/**
	 * 删除已经执行完成的任务
	 * 
	 * @param task : 任务
	 */
	public void remove(Task task) {
		if(task == null) {
			return;
		}
		activeTasks.remove(new TaskIndex(task));
		LOGGER.debug("任务ID={}执行完成，已经从执行队列中移除", task.getTaskId());
	}
	
	/**
	 * 任务线程执行结果提取线程
	 */
	class TriggerHandler extends Thread {
		
		TriggerHandler() {
			super("【任务运行提取线程】");
		}
		
		@Override
		public void run() {
			
			TaskFuture taskFuture = null;
			
			while(true){
				Future<TaskFuture> future = null;
					 
				try {
				
					future = taskThreadPoolService.take();
					
					// A null result is only logged; the finally block still frees the task's slot.
					if(future == null || (taskFuture = future.get()) == null) {
						LOGGER.error("提取线程返回结果异常，线程执行结果Future对象为空");
						continue;
					}
					
					int code = taskFuture.getCode();
					Task task = taskFuture.getTask();
					LOGGER.debug("任务运行{},[taskId={},taskName={},{}]", code == 0 ? "成功" : "失败", 
							task.getTaskId(), task.getTaskName(), code == 0 ? null : "cause=" + taskFuture.getCause());
					
				} 
				catch (InterruptedException e) {
					LOGGER.error("提取任务线程运行结果失败", e);
					continue;
				} 
				catch (ExecutionException e) {
					LOGGER.error("提取任务线程运行结果失败", e);
					continue;
				}
				finally {
					// 任务执行完成后（执行异常时也是），从执行队列中移除提交时的任务
					Task task;
					// Reached on every path, including failures from get. The lookup goes by
					// future because a failed task yields no TaskFuture to name it.
					synchronized (submittedTasks) {
						task = submittedTasks.remove(future);
					}
					// remove ignores null, as when take was interrupted and future stayed null.
					remove(task);
				}
			}
		}
	}
}
