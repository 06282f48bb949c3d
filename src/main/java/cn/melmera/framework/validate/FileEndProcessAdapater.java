/*
 * Passes a FileEndProcess through when it is one of three known rule classes and returns null for
 * anything else.
 */
package cn.melmera.framework.validate;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.rule.DBDataSourceRule;
import cn.melmera.framework.validate.rule.DuplicateRule;
import cn.melmera.framework.validate.rule.UnDuplicateRule;

/**
 * FileEndProcess 适配器
 */
public class FileEndProcessAdapater {
	/**
	 * 获取实例
	 * @param source
	 * @return
	 * @throws ValidateException
	 */
	public static  FileEndProcess getInstace(FileEndProcess source) throws ValidateException {  
		 if(source instanceof DuplicateRule)  
		 return source;    //从文件重复处理类
		 if(source instanceof UnDuplicateRule)  
		 return source; //文件内容不重复处理类  
		 if(source instanceof DBDataSourceRule)
		 return source; //数据库数据比较处理类
		 // A null source also reaches this line, since instanceof is false for null.
		 return null;  
	 }  	
}
