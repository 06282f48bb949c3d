/*
 * Receives validation results, counts them per detail key in DetailTableDataCache, and queues the
 * ones to be written. A consumer polls the queue and persists batches through the SQL generator
 * and the Dao. The queue is static, so every instance shares it. The generator belongs to each
 * instance and can be swapped through setGenerateSql; it defaults to TotalDataSqlGenerate.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.PrintDBType;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.datamgr.dao.Dao;
import cn.melmera.framework.validate.datamgr.dao.ValidateDao;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataManagerServiceImpl implements DataManagerService {
	
	private static Logger log = LoggerFactory.getLogger(DataManagerServiceImpl.class);

	private final Dao validateDao = new ValidateDao();

	private AbstractGenerateSql generateSql = new TotalDataSqlGenerate();
	
	public void setGenerateSql(AbstractGenerateSql generateSql) {
		this.generateSql = generateSql;
	}
	
	/**
	 * Unbounded and static, so results saved through any instance are drained by any instance.
	 */
	private static DataQueue<ValidateDataPO> queue = new DataQueue<>(DataQueue.UNLIMITED);
	
	/**
	 * 保存校验结果数据至队列
	 * @param validateDataPO
	 * @throws ValidateException
	 */
	public void saveQueue(ValidateDataPO validateDataPO) throws ValidateException {
//		文件结束和临时表都不做缓存，直接写入队列中
		if (validateDataPO.isEnd() || validateDataPO.getPrintType() == PrintDBType.TEMP_TALBE.getValue()) {
			// End markers and temp-table records skip the counters entirely.
			queue.add(validateDataPO);
			return;
		}
		
		String key = DetailTableDataCache.getKey(validateDataPO);
		// Each remaining record raises the key's total. Only records whose isValidate() is true
		// also raise the invalid count and get queued. For example, three records with one such
		// record give total 3, invalid 1, and one record queued.
		DetailTableDataCache.setTotalNum(key);
		if (!validateDataPO.isValidate()) {
			return;
		}
		DetailTableDataCache.setInvalidateNum(key);
		queue.add(validateDataPO);
	}
	
	/**
	 * 从队列中读取数据
	 * @return
	 * @throws ValidateException
	 */
	public ValidateDataPO getValidateDataFromQueue() throws ValidateException{
		return queue.poll();
	}
	
	/**
	 * 判断队列是否为空
	 * @return
	 * @throws ValidateException
	 */
	public boolean isQueueEmpty() throws ValidateException{
		return queue.isEmpty();
	}
	
	/**
	 * 保存校验结果数据至数据库
	 * @param validateDataPOs
	 * @throws ValidateException
	 */
	public void saveDB(List<ValidateDataPO> validateDataPOs) throws ValidateException {
		try {
			// Each inner list from the generator is saved by its own Dao call. Any failure is
			// rethrown as ValidateException.
			for (List<String> sqls : this.gererateSql(validateDataPOs)) {
				validateDao.save(sqls);
			}
		} catch (Exception e) {
			throw new ValidateException(e);
		}
	}
	
	/**
	 * 执行SQL
	 * @param sqls
	 * @throws ValidateException
	 */
	public void saveDBBySqls(List<String> sqls) throws ValidateException {
		try {
			validateDao.save(sqls);
		} catch (Exception e) {
			// Logs the full statement list before rethrowing, so the failing batch can be found.
			log.error("执行sql错误，sql为：" + sqls.toString());
			throw new ValidateException(e);
		}
	}
	
	/**
	 * sql生成
	 * 
	 * @param validateDataPOs
	 * @return
	 * @throws ValidateException
	 */
	public List<List<String>> gererateSql(List<ValidateDataPO> validateDataPOs) throws ValidateException {
		try {
			return this.generateSql.gererateSql(validateDataPOs);
		} catch (Exception e) {
			throw new ValidateException(e);
		}
	}

}
