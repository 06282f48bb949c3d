/*
 * Keeps one shared MVEL parser context and a list of registered function names, filled once by the
 * static block, in which each custom function class registers itself. RunCustomEl compiles rules
 * against this context, and RunELAdapter searches the name list to choose it.
 */
package cn.melmera.framework.validate.rule.el;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mvel2.ParserContext;

/**
 * 增加使用自定义表达式时的抽象类
 */
public abstract class AbstractCustomEL {
	protected static ParserContext parserContext = new ParserContext();
	
	/**
	 * Both fields are declared above the static block, so they already exist when the
	 * registrations in that block run.
	 */
	protected static List<String> elCache = new ArrayList<String>();
	static {
		//枚举规则判断
		new EnumEl().registerELContext();
		//时间段判断
		new DateFilterEl().registerELContext();
	}
	
	public static ParserContext getELContext(){
		return parserContext;
	}
	
	public static List<String> getEl(){
		return elCache;
	}

	/**
	 * Binds the name to the static method so that expressions can call it by that name, and
	 * records the name for substring matching in RunELAdapter.
	 */
	protected void registerParserContext(Class<?> cls, String el, Method method) {
		parserContext.addImport(cls);
		parserContext.addImport(el, method);
		elCache.add(el);
	}
	
	/***
	* 将自定义的表达式注册到解析上下文(在静态代码块上注册)
	* 
	***/
	protected abstract void registerELContext();
}
