/*
 * Resolves a database-backed rule source. praseRule turns a non-empty string into a DBInfo holding
 * connection details, an SQL statement and field names. dataSource passes that DBInfo to a new
 * ValidateDao and returns its findValueByFiled result, rethrowing any failure as
 * ValidateException.
 */
package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.datamgr.dao.Dao;
import cn.melmera.framework.validate.datamgr.dao.ValidateDao;
import cn.melmera.framework.validate.mode.DBInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库类型规则解析类
 * 
 */
public class RuleDBDataSourceParser extends RuleDataSourceParser {

	private static Logger log = LoggerFactory
			.getLogger(RuleDBDataSourceParser.class);

	@Override
	public Object praseRule(Object el) throws ValidateException {
		// The argument is cast to String, so any other type fails with ClassCastException rather
		// than ValidateException.
		if (null == el || "".equalsIgnoreCase((String) el))
			throw new ValidateException("配置的规则不能为空或者null");
		return praseDBInfo((String) el);
	}

	@Override
	public Object dataSource(Object dbInfo) throws ValidateException {
		if (null == dbInfo)
			throw new ValidateException("数据源为空");
		Dao validateDao = new ValidateDao();
		try {
			return validateDao.findValueByFiled(((DBInfo) dbInfo));
		} catch (Exception e) {
			throw new ValidateException(e.getMessage(), e);
		}
	}

	/**
	 * 获得当前规则中数据源的表和字段信息
	 * 
	 * @param dbInfo
	 *            ，规则中的数据源部分
	 * @return DBInfo
	 * @throws ValidateException
	 */
	private DBInfo praseDBInfo(String dbInfo) throws ValidateException {
		// Wrapping in braces lets the regex end on ')}', so the field list runs to the last ')'.
		// For example, 'db=(dburl='u' dbuser='n' dbpassword='p' sql=(select a from
		// t)),filed=(a,b)' yields the db part up to 'from t)' and the fields 'a,b'.
		dbInfo = "{" + dbInfo + "}";
		String regex = "\\{db=\\((.*?)\\),filed=\\((.*?)\\)\\}";
		List<String> params = ValidateDataUtil.praseRegex(dbInfo, regex);
		if (params.size() < 2) {
			log.error("规则配置有误，请检查！");
			throw new ValidateException("规则配置有误，请检查！");
		}
		DBInfo info = getDbInfo(params.get(0));
		String filed = params.get(1).replaceAll("\\(", "(")
				.replaceAll("\\)", ")");
		// Fields are split on commas without trimming, so 'a, b' gives 'a' and ' b'.
		String[] fileds = filed.split(",");
		info.setFileds(fileds);
		return info;
	}

	/**
	 * 获得当前数据源中的数据库的连接信息和查询语句信息
	 * 
	 * @param dbInfo
	 *            ，规则的数据源部分的数据库表和字段信息
	 * @return DBInfo
	 * @throws ValidateException
	 */
	private DBInfo getDbInfo(String dbInfo) throws ValidateException {
		// The four keys must appear in this order. The SQL capture ends at the first ')' after
		// 'sql=(', so 'sql=(select a from t)' gives 'select a from t'.
		String regex = "dburl='(.*?)'.*?dbuser='(.*?)'.*?dbpassword='(.*?)'.*?sql=\\((.*?)\\)";
		List<String> params = ValidateDataUtil.praseRegex(dbInfo, regex);
		if (params.size() < 4) {
			log.error("规则配置有误，请检查！");
			throw new ValidateException("规则配置有误，请检查！");
		}
		return new DBInfo(params);
	}
}
