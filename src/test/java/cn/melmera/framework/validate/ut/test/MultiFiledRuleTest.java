/*
 * Tests the multi-field rule, which evaluates a boolean expression over a record's field values.
 * The expression can use arithmetic, comparisons, && || and !, ~= matching against a quoted regex,
 * and a compareTime function. Numeric text such as "30" takes part in comparisons and arithmetic
 * as a number. A missing field, a null text or an empty text is expected to raise
 * ValidateException. @Before rebuilds the rule and both records for every test, so a field that
 * one test adds does not leak into another.
 */
package cn.melmera.framework.validate.ut.test;

import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.rule.AbstractRule;
import cn.melmera.framework.validate.rule.AbstractRule.RuleType;
import cn.melmera.framework.validate.rule.Rule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * 多字段关联
 * 
 * 
 */
public class MultiFiledRuleTest {
	/**
	 * Rebuilt as a multi-field rule before each test.
	 */
	Rule duplicateRule = null;
	ValidateData values = new ValidateData();
	ValidateData values1 = new ValidateData();

	@Before
	public void before() throws ValidateException {
		duplicateRule = AbstractRule
				.createRule(RuleType.MULTI_FILED);
		// Most assertions read this map: 温度 30 and 湿度 80 are stored as text, 经度 and 纬度 as doubles,
		// 下行频点 as 88, 标识 and 整数 as digit strings, and 整数1 as text with a decimal point.
		Map<String, Object> filedValues = new HashMap<String, Object>();
		filedValues.put("时间", "2013-12-11");
		filedValues.put("地址", "sz");
		filedValues.put("人物", "yb");
		filedValues.put("温度", "30");
		filedValues.put("湿度", "80");
		filedValues.put("国家", "中国");
		filedValues.put("经度", 128.2222);
		filedValues.put("纬度", 128.22225);
		filedValues.put("BSC标识", "");
		filedValues.put("是否采集MR", 80);
		filedValues.put("下行频点", 88);
		filedValues.put("标识", "555555");
		filedValues.put("整数", "555555");
		filedValues.put("整数1", "0.555555");
		filedValues.put("括号(测试)测试", 100);
		filedValues.put("加号+测试", 100);
		filedValues.put("减号-测试", 50);
		filedValues.put("乘号*测试", 2);
		filedValues.put("除号/测试", 2);
		filedValues.put("取模%测试", 2);
		filedValues.put("小于<测试", 100);
		filedValues.put("大于>测试", 50);
		filedValues.put("等于=测试", 50);
		filedValues.put("16功能标识", 50);
		
		values.setAppID(1);
		values.setDataTime(new Date());
		values.setDataType(1);
		values.setEnd(false);
		values.setFiledValues(filedValues);
		values.setNeLevel("1");
		values.setNeSysID("3333");
		values.setValidateObj("test.txt");

		// Holds the bracketed names 温()度 and 湿()度, and the 12:12:12 time that compareTime reads.
		Map<String, Object> filedValues1 = new HashMap<String, Object>();
		filedValues1.put("时间", "2013-12-11 12:12:12");
		filedValues1.put("地址", "sz");
		filedValues1.put("人物", "yb");
		filedValues1.put("温()度", "30");
		filedValues1.put("湿()度", "80"); 
		filedValues1.put("是否采集MR", 80);
		values1.setAppID(1);
		values1.setDataTime(new Date());
		values1.setDataType(1);
		values1.setEnd(false);
		values1.setFiledValues(filedValues1);
		values1.setNeLevel("1");
		values1.setNeSysID("3333");
		values1.setValidateObj("test.txt");

	}

	/**
	 * Text values are compared as numbers: 30>=30 and 80<100 both hold.
	 */
	@Test
	public void testValidate() throws Exception {
		boolean rs = duplicateRule.check("温度>=30&&湿度<100", values);
		Assert.assertEquals(rs, true);
	}

	@Test
	public void testValidate1() throws Exception {
		boolean rs = duplicateRule.check("温度>=30||湿度<100", values);
		Assert.assertEquals(rs, true);
	}

	/**
	 * 80-30 is 50, not 70, so the check returns false.
	 */
	@Test
	public void testValidate2() throws Exception {
		boolean rs = duplicateRule.check("湿度-温度==70", values);
		Assert.assertEquals(rs, false);
	}

	@Test
	public void testValidate3() throws Exception {
		boolean rs = duplicateRule.check("湿度-温度<100", values);
		Assert.assertEquals(rs, true);
	}

	/**
	 * values has no field named 温度1, so evaluation is expected to throw.
	 */
	@Test(expected = ValidateException.class)
	public void testValidate4() throws Exception {
		boolean rs = duplicateRule.check("湿度-温度1==70", values);
		Assert.assertEquals(rs, true);
	}

	@Test
	public void testValidate5() throws Exception {
		boolean rs = duplicateRule.check("湿度-温度!=70", values);
		Assert.assertEquals(rs, true);
	}

	/**
	 * 50>=50 holds because the bound is inclusive.
	 */
	@Test
	public void testValidate6() throws Exception {
		boolean rs = duplicateRule.check("湿度-温度>=50", values);
		Assert.assertEquals(rs, true);
	}

	@Test(expected = ValidateException.class)
	public void testValidate8() throws Exception {
		// values1 has 湿()度 and 温()度 but no 温()度1, so the escaped name is expected to throw.
		boolean rs = duplicateRule.check("湿\\(\\)度-温\\(\\)度1==70", values1);
		Assert.assertEquals(rs, true);
	}

	// 参数为空
	@Test(expected = ValidateException.class)
	public void testValidate13() throws Exception {
		boolean rs = duplicateRule.check(null, values1);
		Assert.assertEquals(rs, true);
	}

	@Test(expected = ValidateException.class)
	public void testValidate14() throws Exception {
		boolean rs = duplicateRule.check("", values1);
		Assert.assertEquals(rs, true);
	}

	/**
	 * Each quadrupled backslash in the Java literal puts two backslashes into the rule text. 人物 is
	 * yb, which does not match the pattern.
	 */
	@Test
	public void testValidate15() throws Exception {
		boolean rs = duplicateRule.check(
				"人物~='[\\\\u4e00-\\\\u9fa5]+'",
				values);
		Assert.assertEquals(rs, false);
	}
	
	/**
	 * An empty value cannot match, because + needs at least one character.
	 */
	@Test
	public void testValidate17() throws Exception {
		boolean rs = duplicateRule.check(
				"BSC标识~='[\\\\u4e00-\\\\u9fa5]+'",
				values);
		Assert.assertEquals(rs, false);
	}
	
	/**
	 * ! negates the match: 555555 does not match the pattern, so the result is true.
	 */
	@Test
	public void testValidate23() throws Exception {
		boolean rs = duplicateRule.check(
				"!(标识~='[\\\\u4e00-\\\\u9fa5]+')",
				values);
		Assert.assertEquals(rs, true);
	}

	/**
	 * 中国 matches the same pattern that yb failed.
	 */
	@Test
	public void testValidate16() throws Exception {
		boolean rs = duplicateRule.check(
				"国家~='[\\\\u4e00-\\\\u9fa5]+'",
				values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * The pattern allows one to four digits after the point, and 128.2222 has four, so it matches.
	 */
	@Test
	public void testValidate18() throws Exception {
		boolean rs = duplicateRule
				.check("经度~='^\\\\d{1,9}\\\\.\\\\d{1,4}?$'", values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * 128.22225 has five decimals, so the match fails at the $ anchor.
	 */
	@Test
	public void testValidate19() throws Exception {
		boolean rs = duplicateRule
				.check("纬度~='^\\\\d{1,9}\\\\.\\\\d{1,4}?$'", values);
		Assert.assertEquals(rs, false);
	}
	
	/**
	 * getRuleType classifies the rule text statically, without a rule instance, and the isIn form
	 * is expected to give 1.
	 */
	@Test
	public void testValidate20() throws Exception {
		int rs = AbstractRule.getRuleType("{BSC当前状态} isIn {1,2,3,4,5,6,7,8,9}");
		Assert.assertEquals(rs, 1);
	}
	
	/**
	 * 是否采集MR holds the integer 80, which is not equal to the empty quoted string.
	 */
	@Test
	public void testValidate21() throws Exception {
		boolean rs = duplicateRule.check("是否采集MR!=''", values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * 下行频点 is 88. 88-10713 is -10625, and -10625%25 is 0 because 10625 is 425×25, so the check is
	 * true.
	 */
	@Test
	public void testValidate22() throws Exception {
		boolean rs = duplicateRule.check("((下行频点-10713)%25)==0", values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * 555555 consists only of digits, so it matches from start to end.
	 */
	@Test
	public void testValidate28() throws Exception {
		boolean rs = duplicateRule.check("整数~='^[0-9]\\\\d*$'", values);
		Assert.assertEquals(rs, true);
	}
	
	@Test
	public void testValidate29() throws Exception {
		// 0.555555 contains a point, which neither [0-9] nor the digit class can match.
		boolean rs = duplicateRule.check("整数1~='^[0-9]\\\\d*$'", values);
		Assert.assertEquals(rs, false);
	}

	/**
	 * The padded text is expected to be read as 30, so + gives 31 by adding numbers instead of
	 * joining text. before rebuilds the map for each test, so the extra field stays in this test.
	 */
	@Test
	public void plusAddsNumbersWrittenWithSpaces() throws Exception {
		values.getFiledValues().put("空格", " 30 ");
		Assert.assertEquals(true, duplicateRule.check("空格+1==31", values));
	}

	/**
	 * compareTime takes a quoted range, a field and a unit. With unit h, the hour 12 lies inside
	 * [0,17] but outside [0,11].
	 */
	@Test
	public void compareTimeRunsAsACustomFunction() throws Exception {
		// 时间 of values1 is at 12 o'clock
		Assert.assertEquals(true, duplicateRule.check("compareTime('[0,17]',时间,'h')", values1));
		Assert.assertEquals(false, duplicateRule.check("compareTime('[0,11]',时间,'h')", values1));
	}

}
