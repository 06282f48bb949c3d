/*
 * Checks ELProxy with GeneralFunctionMapper by evaluating `${...}` expressions against runtime
 * contexts into which each test pushes or registers named values. The tests cover the date
 * functions, a round that ignores the default locale, and decode and casewhen evaluating only the
 * branch they choose. They also cover the varargs functions, `as`, which writes its result back
 * into the context, and the division and comparison operators with null, BigDecimal and BigInteger
 * operands.
 */
package cn.melmera.framework.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.melmera.framework.el.basical.ELDefaultRuntimeContext;
import cn.melmera.framework.el.basical.ELProxy;
import cn.melmera.framework.el.extend.ExecuteRuntimeContext;
import cn.melmera.framework.el.extend.GeneralFunctionMapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * ELProxy with GeneralFunctionMapper (the mapper it keeps for this JVM) and the project's patches
 * of commons-el.
 */
public class GeneralFunctionMapperTest {

	/**
	 * Every test evaluates through this field; `getInstance` is given the same mapper class in
	 * each test instance.
	 */
	ELProxy el = ELProxy.getInstance(GeneralFunctionMapper.class);

	/**
	 * The pattern uses HH for the 24-hour clock and parses in the JVM's default time zone, the
	 * same zone the EL date functions see, so the Dates compare as equal instants.
	 */
	static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	@Test
	public void dateFunctions() throws Exception {
		ELDefaultRuntimeContext ctx = new ELDefaultRuntimeContext();
		ctx.pushParam("d", date("2013-04-12 15:31:54"));
		// to_date takes an Oracle-style pattern, where mm is the month, mi the minutes and hh24
		// the 24-hour clock, unlike the SimpleDateFormat pattern in date.
		assertEquals(date("2013-04-12 15:31:54"), el.execute("${ to_date('2013-04-12 15:31:54', 'yyyy-mm-dd hh24:mi:ss') }", ctx));
		// With no format, trunc keeps the date and drops the time of day; with 'mm' below it also
		// goes back to the first of the month.
		assertEquals(date("2013-04-12 00:00:00"), el.execute("${ trunc(d) }", ctx));
		assertEquals(date("2013-04-01 00:00:00"), el.execute("${ trunc(d, 'mm') }", ctx));
		// the first day of the week, Sunday in this JVM's default locale
		ctx.pushParam("thu", date("2024-02-29 23:15:40"));
		// 2024-02-29 is a Thursday, so 'd' goes back four days to Sunday 2024-02-25 and drops
		// 23:15:40.
		assertEquals(date("2024-02-25 00:00:00"), el.execute("${ trunc(thu, 'd') }", ctx));
		// March 31 less a month is clamped to February 28
		assertEquals(date("2013-02-28 12:00:00"), el.execute("${ add_months(add_days(trunc(d, 'mm'), -0.5), -1) }", ctx));
		// last_day moves to the month's last day but keeps the time of day: April 30, still
		// 15:31:54.
		assertEquals(date("2013-04-30 15:31:54"), el.execute("${ last_day(d) }", ctx));
	}

	@Test
	public void roundWhereTheDefaultLocaleWritesADecimalComma() throws Exception {
		// The default locale is saved here and restored in the finally block, so later tests in
		// the JVM keep the original one.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// German formatting would write the value as 3,14; the result must still equal the
			// boxed Double 3.14, not a string or another number type.
			assertEquals(3.14, el.execute("${ round(3.14159, 2) }", new ELDefaultRuntimeContext()));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void decodeAndCasewhenEvaluateOnlyTheChosenBranch() throws Exception {
		ELDefaultRuntimeContext ctx = new ELDefaultRuntimeContext();
		ctx.pushParam("n", 2);
		ctx.pushParam("m", 5);
		// to_date('bad', ...) throws whenever it is evaluated
		assertEquals("b", el.execute("${ decode(n, 1, to_date('bad', 'yyyy'), 2, 'b', 'z') }", ctx));
		// n + 1 is 3, which matches neither search value 1 nor 2, so the trailing odd argument 'z'
		// is the default.
		assertEquals("z", el.execute("${ decode(n + 1, 1, 'a', 2, 'b', 'z') }", ctx));
		// The first condition is true, so casewhen returns n as it was pushed, the Integer 2, and
		// never evaluates the failing default.
		assertEquals(2, el.execute("${ casewhen(n > 1, n, to_date('bad', 'yyyy')) }", ctx));
		// n > 3 is false, so the failing branch is skipped; m < 5 is false for m = 5; so the
		// trailing default 'other' is returned.
		assertEquals("other", el.execute("${ casewhen(n > 3, to_date('bad', 'yyyy'), m < 5, 'm', 'other') }", ctx));
		// No condition holds and there is no default argument, so the result is null.
		assertNull(el.execute("${ casewhen(n > 3, 'a') }", ctx));
	}

	@Test
	public void varargsFunctionsAndAs() throws Exception {
		ExecuteRuntimeContext ctx = new ExecuteRuntimeContext();
		ctx.registerRuntimeVariant("s", "x");
		ctx.registerRuntimeVariant("nothing", null);
		// 2 + 4 + 6 + 8 = 20; the result is compared through longValue because its Number type is
		// not fixed here.
		assertEquals(20L, ((Number) el.execute("${ sum_number(2, 4, 6, 8) }", ctx)).longValue());
		// The null variable joins as the text "null", the same as the literal 'null', so the
		// result is "x1" + "null" + "null".
		assertEquals("x1null", el.execute("${ concat(s, 1, nothing, 'null') }", ctx));
		// The search starts at 1-based position 3, which skips the "bc" at 2 and finds the one at
		// 4.
		assertEquals(4, el.execute("${ instr('abcabc', 'bc', 3) }", ctx));
		// as returns its value and stores it under 'total'; EL adds the integer literals 1 + 2 as
		// the Long 3.
		assertEquals(3L, el.execute("${ as(1 + 2, 'total') }", ctx));
		assertEquals(3L, ctx.getParameterByName("total"));
	}

	@Test
	public void patchedOperators() throws Exception {
		ExecuteRuntimeContext ctx = new ExecuteRuntimeContext();
		ctx.registerRuntimeVariant("none", null);
		ctx.registerRuntimeVariant("ten", new BigDecimal("10.00"));
		ctx.registerRuntimeVariant("zero", BigDecimal.ZERO);
		ctx.registerRuntimeVariant("big", new BigInteger("12345678901234567890"));
		// A null operand on either side makes the division null rather than treating null as 0.
		assertNull(el.execute("${ none / 2 }", ctx));
		assertNull(el.execute("${ 2 / none }", ctx));
		// BigDecimal.equals also compares scale, so the quotient must be 3.33 with two decimals,
		// the scale of 10.00.
		assertEquals(new BigDecimal("3.33"), el.execute("${ ten / 3 }", ctx));
		// Dividing a BigDecimal by zero gives the Integer 0 instead of throwing.
		assertEquals(0, el.execute("${ ten / zero }", ctx));
		// Integer literals divide as doubles: 5 / 2 is 2.5, not 2.
		assertEquals(2.5, el.execute("${ 5 / 2 }", ctx));
		// 5 / 0 follows double arithmetic and gives infinity.
		assertEquals(Double.POSITIVE_INFINITY, el.execute("${ 5 / 0 }", ctx));
		// Mixes BigInteger, BigDecimal, Long and Double operands; 12345678901234567890 > 10.00,
		// and 10.00 equals both 10 and 10.0 by value, so every part is true.
		assertEquals(true, el.execute("${ big > ten && ten >= 10 && ten <= 10.0 && ten < big }", ctx));
		// Each comparison with a null operand is false, and 10.00 < 10.00 is false, so the whole
		// expression is false.
		assertEquals(false, el.execute("${ none > 1 || 1 > none || ten < ten }", ctx));
	}
}
