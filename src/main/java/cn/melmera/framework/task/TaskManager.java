/*
 * Wires the task pipeline and starts it. A database loader, driven by a timer every period, fills
 * a shared queue from the DAO. A trigger thread drains that queue into a worker pool capped at
 * maxActiveTaskNum.
 */
package cn.melmera.framework.task;

import cn.melmera.framework.task.dao.TaskDAO;
import cn.melmera.framework.task.loader.DatabaseTaskLoader;
import cn.melmera.framework.task.loader.TimerTaskLoader;
import cn.melmera.framework.task.worker.TaskWorkerFactory;

public class TaskManager<T extends Task> {

	/**
	 * 允许的运行任务数目
	 */
	private int maxActiveTaskNum;

	/**
	 * 任务插入周期
	 */
	private int period;

	/**
	 * 任务工作管理器 
	 */
	private TaskWorkerFactory workerFactory;

	/**
	 * 任务数据访问对象
	 */
	private TaskDAO<T> taskDAO;
	
	/**
	 * 构造方法
	 * 
	 * @param maxActiveTaskNum 允许的运行任务数目
	 * @param period 任务扫描周期
	 * @param workerFactory 任务工作管理器
	 * @param taskDAO 任务持久层对象
	 */
	public TaskManager(int maxActiveTaskNum, int period, TaskWorkerFactory workerFactory, TaskDAO<T> taskDAO) {
		// A limit of zero or less makes start fail in TaskQueue, whose capacity is twice this
		// value.
		this.maxActiveTaskNum = maxActiveTaskNum;
		this.period = period;
		this.workerFactory = workerFactory;
		this.taskDAO = taskDAO;

	}

	/**
	 * 任务管理器启动，主要是启动任务插入器和任务触发器
	 */
	public void start() {

		// step 1: 初始化任务队列
		TaskQueue<T> taskQueue = new TaskQueue<T>(this.maxActiveTaskNum * 2);

		// step 2: 初始化任务扫描器
		DatabaseTaskLoader<T> taskLoader = new DatabaseTaskLoader<T>(taskQueue, this.taskDAO);
		// Loader and trigger share one queue of twice the active limit (a limit of 4 gives 8
		// slots), so loading can run ahead of execution.
		TimerTaskLoader<T> timerTaskLoader = new TimerTaskLoader<T>(this.period, taskLoader);

		// step 3: 初始化任务触发器
		TaskTrigger<T> taskTrigger = new TaskTrigger<T>(taskQueue, this.maxActiveTaskNum, this.workerFactory);
		// step 4: 启动任务
		timerTaskLoader.start();
		// Nothing is kept in fields, so each call to start builds a separate pipeline.
		taskTrigger.start();


	}
}
