/*
 * Wraps a ThreadPoolExecutor with a fixed number of threads, core equal to max, so the 60 ms
 * keep-alive never retires threads. One of the createThreadPool overloads must run before exceute
 * or destoryThreadPool. Either an unbounded LinkedBlockingQueue, a bounded LinkedBlockingQueue, or
 * a bounded ArrayBlockingQueue with a caller-supplied rejection handler holds waiting tasks.
 * queueSize records the bound so isTaskFull can report a full queue before a submit would be
 * rejected.
 */
package cn.melmera.framework.validate.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池管理
 */

public class NewThreadPool {
	
    private static Logger log = LoggerFactory.getLogger(NewThreadPool.class);
    
    private BlockingQueue<Runnable> workQueue;
    
    private ExecutorService executor;
 
    /**
     * 任务队列大小，如果为-1，表示任务队列无大小限制
     */
    private long queueSize = -1;
    
    
    public NewThreadPool(){
    }
    
    public void createThreadPool(int size) {
    	 log.debug("创建线程池，线程个数为："+size);
    	 // Leaves queueSize at -1, so isTaskFull always reports false for this pool.
    	 workQueue = new LinkedBlockingQueue<Runnable>();
         executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.MILLISECONDS, workQueue);
    }
    
    /**
     * queueSize 队列大小
     * @param size
     * @param queueSize
     */
    public void createThreadPool(int size,int queueSize) {
    	 log.debug("创建线程池，线程个数为："+size+",任务队列大小为:"+queueSize);
    	 this.queueSize = queueSize;
    	 workQueue = new LinkedBlockingQueue<Runnable>(queueSize);
         // No handler is given, so the executor uses its default policy and execute throws
         // RejectedExecutionException once the bounded queue is full.
         executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.MILLISECONDS, workQueue);
    }
    
    /**
     * 
     * @param size
     * @param queueSize
     * @param handle
     */
    public void createThreadPool(int size,int queueSize, RejectedExecutionHandler handle) {
    	 log.debug("创建线程池，线程个数为："+size+",任务队列大小为:"+queueSize);
    	 this.queueSize = queueSize;
    	 workQueue = new ArrayBlockingQueue<Runnable>(queueSize);
         // The supplied handler decides what happens to tasks offered when the ArrayBlockingQueue
         // is full.
         executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.MILLISECONDS, workQueue, handle);
    }
    
    /**
     * 执行线程
     * @param task
     */
    public void exceute(Runnable task) throws ValidateException{
    	// A null task is reported as a ValidateException instead of the executor's own
    	// NullPointerException.
    	if (null==task){
    		log.error("执行任务错误，任务为null！");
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
				log.error("销毁线程池异常",e);
			}
    		executor.shutdown();
    	}
    }
    
    /**
     * 任务队列是否已满
     * @return
     */
    public boolean isTaskFull(){
    	// Example: a queue bound of 100 with 100 tasks waiting returns true; 99 waiting returns
    	// false.
    	if (queueSize==-1){
    		return false;
    	}else{
    	    if (workQueue.size()>=queueSize){
    		    return true;
    	    }
        }
    	return false;
    }
    
}
