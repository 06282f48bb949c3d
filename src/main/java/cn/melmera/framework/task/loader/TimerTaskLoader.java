package cn.melmera.framework.task.loader;

import cn.melmera.framework.task.Task;

import java.util.Date;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务加载器
 * 
 * 
 */
public class TimerTaskLoader<T extends Task> extends Thread {

    /**
     * Timer定时器
     */
    private Timer timer = new Timer();

    /**
     * 执行任务的频率（秒）
     */
    private int period;

    private TaskLoader<T> taskLoader;

    public TimerTaskLoader(int period, TaskLoader<T> taskLoader) {
        super("【定时任务加载器】");
        this.period = period;
        this.taskLoader = taskLoader;
    }
    private static final Logger LOGGER = LoggerFactory.getLogger(TimerTaskLoader.class);
    @Override
    public void run() {
        LOGGER.debug("启动，扫描频率={}分钟", period / 60);
        // The first run starts immediately, then runs repeat with fixed delay. The long 1000L keeps
        // seconds times 1000 from overflowing int. The log shows whole minutes, e.g. 90 seconds as
        // 1.
        timer.schedule(taskLoader, new Date(), period * 1000L);
    }


}
