/*
 * Runs a rule with the ELProxy engine. Each map entry of the input becomes a runtime variable, and
 * each name~='pattern' condition is rewritten into a regex(...) call whose pattern is stored as an
 * extra variable. The rewritten text is then evaluated inside ${...}. Expression splits the rule
 * at & and | outside quotes, so that whole conditions can be found and replaced.
 */
package cn.melmera.framework.validate.rule.el;

import cn.melmera.framework.el.basical.ELFunctionMapper;
import cn.melmera.framework.el.basical.ELProxy;
import cn.melmera.framework.el.extend.ExecuteRuntimeContext;
import cn.melmera.framework.validate.common.ValidateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持Apache EL类型的规则表达式的解析
 */
public class RunApacheEl implements RunEL {

	private ELProxy el = ELProxy.getInstance(ELFunctionMapper.class);
	
	/**
	 * 正则校验函数名及其参数变量名
	 */
	private static final String REGEX = "regex";
	
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(String els, Object obj) throws ValidateException {
		try{
			ExecuteRuntimeContext ctx = new ExecuteRuntimeContext();
			// The input must be a Map; any other type fails here and, like every error in this
			// method, is rethrown as ValidateException.
			Map<String,Object> map = (Map<String,Object>)obj;
			for(Map.Entry<String,Object> entry : map.entrySet()){
				ctx.registerRuntimeVariant(entry.getKey(), entry.getValue());
			}
			
			String expression = getEl(els, ctx);
			// The result is cast and unboxed to boolean, so a null or non-Boolean result also ends
			// in ValidateException.
			boolean result = (Boolean) el.execute("${"+expression+"}", ctx);
			ctx.clearAllRuntimeVariant();
			return result;
		}catch(Exception e){
			throw new ValidateException(e);
		}
	}
	
	/**
	 * 将规则中的正则化规则替换成正则表达式符合包
	 * 
	 * @param els
	 * @param ctx
	 * @return
	 */
	private String getEl(String els, ExecuteRuntimeContext ctx){
		List<String> list = Expression.tokenize(els);
		int n = 0;
		for(String el : list){
			if(el.contains("~=")){
				// Example: "WKPI0007~='^[0-9]\\d*$'" becomes "regex(regex0,WKPI0007)". The pattern,
				// with its quotes removed, is registered as the variable "regex0"; each pattern
				// condition gets a variable of its own.
				String[] elInfo = el.split("~=");
				String pattern = elInfo[1].replace("'", "");
				String var = REGEX + (n++);
				ctx.registerRuntimeVariant(var, pattern);
				
				String call = REGEX + "(" + var +"," + elInfo[0] + ")";
				// replace swaps every occurrence, so an identical condition that appears twice is
				// rewritten with the first variable.
				els = els.replace(el, call);
			}
		}
		return els;
	}
	
  static class Expression {  
      /**
       * Splits at the empty positions before and after each '&' or '|' outside quotes (an even
       * number of quotes follows). "a>=0&&b==0" gives "a>=0", "&", "&", "b==0".
       */
      private static final String PATTERN = "((?=[&|])|(?<=[&|]))(?=([^']*'[^']*')*[^']*$)";  
    
      public static List<String> tokenize(String expr) {  
        List<String> tokens = new ArrayList<String>(Arrays.asList(expr.split(PATTERN)));  
        for (int i = 0; i < tokens.size(); i++) {  
          String current = tokens.get(i).trim();  
          String previous = (i > 0) ? tokens.get(i - 1) : "+";  
          // Empty pieces are removed and i steps back, so the entry that moves into this index is
          // still examined.
          if (current.length() == 0) {  
            tokens.remove(i--);  
          } else if (isArithmeticOperator(current) && isArithmeticOperator(previous) && i + 1 < tokens.size()) {  
              tokens.set(i + 1, current + tokens.get(i + 1).trim());  
              tokens.remove(i);  
          } else {  
            tokens.set(i, current);  
          }  
        }  
        return tokens;  
      }  
    
      private static boolean isArithmeticOperator(String s) {  
        return (s.length() == 1) && ("+-*/^".indexOf(s) != -1);  
      }  
    }  

    /**
     * The rule becomes WKPI0007>=0&&0==0&&regex(regex0,WKPI0007), with regex0 holding ^[0-9]\d*$;
     * the engine's result is printed.
     */
    public static void main(String[] args) throws Exception{
    	String el = "WKPI0007>=0&&0==0&&WKPI0007~='^[0-9]\\d*$'";
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("WKPI0007", 10);
    	RunApacheEl ra = new RunApacheEl();
    	System.out.println(ra.execute(el, map));
    }
}
