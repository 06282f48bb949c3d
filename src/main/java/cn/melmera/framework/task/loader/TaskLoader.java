/*
 * Runs as a timer task. Each run asks the subclass's loadTasks for a batch and puts every returned
 * task into the queue fixed at construction.
 */
package cn.melmera.framework.task.loader;

import cn.melmera.framework.task.Task;
import cn.melmera.framework.task.TaskQueue;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Description: 任务加载器，由定时器周期执行，加载一批需要执行的任务加入到任务队列中
 * 
 * 
 */
public abstract class TaskLoader<T extends Task> extends TimerTask {
	/**
	 * 任务队列
	 */
	private TaskQueue<T> queue;

	public TaskLoader(TaskQueue<T> queue) {
		// Checked here so that run never dereferences a null queue.
		if (queue == null) {
			throw new NullPointerException("任务队列为空");
		}
		this.queue = queue;
	}
	private static final Logger LOGGER = LoggerFactory.getLogger(TaskLoader.class);
	@Override
	public void run() {
		// Under a Timer, this renames the timer's own thread, so the name remains after the run
		// ends.
		Thread.currentThread().setName("【任务加载线程】");
		LOGGER.debug("线程启动：");
		List<T> taskList = this.loadTasks();
		if (taskList == null || taskList.isEmpty()) {
			LOGGER.debug("本次未能加载到需要执行的任务");
			return;
		}
		LOGGER.debug("本次共找到{}个需要执行的任务", taskList.size());
		Iterator<T> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			try {
				queue.put(iterator.next());
			} catch (InterruptedException e) {
				LOGGER.error("添加任务至队列异常", e);
			}
		}
		LOGGER.debug("线程运行完毕");
	}

	/**
	 * 加载任务
	 * 
	 * @return 需要执行的任务列表
	 */
	protected abstract List<T> loadTasks();

}
