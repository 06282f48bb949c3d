/*
 * Turns a batch of validation items into SQL insert statements grouped into lists. Each item's
 * print type picks a temp-table insert, a result-table insert, both or none, and these all go into
 * one shared list. When an item is marked as the end, its cached detail rows plus a file
 * statistics insert form a separate list, and its cache entry is cleared.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.PrintDBType;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <Strong>功能描述：用于生成明细表</Strong><br/>
 */
public class TotalDataSqlGenerate extends AbstractGenerateSql {

	private static Logger log = LoggerFactory.getLogger(TotalDataSqlGenerate.class);

	@Override
	public List<List<String>> gererateSql(List<ValidateDataPO> validateDataPOs) throws ValidateException {
		List<String> sqls = new ArrayList<String>();
		List<List<String>> listSqls = new ArrayList<List<String>>();
		List<String> updatesqls = new ArrayList<String>();
		for (ValidateDataPO validateDataPO : validateDataPOs) {
			try {

				// RESULT_TABLE and RS_DETATL_TALBE both yield only the result-table insert, and
				// ALL_TALBE adds the temp insert before the result insert. Any other print type
				// adds nothing here but still reaches the end check below.
				if (validateDataPO.getPrintType() == PrintDBType.RESULT_TABLE.getValue()) {
					sqls.add(generateRsTableInsertSql(validateDataPO));
				} else if (validateDataPO.getPrintType() == PrintDBType.TEMP_TALBE.getValue()) {
					sqls.add(generateTempTableinsertSql(validateDataPO));
				} else if (validateDataPO.getPrintType() == PrintDBType.RS_DETATL_TALBE.getValue()) {
					sqls.add(generateRsTableInsertSql(validateDataPO));
				} else if (validateDataPO.getPrintType() == PrintDBType.ALL_TALBE.getValue()) {
					sqls.add(generateTempTableinsertSql(validateDataPO));
					sqls.add(generateRsTableInsertSql(validateDataPO));
				}
				generateupdateDetailTableSql(validateDataPO, listSqls);
			} catch (Exception e) {
				// Any failure, including a ValidateException, is wrapped again and stops the loop,
				// so the lists built so far are dropped; cache entries already cleaned for earlier
				// end items stay cleaned.
				throw new ValidateException(e);
			}
		}
		// The shared lists are appended only after the loop, so for end items E1 then E2 the
		// result is [E1 details, E2 details, inserts, updatesqls].
		listSqls.add(sqls);
		listSqls.add(updatesqls);
		return listSqls;

	}

	/**
	 * 
	 * 功能描述:生成插入汇总数据到优化运维系统数据库明细 <br/>
	 * 
	 * @param validateDataPO
	 * @throws Exception
	 */
	private void generateupdateDetailTableSql(ValidateDataPO validateDataPO, List<List<String>> listSqls) throws Exception {
		// Detail rows are written only once an item is marked as the end. Reading the cache has to
		// come before cleanCache, because clearing first would leave nothing to read.
		if (validateDataPO.isEnd()) {
			List<String> listSql = getDetailTableInsertSql(validateDataPO);
			// The file statistics insert goes last in the same list, after every detail row of
			// this item.
			listSql.add(generateFileStatTableinsertSql(validateDataPO));
			listSqls.add(listSql);
			cleanCache(validateDataPO);
		}
	}

	/**
	 * 
	 * 功能描述: 获取核查明细表所有的数据<br/>
	 * 
	 * @param validateDataPO
	 * @return
	 * @throws ValidateException
	 */
	private List<String> getDetailTableInsertSql(ValidateDataPO validateDataPO) throws ValidateException {
		List<String> sqls = new ArrayList<String>();
		List<ValidateDataPO> list = DetailTableDataCache.findAllData(validateDataPO);
		for (ValidateDataPO detailPO : list) {
			String key = DetailTableDataCache.getKey(detailPO);
			// Counters are read by each cached row's own key and written onto the cached object
			// itself before its insert is built.
			detailPO.setTotalNum(DetailTableDataCache.getTotalNum(key));
			detailPO.setInvalidateNum(DetailTableDataCache.getInvalidateNum(key));
			sqls.add(generateDetailTableInsertSql(detailPO));
		}
		return sqls;

	}

	/**
	 * 
	 * 功能描述:清除内存 <br/>
	 * 
	 * @param validateDataPO
	 */
	private void cleanCache(ValidateDataPO validateDataPO) {
		DetailTableDataCache.clean(DetailTableDataCache.getKey(validateDataPO));
	}
}
