/*
 * Turns a formula text into an EL expression and evaluates it against registered data providers.
 * The constructor lowercases the text outside quotes and cuts each avg/sum/max/min/count/countif
 * call out into an AggregateFunction, filed by nesting level. Each call is replaced by that
 * function's runtime variable, and the remaining "key." provider prefixes are rewritten as "key$"
 * while the keys are recorded. Providers are then added through registerDataProvider, which checks
 * them against those keys. evaluate computes the aggregates from the deepest level up into the
 * shared ExecuteRuntimeContext and then runs the EL text through elProxy. valid runs the same
 * steps with FormulaValidedProvider instances.
 */
package cn.melmera.framework.el.extend;

import cn.melmera.framework.el.basical.ELProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class FormulaExpression {
	/**
	 * Formula text exactly as passed to the constructor, before lowercasing.
	 */
	protected String crudeExpression;
	/**
	 * Result of AnalysisExpression that evaluate hands to elProxy; stays null when the constructor
	 * gets a null expression.
	 */
	protected String elExpression;
	protected AbsExcuteAccepter accepter;
	/**
	 * Shared by every aggregate function and the final EL run: it holds the accepter, the
	 * registered providers and the runtime variables that carry aggregate results.
	 */
	private ExecuteRuntimeContext runtimeContext;
	
	// 记录所有聚合函数的列表，包括分层的聚合函数算子
	private Map<Integer, List<AggregateFunction>> mapAggregateFuncs;
	
	// 表达式中的数据源，以表达式中使用的为准
	// 如果有多个，则必须需要在运行中设置合法的数据源
	// 如果只有一个，那么默认为公用的数据源
	private List<String> lstValidProviderKeys;
	
	/**
	 * valid() uses e_valid; evaluate() with no argument uses e_evaluate.
	 */
	public static enum E_RUN_MODE {e_valid,e_evaluate};
	
	/**
	 * Mode of the latest evaluate call; null before the first one.
	 */
	private E_RUN_MODE runMode;
	
	
	ELProxy elProxy = ELProxy.getInstance(GeneralFunctionMapper.class);
	
	public static final String DATA_PROVIDER_TOKEY = ".";
	
	// Aggregate 函数以能识别的字母开头，以左括号结尾，作为辨认标准
	public static final String REGEX_AGGREGATE_FUNCTION_MATCHER = "([a-z]|[0-9]|[_]){0}(avg|sum|max|min|count|countif)\\(";
	// 数据源的合法字符必须以字母开头, 后续可以带数字,以点结尾，作为分隔标准
	public static final String REGEX_DATA_PROVIDER_MATCHER = "([a-z]|[_]){1,}([0-9]){0,}\\.";
	
	
	/**
	 * All parsing happens here, so the provider keys and aggregate functions are known as soon as
	 * construction returns.
	 */
	public FormulaExpression(String expression,AbsExcuteAccepter accepter) throws Exception{
		this.crudeExpression = expression;
		this.accepter = accepter;
		this.mapAggregateFuncs  = new HashMap<Integer, List<AggregateFunction>>();
		this.lstValidProviderKeys = new ArrayList<String>();
		this.runtimeContext = new ExecuteRuntimeContext();
		
		this.runtimeContext.setAccepter(accepter);
		if (crudeExpression != null){
			this.elExpression = AnalysisExpression(this.crudeExpression);
		}
	}
	/**
	 * Returns the index of the ')' that closes the '(' at nFirstLeftBracketPos, skipping nested
	 * pairs by recursion; quotes are not considered. Example: for "f(a(b)c)" from 1, the '(' at 3
	 * comes before the ')' at 5, so the recursive call returns 5, the search resumes at 6 and 7 is
	 * returned.
	 */
	private static int MatchRightBracketPos(String expression,int nFirstLeftBracketPos) throws Exception{
		int nRigthBracketPos = 0;
		int nNextLeftBracketPos = 0;
		int nMatchPos = nFirstLeftBracketPos+1;
		
		while(true){
			nNextLeftBracketPos = expression.indexOf('(',nMatchPos);
			nRigthBracketPos = expression.indexOf(')',nMatchPos);
			
			// No ')' after the search point means an unclosed bracket.
			if (nRigthBracketPos < 0 ) throw new Exception("括号不匹配.");
			
			if (nNextLeftBracketPos >= 0 && nRigthBracketPos > nNextLeftBracketPos){
				nMatchPos = MatchRightBracketPos(expression,nNextLeftBracketPos)+1;
				continue;
			}else{
				break;
			}
		}
		return nRigthBracketPos;
	}
	// 将引号外的内容转为小写，引号内的字符串保持原样
	private static String preProcessExpression(String expression) throws Exception{
		StringBuilder sb = new StringBuilder();
		
		int nMatchStartPos = 0;
		int leftTokenPos = -1;
		int rightTokenPos = -1;
		String token = "'";
		
		// Line breaks and tabs become plain spaces before any scanning.
		expression = expression.trim().replaceAll("[\r\n\t]", " ");		
	
		// Double quotes become single quotes, so only ' delimits strings from here on; for example
		// a Sum("sdFsd") becomes a sum('sdFsd').
		expression = expression.replaceAll("\\\"","'");
		
		while(nMatchStartPos < expression.length()){
			leftTokenPos = expression.indexOf(token,nMatchStartPos);
			
			if (leftTokenPos < 0) break;
			
			if (leftTokenPos > nMatchStartPos){
				sb.append(expression.substring(nMatchStartPos,leftTokenPos).toLowerCase());
			}
			rightTokenPos = expression.indexOf(token,leftTokenPos+1);
			// An opening quote with no closing one rejects the expression.
			if (rightTokenPos < 0 ) throw new Exception("引号左右不匹配");
			
			// The quoted span, quotes included, is copied with its case unchanged.
			nMatchStartPos = rightTokenPos+1;
			sb.append(expression.substring(leftTokenPos, nMatchStartPos));
		}
		// 将最后的子串追加进来
		if(nMatchStartPos < expression.length()){
			sb.append(expression.substring(nMatchStartPos).toLowerCase());
		}
		return sb.toString();
	}
	
	/**
	 * Aggregates are split out first. Any "key." prefix left outside them and outside quotes
	 * becomes "key$" and the key is recorded, so "ca1.x + 1" gives "${ ca1$x + 1 }".
	 */
	public String AnalysisExpression(String expression) throws Exception{
		// 将表达式用小写重新计入
		expression = preProcessExpression(expression);

		String elExpr = AnalysisExpression(expression,0);
		StringBuffer newElExpr = new StringBuffer();
		int nTransePos = 0;
		Pattern pDataSrc = Pattern.compile(REGEX_DATA_PROVIDER_MATCHER);
		Matcher mDataSrc = pDataSrc.matcher(elExpr);
		while(mDataSrc.find()){
			// 引号内的文字不是数据源，原样保留
			if (StringUtils.countMatches(elExpr.substring(0, mDataSrc.start()), "'") % 2 != 0) continue;
			String currProviderKey = elExpr.substring(mDataSrc.start(),mDataSrc.end());
			currProviderKey = currProviderKey.replace(".", "$");
			
			if ( nTransePos < mDataSrc.start()){
				newElExpr.append(elExpr.substring(nTransePos,mDataSrc.start()));
			}
			// The recorded key is the match without its trailing '$'.
			addProviderKey(currProviderKey.substring(0,currProviderKey.length()-1));
			newElExpr.append(currProviderKey);
			nTransePos = mDataSrc.end();
		}
		if (nTransePos < elExpr.length()-1){
			newElExpr.append(elExpr.substring(nTransePos));
		}
		return newElExpr.toString();
	}
	// 拆分表达式，将聚焦函数和非聚合函数进行拆分开来
	public String AnalysisExpression(String expression,int nLevel) throws Exception{
		String elExpr = "";
		String expressionDesp = "";
		
		int nLeftBracketPos = 0;
		int nRightBracketPos = 0;
		
		int nMatchPos = 0;
		
		do {
			Pattern pAggregateFunc = Pattern.compile(REGEX_AGGREGATE_FUNCTION_MATCHER);
			Pattern pDataSrc = Pattern.compile(REGEX_DATA_PROVIDER_MATCHER);
			
			// Matching runs on the unparsed tail, so positions from m are offset by nMatchPos.
			Matcher m = pAggregateFunc.matcher(expression.substring(nMatchPos));
			
			if (m.find() == false) break;
			
			//拆分子表达式
			String funcName = expression.substring(nMatchPos+m.start(),nMatchPos+m.end() -1);
			
			nLeftBracketPos = nMatchPos + m.end() -1;
			nRightBracketPos = MatchRightBracketPos(expression,nLeftBracketPos);
			
			String subExpression = expression.substring(nLeftBracketPos+1,nRightBracketPos);
			
			// 将聚合函数与前端有用的字符一起存储
			if (nLeftBracketPos - funcName.length() > 0){
				elExpr = elExpr + expression.substring(nMatchPos,nLeftBracketPos - funcName.length());
			}
			
			// Nested aggregates are parsed and registered before the enclosing one, so the inner
			// text already refers to their variables.
			String subELExpression = AnalysisExpression(subExpression,nLevel+1);
			
			nMatchPos = nRightBracketPos+1;
			
			// 保存聚合函数
			expressionDesp = funcName + "(" + subExpression +")";
			
			String providerKey = null;
			
			Matcher mDataSrc = pDataSrc.matcher(subELExpression);
			
			// Every provider prefix outside quotes in one aggregate must name the same key,
			// ignoring case.
			while(mDataSrc.find()){
				if (StringUtils.countMatches(subELExpression.substring(0, mDataSrc.start()), "'") % 2 != 0) continue;
				String currProviderKey = subELExpression.substring(mDataSrc.start(),mDataSrc.end()-1);
				if (providerKey!=null && providerKey.equalsIgnoreCase(currProviderKey) == false){
					throw new Exception("同一个聚合函数中，只能用到一个数据源");
				}
				providerKey = currProviderKey;
			}
			if (providerKey != null) {
				// Removes each "key." so the function's text uses bare field names; the key is
				// kept on the function instead. Keys hold only letters, digits and underscores, so
				// they need no regex escaping.
				subELExpression = subELExpression.replaceAll(providerKey + "\\" + ".", "");
				addProviderKey(providerKey);
			}
			
			AggregateFunction aggregateFunc = registerAggregateFunc(funcName,expressionDesp,subELExpression,nLevel, providerKey);
			
			if (aggregateFunc == null) throw new Exception("注册AggregateFunction失败.");
			
			// The whole call is replaced by the function's runtime variable, which evaluate fills
			// before the EL runs.
			elExpr = elExpr + aggregateFunc.getRuntimeVariantName();	
		}while(nMatchPos < expression.length());
	
		// Text after the last aggregate, or the whole text when there is none.
		if  ( nMatchPos < expression.length()){
			elExpr = elExpr + expression.substring(nMatchPos);
		}
		// 外层表达式自动转换为变量表达式
		if (nLevel == 0
				&& elExpr != null
				&& elExpr.length() > 0){
			elExpr = "${ "+elExpr+" }";
		}
		return elExpr;
	}
	
	/**
	 * Looks for an earlier call with the same name and description, scanning from the highest
	 * level key down to 0 and stopping at the first missing level. A match at the same or a deeper
	 * level is returned and the new object is dropped. A shallower match is pointed at the new
	 * function, which is then registered too. Example: in "sum(x)+max(sum(x))" the level-0 sum(x)
	 * comes first; the later level-1 sum(x) is registered and the level-0 one refers to it.
	 */
	public AggregateFunction registerAggregateFunc(String funcName,String expressionDesp, String elExpression, int nLevel, String providerKey){
		AggregateFunction func = new AggregateFunction(funcName,expressionDesp,elExpression,nLevel, providerKey);
		
		// 检查是否有上层的函数定义，则引用上层的数据
		// 如果有，那么用上层的函数作为输出结果
		
		for(int i = mapAggregateFuncs.size();i > 0; i--){
			int nCurrLevel = i - 1;
			List<AggregateFunction> lst = mapAggregateFuncs.get(nCurrLevel);
			if (lst == null) break;
			for(AggregateFunction currFunc :lst ){
				if (currFunc.funcName.equalsIgnoreCase(funcName)
						&& currFunc.expression.equalsIgnoreCase(expressionDesp)){
					// nLevel表示函数所在的层次
					// level = 0，为最高层
					// 小于等于当前表达式函数的level
					if (currFunc.level >= nLevel){
						return currFunc;
					}else{
						currFunc.setReferAggregateFunction(func);
						break;
					}
				}
			}
		}
		
		List<AggregateFunction> lstFunctions = mapAggregateFuncs.get(nLevel);
		
		if (lstFunctions == null){
			lstFunctions = new ArrayList<AggregateFunction>();
			mapAggregateFuncs.put(nLevel, lstFunctions);
		}
		
		// The index is the function's position within its level list.
		func.setIndex(lstFunctions.size());
		// The aggregate implementation is resolved by name with an empty prefix.
		func.method = AggregateFunctionMapper.getInstance().resolveFunction("", func.funcName);
		
		lstFunctions.add(func);
		
		return func;
	}
	
	/**
	 * Case-sensitive duplicate check that keeps first-seen order.
	 */
	private void addProviderKey(String providerKey){
		for(int i=0;i<lstValidProviderKeys.size();i++){
			if (lstValidProviderKeys.get(i).equals(providerKey)) return;
		}
		lstValidProviderKeys.add(providerKey);
	}

	/**
	 * A provider is accepted when its name matches a key from the expression, ignoring case. When
	 * the expression names no key, only the first provider gets through, and evaluate later makes
	 * it current. The final answer comes from the context's own registration.
	 */
	public boolean registerDataProvider(AbsDataProvider provider){
		boolean bValid = false;
		for(int i=0;i<lstValidProviderKeys.size();i++){
			if (lstValidProviderKeys.get(i).equalsIgnoreCase(provider.getProviderName())){
				bValid = true;
				break;
			}
		}
		if(!bValid){
			if (lstValidProviderKeys.size() != 0 || runtimeContext.getDataProviderCount()!=0){
				return false;
			}
		}
		return runtimeContext.registerDataProvider(provider.getProviderName(), provider);
	}
	
	public boolean isValidProvider(String providerkey){

		for(int i=0;i<lstValidProviderKeys.size();i++){
			if (lstValidProviderKeys.get(i).equalsIgnoreCase(providerkey)){
				return true;
			}
		}
		return false;
	}
	
	// 专门用于只有一个数据源的表达式计算
	public Object evaluate() throws Exception
	{	
		return evaluate(E_RUN_MODE.e_evaluate);
	}

	public Object evaluate(E_RUN_MODE eMode) throws Exception{
		runMode = eMode;
		// Clearing first keeps variables of an earlier run out of this one.
		runtimeContext.clearAllRuntimeVariant();

		// 遍历求解聚合函数，并将值填入到运行变量中
		for(int i = mapAggregateFuncs.size() - 1; i >= 0; i--){
			int nLevel = i;// 从最低层次开始解析
			List<AggregateFunction> lstFunctions = mapAggregateFuncs.get(nLevel);
			
			for(AggregateFunction func : lstFunctions){
				// 检查是否有上层的函数定义，则引用上层的数据
				// 如果有，那么用上层的函数作为输出结果，没有可以放心大胆的计算了
				AggregateFunction funcRefer = func.getHighestLevelReferAggregateFunction();
				// A function that points to another identical call takes that call's stored result
				// instead of executing again.
				if(funcRefer != null){
					// 将变量中数据复制到新的函数中，结束
					runtimeContext.registerRuntimeVariant(func.getRuntimeVariantName(), runtimeContext.getParameterByName(funcRefer.getRuntimeVariantName()));
				}else{	
					func.execute(runtimeContext, null);
				}
			}
		}
		// The single provider becomes current only when the expression names no key and exactly
		// one provider is registered; otherwise current is cleared.
		if (lstValidProviderKeys.size() == 0 && runtimeContext.getDataProviderCount() == 1){
			runtimeContext.setCurrDataProvider(runtimeContext.getDataProvider(null));
		}else{
			runtimeContext.setCurrDataProvider(null);
		}
		runtimeContext.setCurrDataObject(null);

		return elProxy.execute(this.elExpression, runtimeContext);
	}
	
	/**
	 * Throws when the formula cannot be parsed or evaluated. The bracket counts include brackets
	 * inside quotes.
	 */
	public static void valid(String expression) throws Exception{
		String expr = expression.toLowerCase().trim();
		expr = expr.replaceAll("[\r\n\t]", "");
		int nLeftBracketCount=0;
		int nRightBracketCount=0;
		int nLeftBracketPos = expr.indexOf('(');
		int nRightBracketPos = expr.indexOf(')');
        while(nLeftBracketPos >= 0){
        	nLeftBracketCount++;
        	nLeftBracketPos = expr.indexOf('(',nLeftBracketPos + 1);
        }
        while(nRightBracketPos >= 0){
        	nRightBracketCount++;
        	nRightBracketPos = expr.indexOf(')',nRightBracketPos + 1);
        }
        if (nLeftBracketCount != nRightBracketCount){
        	throw new Exception("左右括号数量不匹配");
        }
        
		// A null accepter is used, and each parsed key gets a FormulaValidedProvider. With no
		// keys, one provider named "global" is added, which registerDataProvider accepts because
		// both the key list and the context are empty.
		FormulaExpression formulaExpr = new FormulaExpression(expression,null);
		Iterator<String> iterKeyName = formulaExpr.lstValidProviderKeys.iterator();
		while(iterKeyName.hasNext()){
		      String providerName = iterKeyName.next();
		      FormulaValidedProvider provider = new FormulaValidedProvider(providerName);		
		      formulaExpr.registerDataProvider(provider);
		}
		if (formulaExpr.lstValidProviderKeys.size() < 1){
			String providerName = "global";
			FormulaValidedProvider provider = new FormulaValidedProvider(providerName);		
			formulaExpr.registerDataProvider(provider);
		}
		// e_valid mode still executes every aggregate and the EL text, so errors surface as
		// exceptions.
		formulaExpr.evaluate(E_RUN_MODE.e_valid);
	}
	
	public E_RUN_MODE getRunMode() {
		return runMode;
	}
	
	/**
	 * Prints the preprocessed form of a sample, showing that case is folded only outside quotes.
	 */
	public static void main1(String[] args) throws Exception {
		String str = "a Sum(\"sdFsd\") + aBc +'sWWWdAf'F";
		String s = preProcessExpression(str);
		System.out.println(s);
	}
	
	/**
	 * Validates a sample formula and rethrows any failure as IllegalArgumentException with the
	 * cause attached.
	 */
	public static void main(String[] args) throws Exception{
		String str2 = "  ( as( casewhen( SUM(CA1.S_CALL_ATT) == 0  OR SUM(CA1.T_CALL_ATT) == 0 , 100 , ROUND(100*(SUM(CA1.S_CALL_SEIZE)/SUM(CA1.S_CALL_ATT)) * (SUM(CA1.T_CALL_SEIZE)/SUM(CA1.T_CALL_ATT)) ,2) ) ,\"CA1.2G无线接通率%\")  >== 90 ) ";
		try{
			valid(str2);
		}catch(Exception e){
			throw new IllegalArgumentException("错误的指标定义",e);
		}
	}
}
