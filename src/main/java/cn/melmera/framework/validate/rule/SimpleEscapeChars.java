/*
 * Rewrites operator, bracket and space characters as letter codes, with one table for field names
 * and another for EL strings. Both paths trim the input and apply String.replace for every table
 * entry, so matching is literal. An ELMAP key written "\\+" is the two characters backslash and
 * plus, and does not match a lone '+'.
 */
package cn.melmera.framework.validate.rule;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符转义处理类
 * 
 *
 */
public class SimpleEscapeChars implements EscapeChars {

	private static final Map<String, String> FILEDMAP = new HashMap<String, String>();
	private static final Map<String, String> ELMAP = new HashMap<String, String>();

	static {
		FILEDMAP.put("(", "u0028");
		FILEDMAP.put(")", "u0029");
		FILEDMAP.put(">", "gt");
		FILEDMAP.put("<", "lt");
		FILEDMAP.put("=", "eq");
		FILEDMAP.put("+", "a");
		FILEDMAP.put("-", "s");
		FILEDMAP.put("*", "m");
		FILEDMAP.put("/", "d");
		FILEDMAP.put("%", "r");
		FILEDMAP.put(" ", "u0020");
		
		ELMAP.put("\\+", "a");
		ELMAP.put("\\-", "s");
		ELMAP.put("\\*", "m");
		ELMAP.put("//", "d");
		ELMAP.put("\\%", "r");
		ELMAP.put("\\(", "u0028");
		ELMAP.put("\\)", "u0029");
		ELMAP.put("\\>", "gt");
		ELMAP.put("\\<", "lt");
		ELMAP.put("\\=", "eq");
		ELMAP.put("&nbsp;", "u0020");
	}

	@Override
	public String escapeFiled(String context) {
		// For example, 'x (y)' becomes 'xu0020u0028yu0029'. Each key in this table is one
		// character and no code contains a key character, so the HashMap order does not change the
		// result.
		return escape(context.trim(), FILEDMAP);
	}

	@Override
	public Map<String, Object> escapeFiled(Map<String, Object> values) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			map.put(escapeFiled(entry.getKey()).trim(), entry.getValue());
		}
		// The caller's map is emptied. Keys that escape to the same string keep only one of their
		// values.
		values.clear();
		return map;
	}

	@Override
	public String escapeEL(String context) {
		return escape(context.trim(), ELMAP);
	}

	/**
	 * 将指定的特殊字符串替换为对应的转义字符串，比如将&nbsp;替换为u0020等
	 * 
	 * @param context
	 * @param map
	 * @return String
	 */
	private String escape(String context, Map<String, String> map) {
		context = context.trim();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (context.contains(entry.getKey()))
				context = context.replace(entry.getKey(), entry.getValue());
		}
		return context;
	}

}
