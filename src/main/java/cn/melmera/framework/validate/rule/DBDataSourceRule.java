package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.FileEndProcess;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.datamgr.dao.Dao;
import cn.melmera.framework.validate.datamgr.dao.ValidateDao;
import cn.melmera.framework.validate.mode.CustomRuleParam;
import cn.melmera.framework.validate.mode.DBInfo;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.el.RunELAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 数据源规则
 * </p>
 */
public class DBDataSourceRule extends AbstractRule implements FileEndProcess {

	/**
	 * 正则表达式
	 */
	private static final String REGEX = "\\{(.*?)\\}\\s*datasource from\\s*\\{(.*?)\\}";

	/**
	 * Parses the rule into an expression plus column value lists from the database. It merges
	 * those lists into the record's fields and then evaluates the expression.
	 */
	@Override
	protected boolean validate(String rule, ValidateData values)
			throws ValidateException {
		CustomRuleParam param = new DBDataSourceRuleParser(new DBDataSource(
				values)).parse(rule);
		return (Boolean) RunELAdapter.getRunEl().execute(param.getEl(),
				getParam((Map<String, List<Object>>) param.getDataSource(),
						values.getFiledValues()));
	}

	/**
	 * <p>
	 * 数据源数据整合
	 * </p>
	 * 
	 * @param dataSource
	 *            数据源参数
	 * @param values
	 *            参数值
	 * @return 参数值
	 * @throws ValidateException
	 *             核查异常
	 */
	private Map<String, Object> getParam(Map<String, List<Object>> dataSource,
			Map<String, Object> values) throws ValidateException {
		// Writes into the record's own field map, so database columns replace record fields of the
		// same name. A column with no rows becomes "", one row gives its value, and several rows
		// give the list of all their values.
		for (Entry<String, List<Object>> entry : dataSource.entrySet()) {
			List<Object> list = entry.getValue();
			if (list.isEmpty()) {
				values.put(entry.getKey(), "");
			} else if (list.size() > 1) {
				values.put(entry.getKey(), list);
			} else {
				for (Object object : list) {
					values.put(entry.getKey(), object);
				}
			}
		}
		return values;
	}

	@Override
	public boolean isRightRule(String rule) {
		return ValidateDataUtil.matcher(REGEX, rule);
	}

	/**
	 * <p>
	 * 数据源解析
	 * </p>
	 */
	class DBDataSourceRuleParser extends ParseRule {

		public DBDataSourceRuleParser(RuleDataSourceParser dataSourceParser) {
			super(dataSourceParser);
		}

		@Override
		public String getRegex() {
			return DBDataSourceRule.REGEX;
		}

		@Override
		protected Object getDataSourceFiledVaule(Object obj)
				throws ValidateException {
			if (null == obj) {
				throw new ValidateException("从数据源获取到字段不正确");
			}
			return obj;
		}
	}

	/**
	 * <p>
	 * 数据源规则
	 * </p>
	 */
	class DBDataSource extends RuleDBDataSourceParser {

		private ValidateData values;

		public DBDataSource(ValidateData values) {
			this.values = values;
		}

		@Override
		public Object dataSource(Object dbInfo) throws ValidateException {
			// Replaces $city_id with the record's city ID, or -1 when it is absent. A non-integer
			// city ID fails parsing and is rethrown wrapped. The rewritten SQL and parameter are
			// stored back on the DBInfo passed in.
			if (null == dbInfo)
				throw new ValidateException("数据源为空");
			try {
				DBInfo info = (DBInfo) dbInfo;
				String sql = info.getSql();
				if (sql.contains("$city_id")) {
					Object obj = values.getFiledValues().get("city_id");
					int city_id = null == obj ? -1 : Integer.parseInt(String
							.valueOf(obj));
					sql = sql.replace("$city_id", String.valueOf(city_id));
					List<String> params = new ArrayList<String>();
					params.add(String.valueOf(city_id));
					info.setSql(sql);
					info.setParam(params);
				}
				return getData(values, info);
			} catch (Exception e) {
				throw new ValidateException(e.getMessage(), e);
			}
		}

		/**
		 * <p>
		 * 获取数据
		 * </p>
		 * 
		 * @param values
		 *            核查数据实体
		 * @param info
		 *            数据库信息
		 * @return 返回核查用的数据
		 * @throws Exception
		 *             核查异常
		 */
		protected Map<String, List<Object>> getData(ValidateData values,
				DBInfo info) throws Exception {
			// The cache has two levels. The first key is appID:dataType. The second key is the
			// field names, parameters and SQL concatenated, e.g. fields a,b with city 12 and SQL s
			// give "ab12s".
			// The query therefore runs once per distinct key until process clears it.
			String firstKey = DBDataCache.getFirstKey(values);
			String secondKey = DBDataCache.getSecondKey(getParams(info));
			Map<String, List<Object>> value = DBDataCache.getFiledValues(
					firstKey, secondKey);
			// Lookup and insert are separate steps. Two threads may both query, and addCache keeps
			// whichever result was stored first.
			if (null == value) {
				Dao validateDao = new ValidateDao();
				value = validateDao.findValueByFiled(info);
				DBDataCache.addCache(firstKey, secondKey, value);
			}
			return value;
		}

		public List<String> getParams(DBInfo info) {
			List<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(info.getFileds()));
			list.addAll(info.getParam());
			list.add(info.getSql());
			return list;
		}
	}

	/**
	 * <p>
	 * 数据源规则缓存
	 * </p>
	 */
	static class DBDataCache {

		/**
		 * Static, so the cache is shared by every DBDataSourceRule instance.
		 */
		private static Map<String, Map<String, Map<String, List<Object>>>> dataCache = new ConcurrentHashMap<String, Map<String, Map<String, List<Object>>>>();

		public static String getFirstKey(ValidateData values) {
			return values.getAppID() + ":" + values.getDataType();
		}

		public static String getSecondKey(List<String> params) {
			String key = "";
			for (Object object : params) {
				key += object;
			}
			return key;
		}

		public static Map<String, List<Object>> getFiledValues(String firstKey,
				String secondKey) {
			Map<String, Map<String, List<Object>>> map = dataCache
					.get(firstKey);
			if (null == map)
				return null;
			return map.get(secondKey);
		}

		/**
		 * Synchronized so two threads creating the same first-level entry do not replace each
		 * other's inner map. An existing result for the same keys is never overwritten.
		 */
		public static synchronized void addCache(String firstKey,
				String secondKey, Map<String, List<Object>> values) {
			if (dataCache.containsKey(firstKey)) {
				if (dataCache.get(firstKey).containsKey(secondKey)) {
					return;
				}
				Map<String, Map<String, List<Object>>> map = dataCache
						.get(firstKey);
				map.put(secondKey, values);
				dataCache.put(firstKey, map);
			} else {
				// Read without the lock by getFiledValues, so a concurrent map.
				Map<String, Map<String, List<Object>>> map = new ConcurrentHashMap<String, Map<String, List<Object>>>();
				map.put(secondKey, values);
				dataCache.put(firstKey, map);
			}
		}

		/**
		 * Empties the inner map before removing it, so anyone still holding a reference sees no
		 * stale rows.
		 */
		public static void clean(String firstKey) {
			Map<String, Map<String, List<Object>>> map = dataCache.get(firstKey);
			if (null != map) {
				map.clear();
			}
			dataCache.remove(firstKey);
		}
	}

	/**
	 * <p>
	 * 清除缓存数据
	 * </p>
	 * 
	 * @param rule
	 *            核查规则
	 * @param values
	 *            核查数据实体
	 * @throws ValidateException
	 *             核查异常
	 */
	@Override
	public void process(String rule, ValidateData values)
			throws ValidateException {
		// Drops every cached result for this appID:dataType, whatever the rule text.
		DBDataCache.clean(DBDataCache.getFirstKey(values));
	}
}
