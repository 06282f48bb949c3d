package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.datamgr.dao.Dao;
import cn.melmera.framework.validate.datamgr.dao.ValidateDao;
import cn.melmera.framework.validate.mode.RulePO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 规则管理器，用于从数据库加载校验规则
 * 
 *
 */
public class RuleManager {
	private static Dao validateDao = new ValidateDao();

	private static Logger log = LoggerFactory.getLogger(RuleManager.class);

	private static EscapeChars escapeChars = new SimpleEscapeChars();

	/**
	 * 获取缓存中所有规则
	 * 
	 * @return
	 */
	public static Map<String, List<RulePO>> getAllRule() {
		// This returns the current cache map, not a copy; a reload replaces it with a new one.
		return Cache.cache;
	}

	/**
	 * 根据规则key获得具体的规则
	 * 
	 * @return List<RulePO>
	 * @throws ValidateException
	 */
	public static List<RulePO> getRuleByKey(int appID, int dataType,
			String filedName) throws ValidateException {
		if (null == filedName)
			throw new ValidateException("获取规则key异常，字段名为null");
		// Lookup goes from most to least specific: exact key, then any data type (-1), then any
		// app (-1), then both -1. The last result can be null.
		List<RulePO> rule = Cache.cache.get(ValidateDataUtil.getRuleKey(appID,
				dataType, filedName));
		if (null != rule && !rule.isEmpty())
			return rule;
		rule = Cache.cache.get(ValidateDataUtil.getRuleKey(appID, -1, filedName));
		if (null != rule && !rule.isEmpty())
			return rule;
		rule = Cache.cache.get(ValidateDataUtil.getRuleKey(-1, dataType, filedName));
		if (null != rule && !rule.isEmpty())
			return rule;
		rule = Cache.cache.get(ValidateDataUtil.getRuleKey(-1, -1, filedName));
		return rule;
	}

	/**
	 * 获得校验多字段的自定义规则
	 * 
	 * @param appID
	 * @param dataType
	 * @param filedValues
	 * @return
	 */
	public static List<RulePO> getMutilFiledRule(int appID, int dataType,
			Map<String, Object> filedValues) {
		List<RulePO> list = new ArrayList<RulePO>();
		for (Map.Entry<String, List<RulePO>> entry : Cache.cache.entrySet()) {
			// Only multi-field keys contain commas. Keys are parsed as appID_dataType_fields; the
			// fields keep any '_' of their own.
			if (!entry.getKey().contains(","))
				continue;
			String[] keyInfos = entry.getKey().split("_", 3);
			if (Integer.parseInt(keyInfos[0]) != appID
					|| Integer.parseInt(keyInfos[1]) != dataType)
				continue;
			// Every listed field must be present, e.g. key "1_2_a,b" applies when filedValues
			// holds both a and b.
			String[] fileds = keyInfos[2].split(",");
			boolean isRule = true;
			for (String filed : fileds) {
				if (!filedValues.containsKey(filed))
					isRule = false;
			}
			if (isRule)
				list.addAll(entry.getValue());
		}
		return list;
	}

	public static void reload() throws ValidateException {
		load();
	}

	/**
	 * 从数据库中装载规则
	 * 
	 * @throws ValidateException
	 */
	public static void load() throws ValidateException {
		try {
			// The rules are loaded into a new map that replaces the cache only when complete, so a
			// failed load keeps the old rules and readers never see a partly filled cache.
			List<Object> listRule = validateDao.findAllRule();
			Map<String, List<RulePO>> rules = new ConcurrentHashMap<String, List<RulePO>>();
			for (Object obj : listRule) {
				RulePO rulePO = (RulePO) obj;
				// The rule type is detected from the unescaped text, before escapeEL rewrites its
				// operators.
				rulePO.setRuleType(AbstractRule
						.getRuleType(rulePO.getRule()));
				rulePO.setRule(escapeChars.escapeEL(rulePO.getRule()));
				rulePO.setFiledName(escapeChars.escapeEL(rulePO.getFiledName()));
				addRuleToCache(rules, rulePO);
			}
			Cache.cache = rules;
		} catch (Exception e) {
			throw new ValidateException("从数据库装载规则表发生异常！", e);
		}

	}

	/**
	 * 将规则保存到缓存中
	 * 
	 * @param rulePO
	 */
	private static void addRuleToCache(Map<String, List<RulePO>> rules, RulePO rulePO) {
		log.debug("从数据库装载规则，规则是:" + rulePO);
		// The key uses the escaped, trimmed field name, so lookups must escape field names the
		// same way.
		String key = ValidateDataUtil.getRuleKey(rulePO.getAppID(),
				rulePO.getDataType(), rulePO.getFiledName().trim());
		if (!rules.containsKey(key)) {
			addNewRule(rules, key, rulePO);
		} else {
			addOldRule(rules, key, rulePO);
		}
	}

	/**
	 * 缓存一条新的规则
	 * 
	 * @param key
	 *            ，规则缓存的key，<appid_datatypeid_filedname>
	 * @param rulePO
	 *            ，具体的规则对象
	 */
	private static void addNewRule(Map<String, List<RulePO>> rules, String key, RulePO rulePO) {
		log.debug("缓存规则，规则ID是：" + key + ",规则是：" + rulePO);
		List<RulePO> list = new ArrayList<RulePO>();
		list.add(rulePO);
		rules.put(key, list);
	}

	/**
	 * 为当前字段和数据类型缓存多条规则
	 * 
	 * @param key
	 *            ，规则缓存的key，<appid_datatypeid_filedname>
	 * @param rulePO
	 *            ，具体某条规则对象
	 */
	private static void addOldRule(Map<String, List<RulePO>> rules, String key, RulePO rulePO) {
		List<RulePO> list = rules.get(key);
		if (!isExistRule(list, rulePO)) {
			list.add(rulePO);
			rules.put(key, list);
		}
	}

	/**
	 * 判断这条规则是否已经存在于缓存中了
	 * 
	 * @param list
	 *            ，已经存在的具体规则对象集合
	 * @param rulePO
	 *            ，待缓存的规则对象
	 * @return
	 */
	private static boolean isExistRule(List<RulePO> list, RulePO rulePO) {
		for (RulePO existing : list) {
			// Entries under one key are de-duplicated by rule ID. The first loaded rule with an ID
			// wins.
			if (existing.getRuleID() == rulePO.getRuleID())
				return true;
		}
		return false;
	}

	/**
	 * 根据规则类型获得具体的规则校验方法
	 * 
	 * @param rulePO
	 *            ，规则参数对象
	 * @return 具体的校验方法
	 * @throws ValidateException
	 */
	public static Rule getRuleHandle(RulePO rulePO) throws ValidateException {
		return AbstractRule.createRule(rulePO.getRuleType());
	}

	/**
	 * 规则缓存
	 * 
	 * 
	 */
	static class Cache {
		// 规则数据缓存 线程安全map，装载完成后整体替换
		static volatile Map<String, List<RulePO>> cache = new ConcurrentHashMap<String, List<RulePO>>();
	}

}
