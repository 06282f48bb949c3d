/*
 * Tests the enum rule and the datasource rule. In the enum rule, {fields} isIn {values} passes
 * when the value of each listed field is in the set; the set is either written out or read from a
 * column returned by a SQL query. The datasource rule evaluates an expression that uses record
 * fields and the columns a query returns. Both database forms connect through the DB prefix, which
 * is assembled from system properties when the class loads. An unset property becomes the text
 * null inside the quotes. @Before builds two records for each test: values holds short text
 * fields, and values1 holds integer fields and coordinates.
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
 *字典表规则
 * 
 *
 */
public class EnumRuleTest {
	/**
	 * Rebuilt as an enum rule before each test; the datasource tests create their own local rule
	 * instead.
	 */
	Rule duplicateRule = null;
	ValidateData values = new ValidateData();
	ValidateData values1 = new ValidateData();
	// The rule database is the local one that the build's settings name.
	static final String DB = "dburl='" + System.getProperty("db.url") + "' dbuser='"
			+ System.getProperty("db.user") + "' dbpassword='" + System.getProperty("db.password") + "' ";

	/**
	 * values has 人物 yb and 地址 sz, which the literal isIn sets are matched against.
	 */
	@Before
	public void before() throws ValidateException {
		 duplicateRule=AbstractRule.createRule(RuleType.ENUM);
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
		filedValues1.put("字段1", 10);
		filedValues1.put("字段2", 29);
		filedValues1.put("字段3", 74);
		filedValues1.put("字段4", 88);
		filedValues1.put("字段5", 1);
		filedValues1.put("经度", 114.0);
		filedValues1.put("纬度", 22.5);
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
	 * 人物 is yb, which is in {yy,yb}.
	 */
	@Test
	public void testValidate() throws Exception {
		
		boolean rs=duplicateRule.check("{人物}  isIn {yy,yb}",
				values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * Both yb and sz are in the set, so the check passes.
	 */
	@Test
	public void testValidate1() throws Exception {
		
		boolean rs=duplicateRule.check("{人物,地址}  isIn {yy,yb,sz}",
				values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * 地址 is sz, which is not in {yy,yb,ss}, so one field outside the set fails the whole check
	 * even though 人物 matches.
	 */
	@Test
	public void testValidate2() throws Exception {
		
		boolean rs=duplicateRule.check("{人物,地址}  isIn {yy,yb,ss}",
				values);
		Assert.assertEquals(rs, false);
	}
	
	/**
	 * Runs of spaces around isIn are accepted.
	 */
	@Test
	public void testValidate3() throws Exception {
		
		boolean rs=duplicateRule.check("{人物}    isIn    {yy,yb}",
				values);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * isIn also works with no spaces around it.
	 */
	@Test
	public void testValidate4() throws Exception {
		
		boolean rs=duplicateRule.check("{人物,地址}isIn{yy,yb,sz}",
				values);
		Assert.assertEquals(rs, true);
	}
	/**
	 * The field list opens with { but closes with ], so the rule text is expected to be rejected.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate5() throws Exception {
		
		boolean rs=duplicateRule.check("{人物,地址]  isIn {yy,yb,ss}",
				values);
		Assert.assertEquals(rs, true);
	}
	/**
	 * The same mismatch, this time in the value list.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate6() throws Exception {
		
		boolean rs=duplicateRule.check("{人物,地址}  isIn [yy,yb,ss}",
				values);
		Assert.assertEquals(rs, true);
	}
	

	//参数为空
	@Test(expected=ValidateException.class)
	public void testValidate13() throws Exception {
		
		// A null rule text is expected to throw instead of returning false.
		boolean rs=duplicateRule.check(null,
				values1);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * An empty rule text is rejected in the same way as a null one.
	 */
	@Test(expected=ValidateException.class)
	public void testValidate14() throws Exception {
		
		boolean rs=duplicateRule.check("",
				values1);
		Assert.assertEquals(rs, true);
	}
	
	
	/**
	 * The allowed set is the rule_id column of the rows whose filed_name is 省份. 字段1 to 字段3 hold
	 * 10, 29 and 74, and the test expects all three to be in that set.
	 */
	@Test
	public void testValidate15() throws Exception {
		
		boolean rs=duplicateRule.check("{字段1,字段2,字段3}  isIn {db=(" + DB +
				"sql=(select rule_id from cfg_validate_rules where filed_name='省份')),filed=(rule_id)}",
				values1);
		Assert.assertEquals(rs, true);
	}
	
	
	/**
	 * Adding 字段4 with value 88 is expected to fail, so 88 must not be among the rule_id values
	 * returned.
	 */
	@Test
	public void testValidate16() throws Exception {
		
		boolean rs=duplicateRule.check("{字段1,字段2,字段3,字段4}  isIn {db=(" + DB +
				"sql=(select rule_id from cfg_validate_rules where filed_name='省份')),filed=(rule_id)}",
				values1);
		Assert.assertEquals(rs, false);
	}
	
	/**
	 * 字段5 is 1, so the check passes when the rule_id fetched for filed_name test equals 1.
	 */
	@Test
	public void testValidate17() throws Exception {
		Rule duplicateRule=AbstractRule.createRule(RuleType.DB_DATASOURCE);
		boolean rs=duplicateRule.check("{字段5==rule_id}  datasource from {db=(" + DB +
				"sql=(select rule_id from cfg_validate_rules where filed_name='test')),filed=(rule_id)}",
				values1);
		Assert.assertEquals(rs, true);
	}
	
	/**
	 * source is a format template whose %s selects the filed_name, so one rule instance is checked
	 * against two different queries. rule_id.size() shows that, when there are several rows, the
	 * column name refers to a collection of the row values.
	 */
	@Test
	public void dataSourceRulesOfOtherSqlAndOfSeveralRows() throws Exception {
		Rule rule = AbstractRule.createRule(RuleType.DB_DATASOURCE);
		String source = " datasource from {db=(" + DB
				+ "sql=(select rule_id from cfg_validate_rules where filed_name='%s')),filed=(rule_id)}";
		Assert.assertEquals(true, rule.check("{字段5==rule_id}" + String.format(source, "test"), values1));
		// the same column from other SQL is not the rows cached for the first rule; its three
		// rows all reach the expression
		Assert.assertEquals(true, rule.check("{rule_id.size()==3}" + String.format(source, "省份"), values1));
	}

	/**
	 * isRightRule only reports whether the text is well formed, and its result is printed, not
	 * asserted. The check expects 经度 114.0 and 纬度 22.5 to lie within the bounds read from
	 * cfg_city. filed lists the four columns that the expression reads.
	 */
	@Test
	public void testValidate18() throws Exception {
		Rule duplicateRule=AbstractRule.createRule(RuleType.DB_DATASOURCE);
		System.out.println(duplicateRule.isRightRule("{(经度>=longitude_lb&&" +
				"经度<=longitude_rb)&&" +
				"(纬度>=latitude_lb&&" +
				"纬度<=latitude_rb)}" +
				" datasource from {db=(" + DB +
				"sql=(select longitude_lb,longitude_rb,latitude_lb,latitude_rb from cfg_city))," +
				"filed=(longitude_lb,longitude_rb,latitude_lb,latitude_rb)}"));
		boolean rs=duplicateRule.check("{(经度>=longitude_lb&&" +
				"经度<=longitude_rb)&&" +
				"(纬度>=latitude_lb&&" +
				"纬度<=latitude_rb)}" +
				" datasource from {db=(" + DB +
				"sql=(select longitude_lb,longitude_rb,latitude_lb,latitude_rb from cfg_city))," +
				"filed=(longitude_lb,longitude_rb,latitude_lb,latitude_rb)}",
				values1);
		Assert.assertEquals(rs, true);
	}
}
