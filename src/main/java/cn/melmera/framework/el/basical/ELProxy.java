/*
 * Sets up the EL engine once per process and keeps a stack of runtime contexts for each thread,
 * which variable lookups read. getInstance builds the single instance, and its constructor
 * installs an ELVariableResolver and a function mapper into ELExpressionEvaluat. run and execute
 * then evaluate an expression against a context, and ELExpressionEvaluat pushes and pops that
 * context around each evaluation.
 */
package cn.melmera.framework.el.basical;

import cn.melmera.framework.el.extend.GeneralFunctionMapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.FunctionMapper;

public class ELProxy {

	/**
	 * Created once by getInstance; later calls ignore the mapper class they pass.
	 */
	static ELProxy elProxy_;

	/**
	 * A null class falls back to ELFunctionMapper. The class needs an accessible no-argument
	 * constructor; if creating it fails, the error is only printed and the mapper installed
	 * before, null at first, stays in place.
	 */
	public ELProxy(Class<?> clsFunctionMapper) {
		if (clsFunctionMapper == null)
			clsFunctionMapper = ELFunctionMapper.class;
		ELExpressionEvaluat.setVariableResolver(new ELVariableResolver());
		try {
			ELExpressionEvaluat.setFunctionMapper((FunctionMapper) clsFunctionMapper.newInstance());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each thread gets its own list, used as a stack whose top is the last element, so evaluations
	 * on different threads never see each other's contexts.
	 */
	static final ThreadLocal<List<ELRuntimeContext>> threadLocalContextStack = new ThreadLocal<List<ELRuntimeContext>>() {
		protected List<ELRuntimeContext> initialValue() {
			return new ArrayList<ELRuntimeContext>();
		}
	};

	static List<ELRuntimeContext> getContextStack() {
		return threadLocalContextStack.get();
	}

	/**
	 * Synchronized so that two threads cannot both build an instance; the first caller's mapper
	 * class is the one kept.
	 */
	public static synchronized ELProxy getInstance(@SuppressWarnings("rawtypes") Class clsFunctionMapper) {
		if (elProxy_ == null) {
			elProxy_ = new ELProxy(clsFunctionMapper);
		}
		return elProxy_;
	}

	/**
	 * Returns null when nothing is being evaluated on this thread.
	 */
	public static ELRuntimeContext currentRunTimeEL() {
		ELRuntimeContext executionContext = null;
		List<ELRuntimeContext> stack = ELProxy.getContextStack();
		if (!stack.isEmpty())
			executionContext = stack.get(stack.size() - 1);
		return executionContext;
	}

	public static void pushCurrentContext(ELRuntimeContext ctx) {
		List<ELRuntimeContext> contextStack = ELProxy.getContextStack();
		contextStack.add(ctx);
	}

	/**
	 * The removed top must be the same object that was pushed, compared by identity; otherwise an
	 * exception is thrown, though the entry is already gone. Calling this on an empty stack fails
	 * with an index exception.
	 */
	public static void popCurrentContext(ELRuntimeContext ctx) throws Exception {
		List<ELRuntimeContext> contextStack = ELProxy.getContextStack();
		if (contextStack.remove(contextStack.size() - 1) != ctx) {
			throw new Exception("EL Run time stack error\r\n");
		}
	}

	/**
	 * Each argument is stored under its class name. With exactly one argument, any variable name
	 * in the expression resolves to it through the context's single-entry fallback. Evaluation
	 * errors are printed, and null is returned.
	 */
	public Object run(String express, Object... objects) {
		ELDefaultRuntimeContext ctx = new ELDefaultRuntimeContext();
		if (objects != null) {
			for (Object obj : objects) {
				ctx.pushParam(obj);
			}
		}
		Object result = null;
		try {
			result = ELExpressionEvaluat.evaluate(express, ctx);
		} catch (ELException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike run, evaluation errors reach the caller.
	 */
	public Object execute(String express, ELRuntimeContext ctx) throws Exception {
		try {
			return ELExpressionEvaluat.evaluate(express, ctx);
		} catch (ELException e) {
			throw e;
		}
	}

	/**
	 * Returns null, after printing the error, when the text does not fit the pattern.
	 */
	public static java.util.Date StringToDate(String dateStr, String formatStr) {
		java.text.DateFormat dateFormat = new java.text.SimpleDateFormat(formatStr);
		java.util.Date date = null;
		try {
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static void main1(String[] args) {
		ELProxy el = getInstance(GeneralFunctionMapper.class);
		int nState = 2;
		int nCount=100;
		java.util.Date d1 = StringToDate("2013-01-01 13:45:00", "yyyy-MM-dd HH:mm:ss");
		java.util.Date d2 = StringToDate("2013-01-01 12:45:00", "yyyy-MM-dd HH:mm:ss");
		ELDefaultRuntimeContext ctx = new ELDefaultRuntimeContext();
		ctx.pushParam("d1", d1);
		ctx.pushParam("d2", d2);
		try {
			System.out.println(el.execute("${ 17 % 10 }", ctx));
			System.out.println(el.execute("${ d1>=d2 }", ctx));
			System.out.println(el.execute("${ trunc(d1)== trunc(d2) }", ctx));
			System.out.println(el.execute("${ add_months(add_days( trunc(to_date('2013-04-12 15:31:54', 'yyyy-MM-dd hh24:mi:ss'), 'mm'), -1), -1) }", ctx));

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (d2.compareTo(d1) == 0)
			System.out.println("yes");
		System.out.println(el.run("${ round(casewhen(nCount>100, 100, nCount>0, 96/nCount, 0),1)   }", nCount));
		String result=(String)el.run("${ decode(1.0+1.3, 0, '未处理', 1, \"已提交\", 6-4, \"已审批\", \"unknow\") }",nState);
        System.out.println(result);
	}

	public static void main2(String[] args) {
		String str = "ad\r\nb\t\tc\nde\rc\nf";
		str = str.replaceAll("[\r\n\t]", "");
		ELProxy el = getInstance(null);
		Object db = el.run("${ total(1,2,3,4,5) }", 45);
		System.out.println(db.toString());

		System.out.println("init environment ...");
		List<Float> lst1 = new ArrayList<Float>();
		List<Integer> lst2 = new ArrayList<Integer>();
		for (Integer i = 1; i <= 10000; i++) {
			lst1.add(i * 1.1f);
			lst2.add(i);
		}
		System.out.println("runing ...");
		long startTime = System.currentTimeMillis();
		Object objSum = null;
		Object objAvg = null;
		for (long i = 0; i < 1; i++) {
			// lst1 holds Floats, so avg takes its double branch; lst2 holds Integers, so sum
			// returns a Long.
			objAvg = el.run("${ avg(lst)/10.0 }", lst1);
			objSum = el.run("${ sum(lst)-50 }", lst2);
		}
		System.out.println("the sum value:" + objSum.toString() + "\navg value:" + objAvg.toString());
		long endTime = System.currentTimeMillis();
		System.out.println("程序运行时间： " + (endTime - startTime) + "ms");
	}

	public static void main(String[] args) throws Exception {
		ELProxy el = getInstance(GeneralFunctionMapper.class);

		ELDefaultRuntimeContext ctx = new ELDefaultRuntimeContext();

		ArrayList<Float> lst1 = new ArrayList<Float>();
		lst1.add(41.862f);

		ArrayList<Float> lst2 = new ArrayList<Float>();
		lst2.add(43f);
		// These two lists are stored under explicit names, so an expression must refer to them by
		// those names.
		ctx.pushParam("meancelltcp", lst1);
		ctx.pushParam("p_cell_trx_pow", lst2);

		String express = "${sum_number(2,4,6,8)}";
		System.out.println(el.execute(express, ctx));

	}
}
