package cn.melmera.framework.validate.rule.filter;

import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.rule.el.DateFilterEl;

import java.util.Map;

/**
 * 时间段处理
 */
public class DataTimeFilter extends AbstractFilter{

	private static final String REGEX = "compareTime";
	
	@Override
	public boolean isFilter(String rule) throws ValidateException {
		if(null == rule){
			return false;
		}
		return rule.contains(REGEX);
	}

	@Override
	public boolean filter(String rule, Object obj) throws ValidateException {
		String dataTimeEl = getDataTimeEl(rule);
		String[] dataInfos = dataTimeEl.split(",");
		//需要过滤的字段名
		String filedName = dataInfos[2];
		//字段值
		String value = null;
		// A non-Map obj leaves value null, so the check passes.
		if(obj instanceof Map){
			@SuppressWarnings("rawtypes")
			Map map = (Map)obj;
			// The field value is cast to String. Any other type throws ClassCastException.
			value = (String)map.get(filedName);
		}
		if(null == value){
			//为空过滤条件时，通过校验
			return true;
		}
		// The start is part 0 from its "[" on, and the end is part 1. The type is part 3 with
		// its first character and last two characters dropped.
		return DateFilterEl.compareTime(dataInfos[0].substring(dataInfos[0].indexOf("[")) + "," + dataInfos[1], value, dataInfos[3].substring(1, dataInfos[3].length()-2));
	}

	
	
	/**
	 * 获取时间段计算公式
	 * 
	 * @param rule
	 * @return
	 */
	private String getDataTimeEl(String rule){
		return ValidateDataUtil.getDataTimeEl(rule);
	}
	
}
