/*
 * Combines an in-memory queue store and a file store behind PersistentData as one shared instance.
 * put tries the queue first and writes to file only when the queue refuses. get drains the queue
 * before the file-backed line queue. isEmpty is true only when both stores report empty.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

public class PersistentDataAdapter implements PersistentData {
	private final PersistentData filePersistentData;
	private final PersistentData queuePersistentData;
	/**
	 * Created during class initialisation, which also builds a FilePersistentData and so starts
	 * its background threads.
	 */
	private final static PersistentData PERSISTENTDATA = new PersistentDataAdapter();
	
	private PersistentDataAdapter(){
		this.filePersistentData = new FilePersistentData();
		this.queuePersistentData = new QueuePersistentData();
	}

	public static PersistentData newPersistentData(){
		return PERSISTENTDATA;
	}
	
	@Override
	public boolean put(ValidateDataPO validateDataPO) throws ValidateException {
		if(!queuePersistentData.put(validateDataPO)){
			return filePersistentData.put(validateDataPO);
		}
		return true;
	}

	@Override
	public ValidateDataPO get() throws ValidateException {
		ValidateDataPO validateDataPO = queuePersistentData.get();
		if(null == validateDataPO){
			validateDataPO = filePersistentData.get();
		}
		return validateDataPO;
	}
	
	@Override
	public boolean isEmpty() throws ValidateException {
		boolean rs=queuePersistentData.isEmpty();
		if(rs){
			return filePersistentData.isEmpty();
		}
		return rs;
	}

}
