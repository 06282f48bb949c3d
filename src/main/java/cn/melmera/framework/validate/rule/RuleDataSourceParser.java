package cn.melmera.framework.validate.rule;

import cn.melmera.framework.validate.common.ValidateException;

/**
 * 规则数据源解析
 * 
 *
 */
public abstract class RuleDataSourceParser {
	
	/**
	 * 获得数据源的value值，数据源可以是数据库，oracle，xml,文件等多种类型，由子类实现
	 * 
	 * @param el
	 * @return
	 */
	public Object getDataSource(Object el) throws ValidateException {
		// Template step: the object parsed from the rule text is what dataSource() receives.
		return dataSource(praseRule(el));
	}

	/**
	 * 解析规则中的数据源，具体解析规则是根据规则类型进行不同的解析,子类实现解析
	 * 
	 * @param el
	 * @return
	 */
	protected abstract Object praseRule(Object el) throws ValidateException;

	/**
	 * 获取数据源的value值,具体的获取需要根据数据源的类型，是数据库，还是oracle，还是xml或文件等，子类实现
	 * 
	 * @param el
	 *            数据源对应的常规信息，比如数据库连接信息，sql语句等
	 * @return Object
	 */
	protected abstract Object dataSource(Object el) throws ValidateException;

}
