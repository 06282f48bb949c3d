package cn.melmera.framework.task.dao;

import cn.melmera.framework.task.Task;

import java.util.List;

/**
 * <PRE>
 * 功能:  任务数据访问对象
 * 
 * 使用注意点: 
 * 		(1)实现类由使用用户自己实现，实现两个方法接口即可。
 * </PRE>
 */
public interface TaskDAO<T extends Task> {

	/**
	 * 加载全部任务
	 * 
	 * @return List<T> : 任务列表
	 */
	public List<T> loadTasks();
	
	/**
	 * 加载单一任务
	 * 
	 * @param taskId : 任务ID
	 * @return T : 任务
	 */
	public T loadTask(long taskId);
}
