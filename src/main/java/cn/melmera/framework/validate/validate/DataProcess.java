/*
 * A base loop for a consumer thread that takes items from a DataQueue through subclass hooks and
 * gives each to a fresh DataProcessHandle. run sleeps sleepTime milliseconds while the queue is
 * null or isSleep is true, and otherwise calls exceute. Any exception is logged and the loop goes
 * on without end. exceute runs the handle inline when no NewThreadPool was given, and otherwise
 * passes it to the pool.
 */
package cn.melmera.framework.validate.validate;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.NewThreadPool;
import cn.melmera.framework.validate.common.ValidateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据流程
 * 
 */
public abstract class DataProcess implements Runnable {
	private static Logger log = LoggerFactory.getLogger(DataProcess.class);
	/**
	 * Null after the one-argument constructor, so handles then run on the loop's own thread.
	 */
	private NewThreadPool threadPool;
	private final DataQueue<?> queue;
	/**
	 * 默认100毫秒
	 */
	private int sleepTime = 100;

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public DataProcess(DataQueue<?> queue) {
		this.queue = queue;
	}

	public DataProcess(DataQueue<?> queue, NewThreadPool threadPool) {
		super();
		this.queue = queue;
		this.threadPool = threadPool;
	}

	@Override
	public void run() {
		while (true) {
			try {
				if ((null == queue) || isSleep(queue)){
					Thread.sleep(sleepTime);
					continue;
				}
				exceute();
			} catch (Exception e) {
				log.error("数据处理线程线程异常！", e);
			}
		}
	}

	protected void exceute() throws ValidateException {
		DataProcessHandle handle = createHandle();
		// getData may return null and the handle receives it unchanged, so handles must cope with
		// null.
		handle.setData(getData(this.queue));
		if (null == threadPool) {
			handle.run();
			return ;
		}
		threadPool.exceute(handle);
	}

	protected abstract boolean isSleep(DataQueue<?> queue) throws ValidateException;

	protected abstract Object getData(DataQueue<?> queue) throws ValidateException;

	protected abstract DataProcessHandle createHandle();

}
