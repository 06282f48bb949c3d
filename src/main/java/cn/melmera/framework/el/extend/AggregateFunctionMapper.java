/*
 * Provides the aggregate functions that AggregateFunction.execute invokes by reflection, plus a
 * case-insensitive name lookup that finds them. Each function walks ctx.currDataProvider, makes
 * every row the context's current data object, and evaluates the function's EL argument, which
 * then reads that row through getParameterByName. In sum, avg, max and min, the first non-null
 * value decides the arithmetic: Float or Double selects double, and any other Number selects long.
 * An empty or absent iterator gives null, and so does a first value of a type the function does
 * not handle.
 */
package cn.melmera.framework.el.extend;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * 用于实现自定义函数的映射类
 * 
 * 请注意，该函数作为 EL 函数库使用，因而必须是 public static 型的方法。
 * 所有的函数必须有返回值。
 * 函数入参为两个，类型依次是AggregateFunction和ExecuteRuntimeContext
 * 所有的数值类型，计算机内部应当都表达为了Long型，小数都表达为double型
 * 
 * 
 */
public class AggregateFunctionMapper
{
	private static AggregateFunctionMapper funcmapper_ = null;

	/**
	 * Nothing in this class assigns it, so it stays null, and every "no value" path returns null.
	 */
	private static Double defRetValue = null;

	/**
	 * 获得单例的实现
	 */
	public static synchronized AggregateFunctionMapper getInstance()
	{
		if (funcmapper_ == null)
		{
			funcmapper_ = new AggregateFunctionMapper();
		}
		return funcmapper_;
	}

	public Method resolveFunction(String prefix, String localName)
	{
		// getMethods also returns inherited public methods, and its order is unspecified, so if
		// two names differ only in case, either one may be returned.
		Method[] methods = this.getClass().getMethods();

		for (Method method : methods)
		{
			if (method.getName().equalsIgnoreCase(localName))
			{
				return method;
			}
		}
		return null;
	}

	public static Object sum(AggregateFunction aggregateFunction, ExecuteRuntimeContext ctx) throws Exception
	{
		Iterator<Object> iter = ctx.currDataProvider.createIterator();
		if (iter == null || iter.hasNext() == false)
		{
			return null;
		}

		Object result = defRetValue;
		Object entry = null;

		// Iteration also stops at a null entry, so rows after a null row are never visited.
		while (iter.hasNext() && (entry = iter.next()) != null)
		{
			ctx.setCurrDataObject(entry);
			// Rows whose argument evaluates to null are skipped until a value decides the type.
			result = aggregateFunction.evalutateParamValue(ctx);
			if (result != null)
			{
				break;
			}
		}

		if (result == null)
		{
			return defRetValue;
		}

		// Values 1.5, null, 2 give the Double 3.5; values 1, 2.7 take the long path, where 2.7
		// becomes 2, giving 3.
		if (result instanceof Float || result instanceof Double) // double
		{
			Double total = ((Number) result).doubleValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null)
				{
					total += ((Number) ret).doubleValue();
				}
			}
			return total;
		}
		else if (result instanceof Number) // long
		{
			Long total = ((Number) result).longValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null)
				{
					total += ((Number) ret).longValue();
				}
			}
			return total;
		}

		// Reached when the first value is not a Number, e.g. a String or a Boolean.
		return defRetValue;
	}

	public static Object avg(AggregateFunction aggregateFunction, ExecuteRuntimeContext ctx) throws Exception
	{
		Iterator<Object> iter = ctx.currDataProvider.createIterator();
		if (iter == null || iter.hasNext() == false)
		{
			return null;
		}

		Object result = defRetValue;
		Object entry = null;

		while (iter.hasNext() && (entry = iter.next()) != null)
		{
			ctx.setCurrDataObject(entry);
			result = aggregateFunction.evalutateParamValue(ctx);
			if (result != null)
			{
				break;
			}
		}

		if (result == null)
		{
			return defRetValue;
		}

		// The count starts at 1 because the first non-null value is already in the total, and
		// later null values are not counted.
		int nRecordCount = 1; // 本条（首条）记录已经符合要求
		if (result instanceof Float || result instanceof Double) // double
		{
			Double total = ((Number) result).doubleValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null)
				{
					total += ((Number) ret).doubleValue();
					nRecordCount++;
				}
			}
			// Double divided by float gives a double, so this path returns a Double.
			return total / (nRecordCount * 1.0f);
		}
		else if (result instanceof Number) // long
		{
			Long total = ((Number) result).longValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null)
				{
					total += ((Number) ret).longValue();
					nRecordCount++;
				}
			}
			// long divided by float gives a float, so this path returns a Float; e.g. 2, null, 4
			// give 6 / 2.0f = 3.0.
			return total / (nRecordCount * 1.0f);
		}

		return defRetValue;
	}

	/**
	 * Counts rows without evaluating the argument, stopping at the first null entry; an empty
	 * provider gives null, not 0.
	 */
	public static Integer count(AggregateFunction aggregateFunction, ExecuteRuntimeContext ctx) throws Exception
	{
		Iterator<Object> iter = ctx.currDataProvider.createIterator();
		if (iter == null || iter.hasNext() == false)
		{
			return null;
		}

		int nRecordCount = 0;

		while (iter.hasNext() && iter.next() != null)
		{
			nRecordCount++;
		}
		
		return nRecordCount;
	}

	public static Integer countif(AggregateFunction aggregateFunction, ExecuteRuntimeContext ctx) throws Exception
	{
		Iterator<Object> iter = ctx.currDataProvider.createIterator();
		if (iter == null || iter.hasNext() == false)
		{
			return null;
		}

		int nRecordCount = 0;
		Object entry = null;

		// Only a Boolean true counts; null and non-Boolean results are ignored.
		while (iter.hasNext() && (entry = iter.next()) != null)
		{
			ctx.setCurrDataObject(entry);
			Object ret = aggregateFunction.evalutateParamValue(ctx);
			if (ret != null && ret instanceof Boolean)
			{
				if ((Boolean) ret)
				{
					nRecordCount++;
				}
			}
		}

		return nRecordCount;
	}

	/**
	 * Numbers follow the double or long path; a first String value selects lexicographic
	 * compareTo, so "b" beats "a10".
	 */
	public static Object max(AggregateFunction aggregateFunction, ExecuteRuntimeContext ctx) throws Exception
	{
		Iterator<Object> iter = ctx.currDataProvider.createIterator();
		if (iter == null || iter.hasNext() == false)
		{
			return null;
		}

		Object result = defRetValue;
		Object entry = null;

		while (iter.hasNext() && (entry = iter.next()) != null)
		{
			ctx.setCurrDataObject(entry);
			result = aggregateFunction.evalutateParamValue(ctx);
			if (result != null)
			{
				break;
			}
		}

		if (result == null)
		{
			return defRetValue;
		}

		if (result instanceof Float || result instanceof Double) // double
		{
			Double retValue = ((Number) result).doubleValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null && retValue < ((Number) ret).doubleValue())
				{
					retValue = ((Number) ret).doubleValue();
				}
			}
			return retValue;
		}
		else if (result instanceof Number) // long
		{
			Long retValue = ((Number) result).longValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null && retValue < ((Number) ret).longValue())
				{
					retValue = ((Number) ret).longValue();
				}
			}
			return retValue;
		}
		else if (result instanceof String) // String
		{
			String retValue = (String) result;
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				// A later value that is not a String makes the cast throw ClassCastException.
				if (ret != null && retValue.compareTo((String) ret) < 0)
				{
					retValue = (String) ret;
				}
			}
			return retValue;
		}

		return defRetValue;
	}

	/**
	 * Works like max with each comparison reversed.
	 */
	public static Object min(AggregateFunction aggregateFunction, ExecuteRuntimeContext ctx) throws Exception
	{
		Iterator<Object> iter = ctx.currDataProvider.createIterator();
		if (iter == null || iter.hasNext() == false)
		{
			return null;
		}

		Object result = defRetValue;
		Object entry = null;

		while (iter.hasNext() && (entry = iter.next()) != null)
		{
			ctx.setCurrDataObject(entry);
			result = aggregateFunction.evalutateParamValue(ctx);
			if (result != null)
			{
				break;
			}
		}

		if (result == null)
		{
			return defRetValue;
		}

		if (result instanceof Float || result instanceof Double) // double
		{
			Double retValue = ((Number) result).doubleValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null && retValue > ((Number) ret).doubleValue())
				{
					retValue = ((Number) ret).doubleValue();
				}
			}
			return retValue;
		}
		else if (result instanceof Number) // long
		{
			Long retValue = ((Number) result).longValue();
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null && retValue > ((Number) ret).longValue())
				{
					retValue = ((Number) ret).longValue();
				}
			}
			return retValue;
		}
		else if (result instanceof String) // String
		{
			String retValue = (String) result;
			while (iter.hasNext() && (entry = iter.next()) != null)
			{
				ctx.setCurrDataObject(entry);
				Object ret = aggregateFunction.evalutateParamValue(ctx);
				if (ret != null && retValue.compareTo((String) ret) > 0)
				{
					retValue = (String) ret;
				}
			}
			return retValue;
		}

		return defRetValue;
	}

}
