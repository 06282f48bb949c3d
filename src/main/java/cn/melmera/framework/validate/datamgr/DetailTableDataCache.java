/*
 * Holds process-wide in-memory counters of total and invalid records per key; every static
 * accessor synchronizes on the class. A key joins app, data type, field, rule and file time with
 * ":&", then ":!@", then province, city, vendor and data time joined with ":&". findAllData splits
 * keys at ":!@" and rebuilds one record for each province/city/vendor/time combination that shares
 * the first half.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 详细表数据缓存
 */
public class DetailTableDataCache {
	
	private static Logger log = LoggerFactory.getLogger(DetailTableDataCache.class);
	
//	内存缓存，存储校验总数和校验错误数
	private static final Map<String,NumInfo> CACHE = new HashMap<>();
	
	/**
	 * Must appear exactly once per key, because findAllData splits on it and reads parts 0 and 1.
	 */
	private static final String SPLIT = ":!@";
	
	private static final String CACHE_SPLIT = ":&";
	
	/**
	 * 内存缓存存储对象
	 */
	class NumInfo{
		/**
		 * Both counters start at 0, and each set method adds one.
		 */
		private int totalNum = 0;
		private int invalidateNum = 0;
		public int getInvalidateNum() {
			return invalidateNum;
		}
		public void setInvalidateNum() {
			this.invalidateNum++;
		}
		public int getTotalNum() {
			return totalNum;
		}
		public void setTotalNum() {
			this.totalNum++;
		}
	}
	
	/**
	 * 内存缓存key值生成
	 * 
	 * @param validateDataPO
	 * @return
	 */
	public static String getKey(ValidateDataPO validateDataPO) {
		// Example: app 1, type 2, field F, rule R, file time T, province 10, city 20, vendor 3,
		// date D gives "1:&2:&F:&R:&T:!@10:&20:&3:&D".
		return validateDataPO.getAppID() + CACHE_SPLIT + validateDataPO.getDataType() + CACHE_SPLIT
				+ validateDataPO.getFiledName() + CACHE_SPLIT + validateDataPO.getRuleID() + CACHE_SPLIT
				+ validateDataPO.getFileTime() + SPLIT + validateDataPO.getProvinceId() + CACHE_SPLIT
				+ validateDataPO.getCityId() + CACHE_SPLIT + validateDataPO.getVendorId() + CACHE_SPLIT
				+ ValidateDataUtil.getDateString(validateDataPO.getDataTime());
	}
	
	/**
	 * 读取用该appId、datatyp、filedName、ruleId、文件时间所对应的所有数据
	 * @param validateDataPO
	 * @return
	 */
	public synchronized static List<ValidateDataPO> findAllData(ValidateDataPO validateDataPO) throws ValidateException{
		List<ValidateDataPO> listData = new ArrayList<ValidateDataPO>();
		try{			
			// Must be built the same way as the part of getKey before SPLIT, or no entry will
			// match.
			String appInfo = validateDataPO.getAppID() + CACHE_SPLIT + validateDataPO.getDataType() + CACHE_SPLIT
					+ validateDataPO.getFiledName() + CACHE_SPLIT + validateDataPO.getRuleID() + CACHE_SPLIT
					+ validateDataPO.getFileTime();
			for (Map.Entry<String, NumInfo> entry : CACHE.entrySet()) {
				String[] keyInfo = entry.getKey().split(SPLIT);
				String dataInfo = keyInfo[0];
				// The second half gives four parts in order: province, city, vendor, date string.
				// The first three must parse as int.
				String[] pInfo = keyInfo[1].split(CACHE_SPLIT);
				// Matching ignores case.
				if (appInfo.equalsIgnoreCase(dataInfo)) {
					// Each match gets its own clone, so the caller's record is left unchanged.
					// Only CloneNotSupportedException is converted to ValidateException.
					ValidateDataPO validateData = validateDataPO.clone();
					validateData.setProvinceId(Integer.parseInt(pInfo[0]));
					validateData.setCityId(Integer.parseInt(pInfo[1]));
					validateData.setVendorId(Integer.parseInt(pInfo[2]));
					validateData.setDataTime(ValidateDataUtil.stringToDate(pInfo[3]));
					listData.add(validateData);
				}
			}
			return listData;
		}catch(CloneNotSupportedException e){
			throw new ValidateException("克隆数据异常",e);
		}
	}
	
	/**
	 * 将校验总数量+1
	 * @param key
	 */
	public synchronized static void setTotalNum(String key) {
		if (CACHE.containsKey(key)) {
			CACHE.get(key).setTotalNum();
		} else {
			// NumInfo is an inner, non-static class, so creating it needs an outer instance.
			NumInfo num = new DetailTableDataCache().new NumInfo();
			num.setTotalNum();
			CACHE.put(key, num);
		}
	}

	/**
	 * 将校验错误数量+1
	 * @param key
	 */
	public synchronized static void setInvalidateNum(String key) {
		if (CACHE.containsKey(key)) {
			CACHE.get(key).setInvalidateNum();
		} else {
			// A key first seen here starts with total 0 and invalid 1.
			NumInfo num = new DetailTableDataCache().new NumInfo();
			num.setInvalidateNum();
			CACHE.put(key, num);
		}
	}
	
	/**
	 * 清除缓存数据
	 * @param key
	 */
	public synchronized static void clean(String key) {
		CACHE.remove(key);
	}

	/**
	 * 获取该key值对应的校验总数量
	 * @param key
	 * @return
	 */
	public synchronized static int getTotalNum(String key) {
		// A key with no entry reads as 0 rather than failing.
		if (null == CACHE.get(key)) {
			return 0;
		}
		return CACHE.get(key).getTotalNum();
	}

	/**
	 * 获取该key值对应的校验错误总数量
	 * @param key
	 * @return
	 */
	public synchronized static int getInvalidateNum(String key) {
		if (null == CACHE.get(key)) {
			return 0;
		}
		return CACHE.get(key).getInvalidateNum();
	}

}
