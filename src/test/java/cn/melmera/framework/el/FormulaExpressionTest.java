/*
 * Tests FormulaExpression, which evaluates aggregate formulas such as sum(ca1.x) over rows from
 * named data providers. Every provider must be registered before evaluate is called; provider and
 * field names match regardless of case, and with a single provider the prefix can be left out.
 * valid checks only the syntax of a formula.
 */
package cn.melmera.framework.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melmera.framework.el.extend.AbsDataProvider;
import cn.melmera.framework.el.extend.FormulaExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FormulaExpressionTest {

	/** Rows of one named provider, each a map of field to value. */
	static class Rows extends AbsDataProvider<Map<String, Object>> {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		/**
		 * Each value becomes a row of its own that holds just the one field.
		 */
		Rows(String name, String field, Object... values) {
			super(name);
			for (Object value : values) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put(field, value);
				rows.add(row);
			}
		}

		@Override
		public Object getValue(Map<String, Object> row, String field) {
			return row.get(field);
		}

		@Override
		public Iterator<Map<String, Object>> createIterator() {
			return rows.iterator();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object evaluate(String formula, AbsDataProvider... providers) throws Exception {
		// The second constructor argument is null in every call here.
		FormulaExpression expression = new FormulaExpression(formula, null);
		for (AbsDataProvider provider : providers) {
			// registerDataProvider returns false for a provider the formula does not accept, so
			// each call asserts acceptance.
			assertTrue(expression.registerDataProvider(provider));
		}
		return expression.evaluate();
	}

	@Test
	public void aggregatesOverNamedProviders() throws Exception {
		Rows ca1 = new Rows("ca1", "x", 1, 2, 3);
		// The sum of 1, 2 and 3 comes back as Long 6, while count further down gives an Integer.
		assertEquals(6L, evaluate("SUM(CA1.X)", ca1));
		assertEquals(2.0, ((Number) evaluate("avg(ca1.x)", ca1)).doubleValue(), 0);
		assertEquals(3L, evaluate("max(ca1.x)", ca1));
		assertEquals(1L, evaluate("min(ca1.x)", ca1));
		assertEquals(3, evaluate("count(ca1.x)", ca1));
		// Only 2 and 3 are greater than 1.
		assertEquals(2, evaluate("countif(ca1.x > 1)", ca1));
		// the inner aggregate is computed first, once
		assertEquals(18L, evaluate("sum(ca1.x * max(ca1.x))", ca1));
		// 6 from ca1 plus 10 + 20 from ca2 makes 36.
		assertEquals(36L, evaluate("sum(ca1.x) + sum(ca2.y)", ca1, new Rows("ca2", "y", 10, 20)));
		// one provider and no prefix
		assertEquals(6L, evaluate("sum(x)", new Rows("any", "x", 1, 2, 3)));
		// a dot inside quotes names no provider, in an aggregate or outside
		assertEquals("n.a.", evaluate("casewhen(sum(x) == 6, 'n.a.', 'ok')", new Rows("any", "x", 1, 2, 3)));
		assertEquals(1, evaluate("countif(ca1.s == 'a.b')", new Rows("ca1", "s", "a.b", "c")));
	}

	@Test
	public void registerDataProviderRefusesProvidersTheFormulaDoesNotName() throws Exception {
		FormulaExpression expression = new FormulaExpression("sum(ca1.x)", null);
		assertFalse(expression.registerDataProvider(new Rows("ca2", "x", 1)));
		FormulaExpression single = new FormulaExpression("sum(x)", null);
		assertTrue(single.registerDataProvider(new Rows("a", "x", 1)));
		// A formula without a prefix accepts only one provider, so the second is refused.
		assertFalse(single.registerDataProvider(new Rows("b", "x", 1)));
	}

	@Test
	public void validChecksTheSyntax() throws Exception {
		FormulaExpression.valid("casewhen(sum(ca1.x) == 0, 100, round(100 * sum(ca1.y) / sum(ca1.x), 2)) >= 90");
		// An unclosed parenthesis, an unclosed quote and a malformed operator must each throw.
		for (String bad : new String[] { "sum(ca1.x", "sum(ca1.x) == 'a", "sum(ca1.x) >== 90" }) {
			try {
				FormulaExpression.valid(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
	}
}
