/*
 * Thread-safe FIFO buffer with an optional size limit. Adds are all-or-nothing: a batch that would
 * push the size past the limit is rejected whole with -1 and nothing is added. A limit of
 * UNLIMITED (-1) turns off the check.
 */
package cn.melmera.framework.validate.common;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据队列
 */
public class DataQueue<T>{
	
	private static Logger log = LoggerFactory.getLogger(DataQueue.class);

	/**
	 * 无限队列
	 */
	public static final int UNLIMITED = -1;
	
	private final LinkedList<T> queue = new LinkedList<T>();
	
	/**
	 * 队列最大值
	 */
	private int queueMaxValue = 0;
    /**
     * A maxSize of 0 makes every add fail, since any add pushes the size above 0.
     */
    public DataQueue(int maxSize){
	    queueMaxValue = maxSize;
	} 
    
	/**
	 * 添加一条数据
	 * @param data
	 */
	public synchronized int add(T data){
		if(isQueueFull(1)){
			log.debug("数据队列已满！队列条数为："+this.queue.size()+";其它数据会缓存到磁盘");
			return -1;
		}
		queue.add(data);
		return 0;
	}
	
	/**
	 * 添加多条数据
	 * @param datas
	 */
	public synchronized int add(List<T> datas){
		// Example: limit 10, 8 queued, a batch of 3 gives 11 > 10, so none of the 3 are added.
		if(isQueueFull(datas.size())){
			log.debug("数据队列已满！队列条数为："+this.queue.size()+";其它数据会缓存到磁盘");
			return -1;
		}
		queue.addAll(datas);
		return 0;
	}
	
	/**
	 * 获取一条数
	 * @return
	 */
	public synchronized T poll(){
		// Returns null when the queue is empty instead of blocking.
		return queue.poll();
	}
	
	/**
	 * 队列已满
	 * @param addSize 即将要添加的条数
	 * @return
	 */
	public boolean isQueueFull(int addSize){
		if(UNLIMITED == queueMaxValue){
			return false;
		}else{
			int queueSize = this.queue.size()+addSize;
			if(queueSize > queueMaxValue){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取队列大小
	 * @return
	 */
	public synchronized int size(){
		return this.queue.size();
	}
	/**
	 * 队列是否为空
	 * @return
	 */
	public synchronized boolean isEmpty(){
		return queue.isEmpty();
	}
}
