/*
 * Single shared runner that chooses an expression runner for each call and delegates to it.
 * ValidateData input is run on its field values, and data type 202 forces RunApacheEl. Otherwise a
 * rule that contains a registered custom function name goes to RunCustomEl, and any other rule
 * goes to RunMvel. Every failure is logged with the rule text and rethrown as ValidateException.
 */
package cn.melmera.framework.validate.rule.el;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 运行公式治理类
 */
public class RunELAdapter implements RunEL {
	private static Logger log = LoggerFactory.getLogger(RunELAdapter.class);
	private static final RunEL RUNEL = new RunELAdapter();
	
	private RunELAdapter(){}
	public static RunEL getRunEl(){
		return RUNEL;
	}
	
	@Override
	public Object execute(String el, Object obj) throws ValidateException{
		try {
			if(obj instanceof ValidateData){
				ValidateData data = (ValidateData)obj;
				return selectRunEL(el, data).execute(el, data.getFiledValues());
			}else{
				return selectRunEL(el).execute(el, obj);
			}
		} catch (Exception e) {
			log.error("\u6267\u884c\u8868\u8fbe\u5f0f\u5931\u8d25\uff0c\u8868\u8fbe\u5f0f\u4e3a:"+el+"\u539f\u56e0\u4e3a:");
			throw new ValidateException("\u6267\u884c\u8868\u8fbe\u5f0f\u5931\u8d25\uff0c\u539f\u56e0\u4e3a:", e);
		}
	}
	
	private RunEL selectRunEL(String el, ValidateData data){
		//数据类型202使用Apache EL处理
		if(data.getDataType() == 202){
			return new RunApacheEl();
		}else{
			return selectRunEL(el);
		}
	}
	
	/**
	 * 选择使用哪种规则处理器
	 * 
	 * @param el
	 * @return
	 */
	private RunEL selectRunEL(String el){
		List<String> elLists = AbstractCustomEL.getEl();
		for(String cel : elLists){
			// This is a plain substring test, so "contains('a,b', x)" selects RunCustomEl, as does
			// any rule whose text merely includes "contains".
			if(el.contains(cel)){
				return new RunCustomEl();
			}
		}
		return new RunMvel();
	}
}
