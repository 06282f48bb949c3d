package cn.melmera.framework.validate.rule.filter;

import cn.melmera.framework.validate.common.ValidateException;

/**
 * 数据过滤类
 */
public interface Filter {
	/**
	 * 验证规则是否过滤
	 * 
	 * @param rule
	 * @return
	 * @throws ValidateException 
	 */
	boolean isFilter(String rule) throws ValidateException;
	/**
	 * 对数据进行过滤处理
	 * 
	 * @param rule
	 * @param obj
	 * @return
	 * @throws ValidateException 
	 */
	boolean filter(String rule, Object obj) throws ValidateException;
}
