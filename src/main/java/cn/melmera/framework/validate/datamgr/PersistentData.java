package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

/**
 * Contract for the validation record store, implemented in memory, on file, and by an adapter over
 * both.
 */
public interface PersistentData {
	/**
	 * 存入数据
	 * @param validateData
	 * @return isOk
	 * @throws ValidateException 
	 */
	public boolean put(ValidateDataPO validateData) throws ValidateException;
	
	/**
	 * 获取数据
	 * @return
	 * @throws ValidateException 
	 */
	public ValidateDataPO get() throws ValidateException;
	
	/**
	 * 判断缓存中是否有未处理数据
	 * @return isEmpty 是否为空，true为空，否反
	 * @throws ValidateException 
	 */
	public boolean isEmpty() throws ValidateException;

}
