package cn.melmera.framework.task;

import java.io.Serializable;
import java.util.Date;

/**
 * <PRE>
 * 功能描述:定义一个标准的任务
 * 
 * 使用注意点: 
 * 		(1)可能会认为Task为各种任务抽象化的结果，Task对象包含不了太多信息，这里可以使用继承来进行扩展. 
 * 		(2)序列化版本号问题.由于Task可能会被扩展.所以序列化ID由子类重写
 * </PRE>
 */
public class Task implements Serializable {

	/**
	 * Subclasses that add fields declare their own serialVersionUID, so this value covers only the
	 * fields declared here.
	 */
	private static final long serialVersionUID = 6774105877971646681L;

	/**
	 * 任务ID
	 */
	protected long taskId;
	
	/**
	 * 任务处理器类型
	 */
	protected int workerType;
	
	/**
	 * 任务名称
	 */
	protected String taskName;
	
	/**
	 * 任务描述
	 */
	protected String taskDescription;
	
	/**
	 * 任务触发日期时间
	 */
	protected Date currRunTime;
	
	/**
	 * 任务结束日期时间
	 */
	protected Date endTime;
	
	/**
	 * 是否周期性任务
	 */
	protected boolean periodFlag;
	
	
	/**
	 * 任务周期
	 */
	protected int period;
	
	/**
	 * 周期单位
	 */
	protected String periodUnit;
	
	/**
	 * 任务处理主机
	 */
	protected String pcName;
	
	/**
	 * 任务处理组
	 */
	protected int groupId;
		
	/**
	 * 获取任务ID
	 * 
	 * @return taskId : 任务ID
	 */
	public long getTaskId() {
		// Together with the run time of a periodic task, this ID forms the key TaskTrigger uses to
		// tell whether a task is already running.
		return taskId;
	}

	/**
	 * 设置任务ID
	 * 
	 * @param taskId : 任务ID
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * 获取任务处理器类型
	 * 
	 * @return workerType : 任务处理器类型
	 */
	public int getWorkerType() {
		return workerType;
	}

	/**
	 * 设置任务处理器类型,如果不设置，系统将默认采取0值
	 * 
	 * @param workerType : 任务处理器类型
	 */
	public void setWorkerType(int workerType) {
		// An unset worker type stays 0, and that value is passed to the worker factory as it is.
		this.workerType = workerType;
	}

	/**
	 * 获取任务类型名称
	 * 
	 * @return taskName : 任务类型名称
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * 设置任务类型名称
	 * 
	 * @param taskName : 任务类型名称
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * 获取任务描述信息
	 * 
	 * @return taskDescription : 任务描述信息
	 */
	public String getTaskDescription() {
		return taskDescription;
	}

	/**
	 * 设置任务描述信息
	 * 
	 * @param taskDescription : 任务描述信息
	 */
	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	/**
	 * 获取任务触发日期时间
	 * 
	 * @return currRunTime : 任务触发日期时间
	 */
	public Date getCurrRunTime() {
		return currRunTime;
	}

	/**
	 * 设置任务触发日期时间
	 * 
	 * @param currRunTime : 任务触发日期时间
	 */
	public void setCurrRunTime(Date currRunTime) {
		// TaskIndex keeps this same Date object as part of its map key, so it must not be changed
		// while the task is active.
		this.currRunTime = currRunTime;
	}

	/**
	 * 获取任务结束日期时间
	 * 
	 * @return endTime : 任务结束日期时间
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * 设置任务结束时间
	 * 
	 * @param endTime : 任务结束日期时间
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 *  获取任务是否周期
	 * 
	 * @return periodFlag : 任务是否周期
	 */
	public boolean getPeriodFlag() {
		// Only when this is true does TaskIndex include the run time; a non-periodic task is keyed
		// by its ID alone.
		return periodFlag;
	}

	/**
	 * 设置任务是否为周期任务
	 * 
	 * @param periodFlag : 任务是否周期
	 */
	public void setPeriodFlag(boolean periodFlag) {
		this.periodFlag = periodFlag;
	}

	/**
	 * 获取周期大小
	 * 
	 * @return period : 周期大小
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * 设置周期大小
	 * 
	 * @param period : 周期大小
	 */
	public void setPeriod(int period) {
		this.period = period;
	}
	
	

	/**
	 * 获取周期单位
	 * 
	 * @return periodUnit : 周期单位
	 */
	public String getPeriodUnit() {
		return periodUnit;
	}

	/**
	 * 设置周期单位
	 * 
	 * @param periodUnit : 周期单位
	 */
	public void setPeriodUnit(String periodUnit) {
		this.periodUnit = periodUnit;
	}

	/**
	 * 获取任务处理的PC标识
	 * 
	 * @return pcName : 任务处理的PC标识
	 */
	public String getPcName() {
		return pcName;
	}

	/**
	 * 设置任务处理的PC标识
	 * 
	 * @param pcName : 任务处理的PC标识
	 */
	public void setPcName(String pcName) {
		this.pcName = pcName;
	}

	/**
	 * 获取任务处理组ID
	 * 
	 * @return groupId : 任务处理组ID
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * 设置任务处理组ID
	 * 
	 * @param groupId : 任务处理组ID
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	

}
