package cn.melmera.framework.task.worker;

import cn.melmera.framework.task.Task;
import cn.melmera.framework.task.TaskFuture;

import java.util.concurrent.Callable;

/**
 *任务执行者
 * 
 */
public interface TaskWorker extends Callable<TaskFuture> {

    /**
     * 设置要执行的任务，提交执行前调用
     */
    void setTask(Task task);

    /**
     * 执行任务前的准备工作
     */
    void beforeWork();

    /**
     * 执行任务
     * 
     * @return 任务执行结果
     * @throws Exception
     */
    TaskFuture work() throws Exception;

    /**
     * 执行任务后的收尾工作
     */
    void afterWork();

}
