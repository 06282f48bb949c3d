/*
 * Holds one aggregate call taken from an expression: its EL argument text, the reflected function
 * that computes it, and its level and index. execute either copies an already computed result from
 * the top of its reference chain, or finds the data provider by key, makes it the context's
 * current provider and invokes the function with this object and the context. The functions call
 * back into evalutateParamValue once per row, and the shared ELProxy reads that row's values from
 * the context. Each result is registered under a name built from level and index. level, index and
 * method must be set before execute runs.
 */
package cn.melmera.framework.el.extend;

import cn.melmera.framework.el.basical.ELProxy;

import java.lang.reflect.Method;

public class AggregateFunction {
	protected String funcName;
	protected String expression;				//表达式内容
	protected String elExpression;			//表达式内容
	protected Method method;
	protected Integer level;				//层次（初始）
	protected Integer index;				//序号（该层次从起点0开始的）
	protected AggregateFunction referAggregateFunc;	//当前所引用的（链条）
	protected String providerKey;
	public static final ELProxy elProxy = ELProxy.getInstance(GeneralFunctionMapper.class);

	public static final String RUNTIME_FUCTION_TOKEN = "#runtime_";

	public AggregateFunction(String funcName, String expression, String elExpression, int nLevel, String providerKey) {
		this.funcName = funcName;
		this.expression = expression;
		// The argument is wrapped so ELProxy treats it as an EL expression, e.g. "price*qty"
		// becomes "${ price*qty }"; setElExpression stores its argument without this wrapping.
		this.elExpression = "${ " + elExpression + " }";
		level = nLevel;
		this.providerKey = providerKey;

		referAggregateFunc = null;
	}

	public void setReferAggregateFunction(AggregateFunction func) {
		referAggregateFunc = func;
	}

	/**
	 * Follows referAggregateFunc links to the last one, e.g. A refers to B and B refers to C gives
	 * C; returns null when this function refers to nothing.
	 */
	public AggregateFunction getHighestLevelReferAggregateFunction() {
		AggregateFunction func = this.referAggregateFunc;
		while (func != null) {
			if (func.referAggregateFunc != null) {
				func = func.referAggregateFunc;
			}
			else {
				break;
			}
		}
		return func;
	}

	public void execute(ExecuteRuntimeContext ctx, final AbsExcuteAccepter accepter) throws Exception {
		AggregateFunction funcRefer = getHighestLevelReferAggregateFunction();
		if (funcRefer != null) {
			// The referenced function must already have executed, so that its runtime variable is
			// registered; getParameterByName returns runtime variables before it asks any
			// provider.
			ctx.registerRuntimeVariant(getRuntimeVariantName(), ctx.getParameterByName(funcRefer.getRuntimeVariantName())); //引用函数的结果直接替换至变量中
		}
		else {
			AbsDataProvider<Object> provider = ctx.getDataProvider(providerKey);
			if (provider == null) {
				throw new Exception("没有指定数据源. ds='" + providerKey + "'");
			}
			// The functions iterate ctx.currDataProvider, so the provider has to be set before the
			// invoke.
			ctx.setCurrDataProvider(provider);
			// For a public static function the receiver argument is ignored, and the remaining two
			// arguments fill its (AggregateFunction, ExecuteRuntimeContext) parameters.
			Object result = method.invoke(this, this, ctx);
			ctx.registerRuntimeVariant(getRuntimeVariantName(), result);
		}
	}

	public Object evalutateParamValue(ExecuteRuntimeContext ctx) throws Exception {
		return elProxy.execute(elExpression, ctx);
	}

	/**
	 * Level 2 and index 0 give "#runtime_2_0"; both must be non-null, or toString throws.
	 */
	String getRuntimeVariantName() {
		return RUNTIME_FUCTION_TOKEN + level.toString() + "_" + index.toString();
	}

	/**
	 * Reads the digits between the token and the next underscore, e.g. "#runtime_2_0" gives 2 and
	 * "#runtime__0" gives null; throws when the token is not at position 0 or no underscore
	 * follows it.
	 */
	static Integer parseLevelByRuntimeVariantName(String varName) throws Exception {
		if (varName == null) {
			throw new Exception("AggregateFunction::parseLevelByRuntimeVariantName() invalid param varname == null");
		}
		int nPosTokenFirst = varName.indexOf(RUNTIME_FUCTION_TOKEN);
		if (nPosTokenFirst != 0) {
			throw new Exception("AggregateFunction::parseLevelByRuntimeVariantName() invalid variant name, varname=" + varName);
		}
		int nPosTokenSecond = varName.indexOf("_", nPosTokenFirst + RUNTIME_FUCTION_TOKEN.length());
		if (nPosTokenSecond < 0) {
			throw new Exception("AggregateFunction::parseLevelByRuntimeVariantName() invalid variant name, varname=" + varName);
		}
		if (nPosTokenSecond - (nPosTokenFirst + RUNTIME_FUCTION_TOKEN.length()) > 0) {
			return Integer.parseInt(varName.substring(nPosTokenFirst + RUNTIME_FUCTION_TOKEN.length(), nPosTokenSecond));
		}

		return null;
	}

	/**
	 * Reads everything after the first underscore that follows the token, e.g. "#runtime_2_10"
	 * gives 10 and "#runtime_2_" gives null.
	 */
	static Integer parseIndexByRuntimeVariantname(String varName) throws Exception {
		if (varName == null) {
			throw new Exception("AggregateFunction::parseIndexByRuntimeVariantname() invalid variant name, varname==null");
		}
		int nPosTokenFirst = varName.indexOf(RUNTIME_FUCTION_TOKEN);
		if (nPosTokenFirst != 0) {
			throw new Exception("AggregateFunction::parseIndexByRuntimeVariantname() invalid variant name, varname=" + varName);
		}
		int nPosTokenSecond = varName.indexOf("_", nPosTokenFirst + RUNTIME_FUCTION_TOKEN.length());
		if (nPosTokenSecond < 0) {
			throw new Exception("AggregateFunction::parseIndexByRuntimeVariantname() invalid variant name, varname=" + varName);
		}

		if (varName.length() - nPosTokenSecond > 1) {
			return Integer.parseInt(varName.substring(nPosTokenSecond + 1));
		}

		return null;
	}

	/**
	 * @return 原始表达式
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @param expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * @return el表达式
	 */
	public String getElExpression() {
		return elExpression;
	}

	/**
	 * @param elExpression
	 */
	public void setElExpression(String elExpression) {
		this.elExpression = elExpression;
	}

	/**
	 * @return 执行该表达式需要调用的方法。
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * @param method
	 */
	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * @return 该表达式的层次
	 */
	public Integer getLevel() {
		return level;
	}

	/**
	 * @param level
	 */
	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * @return 该表达式本层的序号。
	 */
	public Integer getIndex() {
		return index;
	}

	/**
	 * @param index
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}
}
