/*
 * Evaluates expressions with the static functions of ELFunctionMapper through ELProxy, whose
 * second run argument supplies the expression's variable, such as lst or v.
 */
package cn.melmera.framework.el;

import static org.junit.Assert.assertEquals;

import cn.melmera.framework.el.basical.ELFunctionMapper;
import cn.melmera.framework.el.basical.ELProxy;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * ELProxy with ELFunctionMapper, whose functions are static, as RunApacheEl uses it.
 */
public class ELFunctionMapperTest {

	@Test
	public void staticFunctions() throws Exception {
		ELProxy el = ELProxy.getInstance(ELFunctionMapper.class);
		// 1 + 2 + 3 + 4 + 5.9 is 15.9, and the expected Integer 15 shows that total returns only
		// the integer part.
		assertEquals(15, el.run("${ total(1, 2, 3, 4, 5.9) }", 0));
		assertEquals(1.5f, el.run("${ avg(lst) }", Arrays.asList(1, 2)));
		assertEquals(3.14, el.run("${ round(3.14159, 2) }", 0));
		assertEquals(true, el.run("${ regex('^[0-9]+$', v) }", "123"));
		// Function names match regardless of case.
		assertEquals(false, el.run("${ REGEX('^[0-9]+$', v) }", "12a"));
	}

	@Test
	public void roundWhereTheDefaultLocaleWritesADecimalComma() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(3.14, ELProxy.getInstance(ELFunctionMapper.class).run("${ round(3.14159, 2) }", 0));
		} finally {
			// Restores the default locale so that later tests are not affected.
			Locale.setDefault(locale);
		}
	}
}
