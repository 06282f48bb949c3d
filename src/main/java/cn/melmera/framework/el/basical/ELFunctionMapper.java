/*
 * Supplies the static functions that EL expressions can call: sums, averages, ordering and
 * rounding over numbers and lists, plus string helpers. A function name from an expression is
 * matched against the public methods of the mapper's runtime class, ignoring case.
 */
package cn.melmera.framework.el.basical;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.el.FunctionMapper;

public class ELFunctionMapper implements FunctionMapper {

	@Override
	public Method resolveFunction(String prefix, String localName) {
		// getMethods includes inherited public methods, so a subclass's own functions resolve too;
		// the first method whose name matches ignoring case wins, and the prefix is never
		// consulted.
		Method[] methods = this.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equalsIgnoreCase(localName)) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Each item must be a Number, and intValue drops the fraction of each item, so total(1.9, 2.9)
	 * gives 1 + 2 = 3.
	 */
	public static int total(Object... items) {
		int ret = 0;
		for (int i = 0; i < items.length; i++) {
			ret += ((Number) items[i]).intValue();
		}
		return ret;
	}

	public static Object max(Object a, Object b) throws Exception {
		assert (a != null && b != null);
		if (a == null)
			return b;
		if (b == null)
			return a;
		try {
			// Both values are compared through their text parsed as doubles, so a Number can be
			// compared with a numeric String; max(3, "7.5") returns "7.5". Any cast or parse
			// failure is rethrown as an Exception naming both values.
			if (a instanceof Number) {
				if (Double.parseDouble(a.toString()) < Double.parseDouble(b.toString())) {
					return b;
				}
				return a;
			} else if (a instanceof String) {
				Double num1 = Double.parseDouble((String) a);
				Double num2 = Double.parseDouble((String) b);
				if (num1 < num2)
					return num2;
				return a;
			} else {
				return a;
			}
		} catch (Exception e) {
			throw new Exception("无法比较:" + a.toString() + " , " + b.toString());
		}
	}

	public static Object min(Object a, Object b) throws Exception {
		assert (a != null && b != null);
		if (a == null)
			return a;
		if (b == null)
			return b;
		try {
			// Mirrors max: when a is a Number, the smaller value is returned as it was given. In
			// the String branch, a smaller first value comes back as a Double, and otherwise b is
			// returned.
			if (a instanceof Number) {
				if (Double.parseDouble(a.toString()) < Double.parseDouble(b.toString())) {
					return a;
				}
				return b;
			} else if (a instanceof String) {
				Double num1 = Double.parseDouble((String) a);
				Double num2 = Double.parseDouble((String) b);
				if (num1 < num2)
					return num1;
				return b;
			} else {
				return b;
			}
		} catch (Exception e) {
			throw new Exception("无法比较:" + a.toString() + " , " + b.toString());
		}
	}

	/**
	 * The type of the first element decides the arithmetic: Float or Double is summed as a double,
	 * and any other Number as a long. For example, Integers [1, 2] give 3 * 1.0f / 2.0f = 1.5f. An
	 * empty list, or a first element that is not a Number, gives 0.0F.
	 */
	public static Object avg(List lst) {
		if (lst == null || lst.size() < 1)
			return 0.0F;
		Object objItem = lst.get(0);
		if (objItem instanceof Number) {
			if ((objItem instanceof Float) || (objItem instanceof Double)) {
				Double total = 0.0;
				for (Object obj : lst) {
					total += ((Number) obj).doubleValue();
				}
				return total / (lst.size() * 1.0f);
			} else {
				Long total = 0L;
				for (Object obj : lst) {
					total += ((Number) obj).longValue();
				}
				return total * 1.0f / (lst.size() * 1.0f);
			}
		} else {
			return 0.0F;
		}
	}

	/**
	 * The sort runs on a copy, so the caller's list is left as it was. It is a bubble sort on each
	 * element's text parsed as a double, and the XOR with orderByDesc inverts the swap test so the
	 * same loop sorts in descending order. Ascending, [3, 1, 2] becomes [1, 2, 3].
	 */
	public static List order(List lst, Boolean orderByDesc) {
		if (orderByDesc == null)
			orderByDesc = false;
		List lstNew = new ArrayList();
		for (Object obj : lst) {
			lstNew.add(obj);
		}
		int count = lstNew.size();
		if (count < 1)
			return lstNew;
		for (int i = 0; i < count - 1; i++) {
			for (int j = 0; j < count - i - 1; j++) {
				if (Double.parseDouble(lstNew.get(j).toString()) > Double.parseDouble(lstNew.get(j + 1).toString()) ^ orderByDesc) {
					Object objSwap = lstNew.get(j);
					lstNew.set(j, lstNew.get(j + 1));
					lstNew.set(j + 1, objSwap);
				}
			}
		}
		return lstNew;
	}

	/**
	 * Copies the first count elements in order; count must not exceed the list size.
	 */
	public static List top(List lst, Integer count) {
		List lstNew = new ArrayList();
		for (int i = 0; i < count; i++) {
			Object obj = lst.get(i);
			lstNew.add(obj);
		}
		return lstNew;
	}

	public static Object sumNumbers(Object... objects) {
		if (objects == null)
			return 0;
		Double total = new Double(0.0);
		for (Object obj : objects) {
			total += Double.parseDouble(obj.toString());
		}
		return total;
	}

	/**
	 * As in avg, the first element chooses between a Double total and a Long total, so Integers
	 * [1, 2, 3] give Long 6. An empty list or a non-Number first element gives Integer 0.
	 */
	public static Object sum(List lst) {
		if (lst == null || lst.size() < 1)
			return 0;
		Object objItem = lst.get(0);
		if (objItem instanceof Number) {
			if ((objItem instanceof Float) || (objItem instanceof Double)) {
				Double total = 0.0;
				for (Object obj : lst) {
					total += ((Number) obj).doubleValue();
				}
				return total;
			} else {
				Long total = 0L;
				for (Object obj : lst) {
					total += ((Number) obj).longValue();
				}
				return total;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Pairs elements only up to the shorter list's length, so [1, 2, 3] with [4, 5] gives 4 + 10 =
	 * 14.0.
	 */
	public static Object dotmul(List lst1, List lst2) {
		if (lst1 == null || lst2 == null)
			return 0;
		Double total = new Double(0.0);
		for (int i = 0; i < lst1.size() && i < lst2.size(); i++) {
			Object obj1 = lst1.get(i);
			Object obj2 = lst2.get(i);
			total += Double.parseDouble(obj1.toString()) * Double.parseDouble(obj2.toString());
		}
		return total;
	}

	/**
	 * Rounds by formatting to exactly decimalPlace fraction digits and parsing the text back, so
	 * 3.14159 with 2 becomes "3.14" and then 3.14. The result is a Double unless either argument
	 * is null, in which case obj is returned as given.
	 */
	public static Object round(Object obj, Integer decimalPlace) {
		if (obj == null || decimalPlace == null)
			return obj;
		Double fNum = Double.parseDouble(obj.toString());
		// Locale.ROOT writes a '.' that parseDouble reads back, whatever the default locale.
		NumberFormat formater = DecimalFormat.getInstance(Locale.ROOT);
		formater.setMaximumFractionDigits(decimalPlace);
		formater.setMinimumFractionDigits(decimalPlace);
		formater.setGroupingUsed(false);// don't grouping.
		fNum = Double.parseDouble(formater.format(fNum));
		return fNum;
	}

	public static String strcat(String str1, String str2) {
		StringBuffer buf = new StringBuffer();
		if (str1 != null) {
			buf.append(str1);
		}
		if (str2 != null) {
			buf.append(str2);
		}
		return buf.toString();
	}

	public static String substr(String str, int begin, int end) {
		return str.substring(begin, end);
	}

	public static Integer strlen(String str) {
		return str.length();
	}

	public static int strcmp(String str1, String str2) {
		return str1.compareTo(str2);
	}

	public static int strcmpIgnoreCase(String str1, String str2) {
		return str1.compareToIgnoreCase(str2);
	}

	public static String toUpper(String str)
	{
		return str.toUpperCase();
	}

	public static String toLower(String str) {
		return str.toLowerCase();
	}

	public static String trim(String str) {
		return str.trim();
	}

	public static Integer find(String srcStr, String findStr) {
		return srcStr.indexOf(findStr);
	}

	/**
	 * matches() requires the whole value to fit the pattern, not just a part of it. The pattern is
	 * compiled again on every call.
	 */
	public static boolean regex(String regex, String value) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}
}
