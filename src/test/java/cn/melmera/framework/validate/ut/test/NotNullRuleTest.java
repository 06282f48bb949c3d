/*
 * JUnit tests for the rule from AbstractRule.createRule with RuleType.MULTI_FILED, calling check
 * with a condition text against a ValidateData record. before fills two records with string field
 * values, and JUnit makes a new instance per test, so each test gets fresh ones. A not-empty
 * condition on a field present in the record returns true, and so does 55!=''. Conditions naming
 * 山东, ddd, ss or cc, and null or empty conditions, raise ValidateException.
 */
package cn.melmera.framework.validate.ut.test;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.AbstractRule;
import cn.melmera.framework.validate.rule.Rule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NotNullRuleTest {
	
	/**
	 * Holds the MULTI_FILED rule, rebuilt before each test.
	 */
	Rule duplicateRule=null;
	
	ValidateData values= new ValidateData();
	/**
	 * Has keys with parentheses and a 省份 key; only the last three tests use it.
	 */
	ValidateData values1= new ValidateData();
	@Before
	public void before() throws ValidateException{
		duplicateRule = AbstractRule.createRule(AbstractRule.RuleType.MULTI_FILED);
		Map<String, Object> filedValues = new HashMap<String, Object>();
		filedValues.put("时间", "2013-12-11");
		filedValues.put("地址", "sz");
		filedValues.put("人物", "yb");
		filedValues.put("温度", "30");
		filedValues.put("湿度", "80");
		
		values.setAppID(1);
		values.setDataTime(new Date());
		values.setDataType(1);
		values.setEnd(false);
		values.setFiledValues(filedValues);
		values.setNeLevel("1");
		values.setNeSysID("3333");
		values.setValidateObj("test.txt");
		
		
		
		Map<String, Object> filedValues1 = new HashMap<String, Object>();
		filedValues1.put("时间", "2013-12-11 12:12:12");
		filedValues1.put("地址", "sz");
		filedValues1.put("人物", "yb");
		filedValues1.put("温()度", "30");
		filedValues1.put("湿()度", "80");
		filedValues1.put("省份", "80");
		
		values1.setAppID(1);
		values1.setDataTime(new Date());
		values1.setDataType(1);
		values1.setEnd(false);
		values1.setFiledValues(filedValues1);
		values1.setNeLevel("1");
		values1.setNeSysID("3333");
		values1.setValidateObj("test.txt");
		
		
	}
	
	 @Test
	 public void testValidate() throws Exception {
		 boolean rs = duplicateRule.check("人物!=''", values);
	  Assert.assertEquals(rs, true);
	}
	 
	 /**
	  * With expected set, the test passes only if check throws ValidateException, so the assertion
	  * after it is not reached.
	  */
	 @Test(expected=ValidateException.class)
	 public void testValidate1() throws Exception {
		 boolean rs = duplicateRule.check("山东!=''", values);
	  Assert.assertEquals(rs, false);
	}
	 @Test
	 public void testValidate2() throws Exception {
		 // 55 is not a key of values, yet the expected result is true.
		 boolean rs = duplicateRule.check("55!=''", values);
	  Assert.assertEquals(rs, true);
	}
	 @Test(expected=ValidateException.class)
	 public void testValidate3() throws Exception {
		 boolean rs = duplicateRule.check("ddd!=''", values);
	  Assert.assertEquals(rs, false);
	}
	 @Test(expected=ValidateException.class)
	 public void testValidate4() throws Exception {
		 boolean rs = duplicateRule.check("ss==''", values);
	  Assert.assertEquals(rs, false);
	}
	 
	 
	 @Test(expected=ValidateException.class)
	 public void testValidate5() throws Exception {
		 boolean rs = duplicateRule.check("cc!=dd", values);
	  Assert.assertEquals(rs, true);
	}
	 
	 @Test(expected=ValidateException.class)
	 public void testValidate13() throws Exception {
		 boolean rs = duplicateRule.check(null, values1);
	  Assert.assertEquals(rs, true);
	}
	 
	 @Test(expected=ValidateException.class)
	 public void testValidate14() throws Exception {
		 boolean rs = duplicateRule.check("", values1);
	  Assert.assertEquals(rs, true);
	}
	 @Test
	 public void testValidate15() throws Exception {
		 // 省份 exists only in values1, with value 80.
		 boolean rs = duplicateRule.check("省份!=''", values1);
	  Assert.assertEquals(rs, true);
	}
	
	
}
