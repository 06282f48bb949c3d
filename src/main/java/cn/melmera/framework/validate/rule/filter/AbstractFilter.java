/*
 * Runs a rule through each registered filter whose isFilter accepts it. filterRule returns true as
 * soon as one of those filters rejects the data, and false when none applies or none rejects.
 */
package cn.melmera.framework.validate.rule.filter;

import cn.melmera.framework.validate.common.ValidateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则过滤接口类
 */
public abstract class AbstractFilter implements Filter {
	private static List<Filter> filters = new ArrayList<Filter>();
	static{
		//时间段处理
		filters.add(new DataTimeFilter());
	}
	
	public static boolean filterRule(String rule, Object obj) throws ValidateException{
		for(Filter filter : filters){
			if(filter.isFilter(rule)){
				if(!filter.filter(rule, obj)){
					return true;
				}
			}
		}
		return false;
	}
}
