/*
 * Supplies each timer run with its batch by delegating the load to the DAO passed in the public
 * constructor.
 */
package cn.melmera.framework.task.loader;

import cn.melmera.framework.task.Task;
import cn.melmera.framework.task.TaskQueue;
import cn.melmera.framework.task.dao.TaskDAO;

import java.util.List;

/**
 * 数据库任务加载器
 * 
 */
public class DatabaseTaskLoader<T extends Task> extends TaskLoader<T> {

    private TaskDAO<T> taskDAO;
    
    private DatabaseTaskLoader(TaskQueue<T> queue) {
        super(queue);
    }

    public DatabaseTaskLoader(TaskQueue<T> queue, TaskDAO<T> taskDAO) {
        this(queue);
        this.taskDAO = taskDAO;
    }

    @Override
    protected List<T> loadTasks() {
        // A null or empty list from the DAO makes the base run return without enqueuing anything.
        return taskDAO.loadTasks();
    }

}
