package cn.melmera.framework.validate.common;

/**
 * 常量
 *
 */

public interface Constants {
	
	/**
	 * 核查规则key的分隔符
	 */
	public static final String RULE_KEY_SYMBOL="_";
	

	/**
	 * 枚举核查规则值分隔符
	 */
	public static final String ENUM_RULE_VAULE_SYMBOL = ",";
	


	
	
}
