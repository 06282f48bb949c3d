/*
 * Tests the duplicate rule, which reports a record as a duplicate when the values of the fields
 * named in Duplicate{...} match a record that the same rule instance has already checked. The
 * before helper refills a shared list of 100 records and leaves a freshly created rule in the
 * field, so each counting loop starts with no history. The record helper builds single two-field
 * records for direct checks. Malformed rule texts and several unusual field names are expected to
 * raise ValidateException.
 */
package cn.melmera.framework.validate.ut.test;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.AbstractRule;
import cn.melmera.framework.validate.rule.AbstractRule.RuleType;
import cn.melmera.framework.validate.rule.Rule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 *校验重复数据
 * 
 *
 */
public class DuplicateRuleTest {
	/**
	 * The counting loops rely on this instance's memory of keys it has seen, so a test must call
	 * before first; each call replaces the instance.
	 */
	Rule duplicateRule = null;
	/**
	 * Cleared at the start of each call to before, so a second call in one test replaces the 100
	 * records instead of adding to them.
	 */
	List<ValidateData> listValues = new ArrayList<ValidateData>();

	/**
	 * This is not a JUnit hook. Each test calls it with the name of the field to fill and the data
	 * type to stamp on every record.
	 */
	public void before(String filed,int datetype) throws ValidateException {
		listValues.clear();
		
	 // Record i gets the date text 2013-12-i and 地址 sz, except in the ranges below. Records 1 to
	 // 10 carry 2013-12-11, and record 11 produces the same text in the else branch. That makes
	 // eleven records with one key: the first is new and the other ten are repeats.
	 for(int i=1;i<=100;i++)
	 {
		 if(i<=10)
		 {
			 ValidateData values = new ValidateData();
			 Map<String, Object> filedValues = new HashMap<String, Object>();
			 filedValues.put(filed, "2013-12-11");
			 filedValues.put("地址", "sz");
			 filedValues.put("人物", "yb");
				// A new rule is created on every pass, so the instance left after the loop has not
				// yet checked any record.
				duplicateRule = AbstractRule
						.createRule(RuleType.DUPLICATE);
				values.setAppID(1);
				values.setDataTime(new Date());
				values.setDataType(datetype);
				values.setEnd(false);
				values.setFiledValues(filedValues);
				values.setNeLevel("1");
				values.setNeSysID("3333");
				values.setValidateObj("test.txt");
				listValues.add(values);
		 }
		 else if(i>40&&i<60)
		 {
			 ValidateData values = new ValidateData();
			 Map<String, Object> filedValues = new HashMap<String, Object>();
			 filedValues.put(filed, "2013-12-"+i);
			 filedValues.put("地址", "sz"+i);
			 filedValues.put("人物", "yb");
				duplicateRule = AbstractRule
						.createRule(RuleType.DUPLICATE);
				values.setAppID(1);
				values.setDataTime(new Date());
				values.setDataType(datetype);
				values.setEnd(false);
				values.setFiledValues(filedValues);
				values.setNeLevel("1");
				values.setNeSysID("3333");
				values.setValidateObj("test.txt");
				listValues.add(values);
				
		 }
		 else if(i==100)
		 {
			 ValidateData values = new ValidateData();
			 Map<String, Object> filedValues = new HashMap<String, Object>();
			 filedValues.put(filed, "2013-12-"+i);
			 filedValues.put("地址", "sz");
			 filedValues.put("人物", "yb");
				duplicateRule = AbstractRule
						.createRule(RuleType.DUPLICATE);
				values.setAppID(1);
				values.setDataTime(new Date());
				values.setDataType(datetype);
				values.setEnd(true);
				values.setFiledValues(filedValues);
				values.setNeLevel("1");
				values.setNeSysID("3333");
				values.setValidateObj("test.txt");
				listValues.add(values);
				
		 }else
		 {
			 ValidateData values = new ValidateData();
			 Map<String, Object> filedValues = new HashMap<String, Object>();
			 filedValues.put(filed, "2013-12-"+i);
			 filedValues.put("地址", "sz");
			 filedValues.put("人物", "yb");
				duplicateRule = AbstractRule
						.createRule(RuleType.DUPLICATE);
				values.setAppID(1);
				values.setDataTime(new Date());
				values.setDataType(datetype);
				values.setEnd(false);
				values.setFiledValues(filedValues);
				values.setNeLevel("1");
				values.setNeSysID("3333");
				values.setValidateObj("test.txt");
				listValues.add(values);
		 }
		
	 }
				
				
	}

	/**
	 * The two field values are kept apart. 12,3 and 1,23 would both join into 123, yet the second
	 * record is not flagged; only an exact repeat of 1,23 returns true.
	 */
	@Test
	public void valuesSplitAnotherWayAreNoDuplicate() throws Exception {
		Rule rule = AbstractRule.createRule(RuleType.DUPLICATE);
		Date time = new Date();
		Assert.assertEquals(false, rule.check("Duplicate{甲,乙}", record(time, "12", "3")));
		Assert.assertEquals(false, rule.check("Duplicate{甲,乙}", record(time, "1", "23")));
		Assert.assertEquals(true, rule.check("Duplicate{甲,乙}", record(time, "1", "23")));
	}

	/**
	 * All records built with one time value differ only in 甲 and 乙.
	 */
	static ValidateData record(Date time, String first, String second) {
		ValidateData values = new ValidateData();
		Map<String, Object> filedValues = new HashMap<String, Object>();
		filedValues.put("甲", first);
		filedValues.put("乙", second);
		values.setAppID(1);
		values.setDataType(31);
		values.setDataTime(time);
		values.setFiledValues(filedValues);
		return values;
	}

	/**
	 * With the key {时间,地址}, the eleven 2013-12-11/sz records give one new record and ten repeats,
	 * so the count is 10.
	 */
	@Test
	public void testValidate() throws Exception {
		before("时间",1);// 重复数据的条件
		int count = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate{时间,地址}",
					validateData)) {
				count++;
			}
		}
		Assert.assertEquals(count, 10);
	}
	
	/**
	 * The records hold 测试时间, but the rule names the escaped 测试(时)间, and the check is expected to
	 * throw.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate2() throws ValidateException {
		before("测试时间",1);// 重复数据的条件
		int count = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate{测试\\(时\\)间,地址}",
					validateData)) {
				count++;
			}
		}
		Assert.assertEquals(count, 10);
	}
	
	/**
	 * An empty field list is expected to be rejected.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate3() throws ValidateException {
		before("测试(时)间",1);// 重复数据的条件
		int count = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate{}",
					validateData)) {
				count++;
			}
		}
		Assert.assertEquals(count, 10);
	}
	
	/**
	 * Mismatched brackets around the field list are expected to be rejected.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate4() throws ValidateException {
		before("测试(时)间",1);// 重复数据的条件
		int count = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate[}",
					validateData)) {
				count++;
			}
		}
		Assert.assertEquals(count, 10);
	}
	
	/**
	 * The record key is the same text as the name in the rule, backslashes included, and a
	 * ValidateException is still expected.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate5() throws ValidateException {
		before("测试时间\\{\\}",1);// 重复数据的条件
		int count = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate{测试时间\\{\\}}",
					validateData)) {
				count++;
			}
		}
		Assert.assertEquals(count, 10);
	}
	
	/**
	 * When the key is 测试时间 alone, the eleven 2013-12-11 records again give 10 repeats. The second
	 * call to before installs a fresh rule and stamps data type 2, and the count is again expected
	 * to be 10.
	 */
	@Test
	public void testValidate6() throws ValidateException {
		before("测试时间",1);// 重复数据的条件
		int count = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate{测试时间}",
					validateData)) {
				count++;
			}
		}
		Assert.assertEquals(count, 10);
		
		before("测试时间",2);// 重复数据的条件
		int count1  = 0;
		for (ValidateData validateData : listValues) {
			// 判断重复数据
			if (duplicateRule.check("Duplicate{测试时间}",
					validateData)) {
				count1++;
			}
		}
		System.out.println(count1);
		Assert.assertEquals(count1, 10);
	}
	
}
