package cn.melmera.framework.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * <PRE>
 * 功能描述:任务阻塞队列
 * 使用注意点: 
 * 		(1)TaskTrigger 和  Loader 会共享该队列
 * </PRE>
 */
public class TaskQueue<T extends Task> {

	// 最大允许任务任务数目
	protected int capacity;
	
	// 任务队列
	protected BlockingQueue<T> taskQueue;
		
	/**
	 * 构造器
	 * 
	 * @param capacity : 任务队列容量
	 */
	public TaskQueue(int capacity) {
		
		if(capacity <= 0) {
			throw new IllegalArgumentException("任务队列初始化容量参数错误.capacity必须大于0");
		}
		
		this.taskQueue = new ArrayBlockingQueue<T>(capacity);
		this.capacity = capacity;
	}

	/**
	 * 向任务队列中插入一个任务
	 * 
	 * @param task : 任务对象
	 */
	public void put(T task) throws InterruptedException {
		// Null tasks are dropped here because ArrayBlockingQueue rejects null elements.
		if(task != null) {
			// Blocks while the queue is full, so a loader waits until the trigger takes tasks.
			taskQueue.put(task);
		}
	}
	
	/**
	 * 向任务队列中追加任务列表
	 * 
	 * @param taskList : 任务列表
	 */
	public void put(List<T> taskList) throws InterruptedException {
		// A null or empty list changes nothing.
		if(taskList == null || taskList.isEmpty()) {
			return;
		}
		
		for(T t : taskList) {
			this.put(t);
		}
	}
	
	/**
	 * 从任务队列中取一个任务
	 * 
	 * @return t : 任务对象
	 */
	public T take() throws InterruptedException {
		return taskQueue.take();
	}
	
	/**
	 * 获取当前队列任务列表
	 * 
	 * @return tasks : 任务列表
	 */
	public synchronized List<T> getCurrentTaskList() {
		// Returns a copy; the queue's iterator is weakly consistent, so tasks put or taken during
		// the copy may or may not appear.
		List<T> tasks = new ArrayList<T>();
		Iterator<T> itr =  taskQueue.iterator(); 
		while(itr.hasNext()) {
			tasks.add(itr.next());
		}
		return tasks;
	}
	
	/**
	 * 清空任务队列
	 */
	public synchronized void clear() {
		taskQueue.clear();
	}
	
	/**
	 * 获取任务队列容量
	 */
	public int getCapacity() {
		return this.capacity;
	}
	
}
