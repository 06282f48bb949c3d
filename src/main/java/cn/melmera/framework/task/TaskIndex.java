/*
 * Builds a map key for one task instance: the task ID plus, for periodic tasks only, the scheduled
 * run time. The trigger uses it to tell whether that instance is already running.
 */
package cn.melmera.framework.task;

import java.util.Date;

/**
 * <PRE>
 * 功能描述:任务索引。任务索引的作用
 * 		(1)唯一标识任务对象，便于识别是否任务已经在运行中
 * 		(2)索引中会直接定义hashcode和equal方法，便于Map定位
 * </PRE>
 */
public class TaskIndex {

	// 任务ID
	private long taskId;
	// 任务期望运行时间
	private Date dateTime;
	
	public TaskIndex(Task task){
		if(task == null){
			throw new NullPointerException("任务为空");
		}
		this.taskId = task.getTaskId();
		// Non-periodic tasks leave dateTime null, so any two with the same ID count as one
		// instance. Runs of a periodic task differ by their run time.
		if(task.getPeriodFlag()){
			this.dateTime = task.getCurrRunTime();
		}
	}

	/**
	 * 获取ID
	 * 
	 * @return taskId : ID
	 */
	public long getTaskId() {
		return taskId;
	}

	/**
	 * 获取期望运行时间
	 * 
	 * @return dateTime : 期望运行时间
	 */
	public Date getDateTime() {
		return dateTime;
	}

	/**
	 * 设置ID标识
	 * 
	 * @param taskId : ID标识
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * 设置期望运行时间
	 * 
	 * @param dateTime : 期望运行时间
	 */
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dateTime == null) ? 0 : dateTime.hashCode());
		// Folds the 64-bit ID into 32 bits by XORing its high and low halves; both fields that
		// equals compares feed the hash.
		result = prime * result + (int) (taskId ^ (taskId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TaskIndex other = (TaskIndex) obj;
		if (taskId != other.taskId)
			return false;
		if (dateTime == null) {
			if (other.dateTime != null)
				return false;
		} else if (other.dateTime == null || dateTime.compareTo(other.dateTime) != 0) {
			return false;
		}
		return true;
	}
}
