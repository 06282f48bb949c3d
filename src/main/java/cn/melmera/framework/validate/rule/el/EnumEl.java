/*
 * Provides the contains rule function, which checks that every comma-separated item of the first
 * string also appears in the second, and registers it by name in the shared MVEL context.
 */
package cn.melmera.framework.validate.rule.el;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 枚举判断规则处理
 */
public class EnumEl extends AbstractCustomEL {
	private static Logger log = LoggerFactory.getLogger(EnumEl.class);
	
	private static final String ENUM_RULE_VAULE_SYMBOL = ",";
	
	//公式名：contains
	private static final String EL_NAME = "contains";
	
	/**
	 * 判断子集合是否都包含在集合中
	 * 
	 * @param subCollections 子集合，规则中定义的集合
	 * @param collections 集合(以逗号分割)
	 * @return 是否包含
	 */
	public static boolean contains(String subCollections, String collections){
		if(null == subCollections || null == collections){
			return false;
		}
		// Items are not trimmed, so in "a, b" the second item is " b" and does not match "b".
		List<String> subCollectionsList = Arrays.asList(subCollections.split(ENUM_RULE_VAULE_SYMBOL));
		List<String> collectionsList = Arrays.asList(collections.split(ENUM_RULE_VAULE_SYMBOL));
		// Example: contains("a,b", "a,b,c") is true and contains("a,d", "a,b,c") is false;
		// repeated items in the first string make no difference.
		return collectionsList.containsAll(subCollectionsList);
	}
	
	@Override
	protected void registerELContext() {
		try {
			registerParserContext(this.getClass(), EL_NAME, this.getClass().getMethod(EL_NAME, String.class, String.class));
		} catch (Exception e) {
			log.error("\u6ce8\u518c\u81ea\u5b9a\u4e49\u89c4\u5219\u5931\u8d25\uff0c\u5931\u8d25\u4fe1\u606f\u4e3a:", e);
		}
	}
}
