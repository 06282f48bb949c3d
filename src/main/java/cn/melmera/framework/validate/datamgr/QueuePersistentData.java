package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Memory store capped at ValidateConfig.getDataQueueMaxSize(). The queue is static, so all
 * instances share it.
 */
public class QueuePersistentData implements PersistentData {
	private static Logger log = LoggerFactory.getLogger(QueuePersistentData.class);
	private static DataQueue<ValidateDataPO> queue = new DataQueue<ValidateDataPO>(ValidateConfig.getDataQueueMaxSize());
	@Override
	public boolean put(ValidateDataPO validateData) throws ValidateException {
		// Returning false when full makes PersistentDataAdapter write the record to file instead.
		// add checks the cap again under the queue's lock and refuses with -1.
		if(queue.size() < ValidateConfig.getDataQueueMaxSize()){
			return queue.add(validateData) != -1;
		}
		return false;
	}

	@Override
	public ValidateDataPO get() throws ValidateException {
		return queue.poll();
	}
	
	/**
	 * 判断缓存中是否有未处理数据
	 * @return isEmpty 是否为空，true为空，否反
	 * @throws ValidateException 
	 */
	public boolean isEmpty() throws ValidateException{
		return queue.isEmpty();
	}

}
