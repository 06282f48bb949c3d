/*
 * Contract for buffering validation results in a queue, draining that queue, and writing batches
 * to the database either from generated SQL or from ready-made statements.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.List;

public interface DataManagerService {

	public void saveQueue(ValidateDataPO validateDataPO)throws ValidateException;
	
	public void saveDB(List<ValidateDataPO> validateDataPOs)throws ValidateException;
	
	public void saveDBBySqls(List<String> sqls)throws ValidateException;
	
	public ValidateDataPO getValidateDataFromQueue()throws ValidateException;
	
	public boolean isQueueEmpty() throws ValidateException;
	
	/**
	 * The outer list groups statements, and each group is saved by one Dao call.
	 */
	public List<List<String>> gererateSql(List<ValidateDataPO> validateDataPOs)throws ValidateException;
	
}
