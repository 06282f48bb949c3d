package cn.melmera.framework.validate.datamgr.dao;

import cn.melmera.framework.validate.mode.DBInfo;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.List;
import java.util.Map;

/**
 * Implementations open and close their own connections for each call.
 */
public interface Dao {

	/**
	 * 插入sql
	 * 
	 * @param sql
	 * @throws Exception
	 */
	void save(String sql) throws Exception;

	/**
	 * All statements run as one batch in one transaction. A null or empty list does nothing.
	 */
	void save(List<String> sqls) throws Exception;

	/**
	 * 获取所有校验规则
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<Object> findAllRule() throws Exception;

	/**
	 * 根据字段查询数据库中对应的key数据
	 * 
	 * @param db
	 * @return
	 * @throws Exception
	 */
	public Map<String, List<Object>> findValueByFiled(DBInfo db) throws Exception;

	/**
	 * 查询当前文件明细表
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	ValidateDataPO findFiledInDetalTable(String sql) throws Exception;
}
