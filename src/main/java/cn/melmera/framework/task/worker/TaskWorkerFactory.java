package cn.melmera.framework.task.worker;

/**
 * 作业执行者工厂
 * 可以根据任务类型的不同，创建不同类型的TaskWorker
 * 
 * 
 */
public interface TaskWorkerFactory {

    /**
     * 获取一个TaskWorker
     * @return 任务执行者
     */
    TaskWorker getTaskWorker(int taskType);

}
