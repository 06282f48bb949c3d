/*
 * Fixed-size thread pool from Executors.newFixedThreadPool, with null-task checks and a shutdown
 * helper. Error logging goes through a ValidateLog, so repeated errors are printed at most once
 * per 3 seconds while exceptions are still thrown every time.
 */
package cn.melmera.framework.validate.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池管理
 *
 */

public class ThreadPool {
	
    private static Logger log = LoggerFactory.getLogger(ThreadPool.class);
    
    private final ValidateLog validateLog = new ValidateLog();
    
    private ExecutorService executor;
 
    
    
    public ThreadPool(){
    }
    
    /**
     * Must run before exceute, which dereferences the executor.
     */
    public void createThreadPool(int size) {
    	 log.debug("创建线程池，线程个数为："+size);
    	 executor = Executors.newFixedThreadPool(size);
    }
    
    
    
    /**
     * 执行线程
     * @param task
     */
    public void exceute(Runnable task) throws ValidateException{
    	if (null==task){
    		// A null task always throws; only the log line is throttled.
    		if (validateLog.isPrint()){
    		    log.error("执行任务错误，任务为null！");
    	    }
    		throw new ValidateException("执行任务错误，任务为null！");
    	}
    	executor.execute(task);
    }
    
    /**
     * 销毁线程池
     */
    public void destoryThreadPool(long time){
    	if (null!=executor && !executor.isShutdown()){
    		try {
				executor.awaitTermination(time, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				if (validateLog.isPrint()){
				    log.error("销毁线程池异常",e);
			    }
			}
    		executor.shutdown();
    	}
    }
}
