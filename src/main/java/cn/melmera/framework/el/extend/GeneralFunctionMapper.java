/*
 * Turns the public methods of this class, and of any subclass, into EL functions. These cover null
 * checks, number parsing, string helpers, date truncation and arithmetic, value selection and
 * numeric aggregates. The constructor fills mapMethods once from reflection, keyed by method name,
 * and resolveFunction only reads that map, so the set of functions is fixed per instance. Most
 * helpers return null or their input unchanged when given null. decode and casewhen instead
 * receive unevaluated argument expressions and evaluate them one at a time.
 */
package cn.melmera.framework.el.extend;

import cn.melmera.framework.el.basical.ELProxy;
import cn.melmera.framework.el.basical.ELRuntimeContext;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.el.Expression;
import org.apache.commons.el.FunctionInvocation;
import org.apache.commons.el.Logger;

/**
 * 功能函数Mapper实现，实现类的所有公有方法直接被Mapper到el表达式中使用，可通过isnull，to_char调用
 * @see #isnull
 * @see #bitand
 * @see #to_char
 */
public class GeneralFunctionMapper implements FunctionMapper 
{
    // store all the methods information
    protected Map<String, Method> mapMethods = new HashMap<String, Method>();
    /**
     * 方法名为key
     */
    public GeneralFunctionMapper()
    {
        // store all the methods information
        Method[] methods = this.getClass().getMethods();
        // getMethods lists every public method of the runtime class, including inherited ones such
        // as those of Object; because getClass() is used, public methods added by a subclass are
        // picked up too.
        for (Method method:methods)
        {
            // The key is the declared name, so for overloaded names put keeps only whichever
            // method getMethods lists last, and that order is unspecified.
            mapMethods.put(method.getName(), method);
        }
    }
    
    public Method resolveFunction(String prefix, String localName)
    {
    	// The prefix is ignored and localName is lowercased, so only methods with all-lowercase
    	// names can resolve; "TO_CHAR" and "to_char" both find to_char, and an unknown name yields
    	// null.
    	return mapMethods.get(localName.toLowerCase());
    }
    
    /**
     * 判断对象是否为空
     * @param obj
     * @return 为空返回true
     */
    public boolean isnull(Object obj)
    {
        if (obj == null) { return true; }
        return false;
    }

    /**
     * 不为空
     * @param obj
     * @return 不为空返回true
     */
    public boolean isnotnull(Object obj)
    {
        if (obj == null) { return false; }
        return true;
    }

    /**
     * 获取非空值
     * @param obj
     * @param defValue 默认值
     * @return 非空返回第一个值，否则返回第二个值
     */
    public Object nvl(Object obj,Object defValue)
    {
        // Only null selects the default; an empty string or zero is returned as it is.
        if(obj==null)
        {
        	return defValue;
        }
        return obj;
    }
    
    public Integer to_int(Object obj)
    {
        if (obj == null) { return null; }
        // Parses the text form, so a Double 3.0 (text "3.0") or a non-numeric string throws
        // NumberFormatException rather than returning null.
        return Integer.parseInt(obj.toString());
    }
    
    public Long to_long(Object obj)
    {
        if (obj == null) { return null; }
        return Long.parseLong(obj.toString());
    }
    
    public Double to_double(Object obj)
    {
        if (obj == null) { return null; }
        return Double.parseDouble(obj.toString());
    }
    /**
     * 按照decimalPlace小数位数四舍五入
     * @param obj
     * @param decimalPlace
     */
    public Object round(Object obj,Integer decimalPlace)
    {
    	// A null value or null place count returns the input unchanged; otherwise the value must
    	// parse as a double through its toString.
    	if (obj == null || decimalPlace==null) { return obj; }
    	Double fNum =Double.parseDouble(obj.toString());
    	NumberFormat formater = DecimalFormat.getInstance(Locale.ROOT);
        formater.setMaximumFractionDigits(decimalPlace);
        formater.setMinimumFractionDigits(decimalPlace);
        //无需分隔符
        formater.setGroupingUsed(false);
        // The value is formatted with the root locale's number format, whose '.' parseDouble reads
        // back, so 3.14159 with 2 places yields 3.14. DecimalFormat rounds half-even, so 2.5 with 0
        // places gives 2.0.
        fNum = Double.parseDouble(formater.format(fNum));
    	return fNum;
    }
    
    /**
     * 计算绝对值
     * @param obj
     * @return
     */
    public Object abs(Object obj)
    {
    	if(obj instanceof Number)
    	{
        	if(obj instanceof Float ||obj instanceof Double)
        	{
        		return Math.abs(((Number) obj).doubleValue());
        	}
        	// Every Number other than Float and Double goes through longValue, so a BigDecimal 2.7
        	// gives 2; a non-Number, such as the string "-5", is returned unchanged.
        	return Math.abs(((Number) obj).longValue());
    	}
    	return obj;
    }
    /**
     * 计算n1的n2次方
     * @param n1 底数
     * @param n2 指数
     * @return 计算n1的n2次方
     */
    public double power(double n1, double n2)
    {        
        return Math.pow(n1, n2);
    }
    /**
     * 计算n1和n2的“和位”
     * @param n1
     * @param n2
     * @return
     */
    public long bitand(long n1, long n2)
    {
        // Bitwise AND, e.g. 12 & 10 is 1100 & 1010 = 1000, which is 8.
        return (n1 & n2);
    }
    /**
     * 将非字符串转换为字符串
     * @param obj
     * @return
     */
    public String to_char(Object obj)
    {
        if (obj == null) { return null; }
        // The result is whatever the argument's toString produces, so a Date comes back in its
        // default text form.
        return obj.toString();
    }
    
  
    /**
     * 将字符串中字符都改为小写字符
     * @param str
     * @return
     */
    public String lower(String str)
    {
    	if(str==null)
    	{
    		return null;
    	}
        // toLowerCase and toUpperCase use the JVM default locale's case rules.
        return str.toLowerCase();
    }
    /**
     * 把str中的字符都改为大写字符
     * @param str
     * @return
     */
    public String upper(String str)
    {
    	if(str==null)
    	{
    		return str;
    	}
    	return str.toUpperCase();
    }

    /**
     * 去掉字符串的首尾空格
     * @param str 输入字符串
     * @return 返回字符串
     */
    public String trim(String str)
    {
    	if(str==null)
    	{
    		return null;
    	}
    	
    	return str.trim();
    }


    /**
     * 字符串截取，返回包含nPos开始到nPos+nLength-1的字符串,起始位子从零开始
     * @param str
     * @param nPos 
     * @param nLength
     * @return
     */
    public String substr(String str,int nPos,int nLength)
    {
        if (str == null) { return null; }       
        // substr("abcdef", 1, 3) gives "bcd"; a negative start or an end index past the length
        // throws StringIndexOutOfBoundsException.
        return str.substring(nPos, nPos+nLength);
    }
    /**
     * 字符串相连，返回String
     * @param objValues
     * @return
     */
    public String concat(Object... objValues)
    {
        StringBuffer buff = new StringBuffer();
        // Null values add nothing, so concat("a", null, 1) gives "a1", and no arguments give "".
        for (int i = 0; i < objValues.length; i++)
        {
            if (objValues[i] == null) 
            {
                continue;//跳过为null的字符串相联
            }          
            buff.append(objValues[i]);
        }
        return buff.toString();
    }

    /**
     * 返回字符串长度
     * @param str
     * @return
     */
    public int length(String str)
    {
        if(str!=null)
        {
        	return str.length();
        }
        // A null string counts as length 0.
        return 0;
    }
    
    
    /**
     *  <p class="detail">
     *  功能：返回 subStr 在 srcStr 中的第 occurrence 次出现的位置，匹配区分大小写，位置从0开始；
     *  起始位置不大于0时从字符串末尾向前查找
     *  </p>
     *  
     */
    public int instr(String srcStr,String subStr,Object... param)
    {
        int nStartPos = 0;
        int nRepetApperance = 1;        
        for (int i = 0;param!=null&&i < param.length;i++)
        {
            // Only Number arguments are taken, at positions 0 (start) and 1 (occurrence);
            // non-Numbers leave the defaults, and further arguments are ignored.
            if (i == 0&&param[0] instanceof Number)
            {
                nStartPos = ((Number) param[0]).intValue();
            }
            else if (i == 1&&param[1] instanceof Number)
            {
                nRepetApperance = ((Number) param[1]).intValue();
            }
        }
        // Only a strictly positive start searches forward. The default start 0 takes the backward
        // branch, so instr("abcabc", "bc") returns the last match, 4.
        if (nStartPos>0)
        {
            // A zero or negative occurrence count skips the search loop in either branch, so the
            // start value itself is returned.
            for (int j = 0;j < nRepetApperance;j++)
            {
                if (j > 0)
                {
                    // Stepping one past the previous match keeps indexOf from finding it again:
                    // instr("abcabc", "bc", 1, 2) finds 1, then searches from 2 and returns 4.
                    nStartPos++;
                }
                nStartPos = srcStr.indexOf(subStr, nStartPos);
                if(nStartPos < 0)
                {
                    return -1;
                }
            }            
        }
        else
        {
            // Only this branch checks for a null or empty source, returning -1.
            if (srcStr==null||srcStr.length()<1)
            {
                return -1;
            }
            String srcFindStr = srcStr;
            // nLastPos is a distance from the end; a match starting after length - nLastPos is
            // skipped and not counted.
            int nLastPos = Math.abs(nStartPos);
            for (int j = 0;j < nRepetApperance;j++)
            {
            	// For instr("abcabc", "bc", -3), the match at 4 exceeds 6 - 3, so j is stepped
            	// back. The prefix becomes "abca", and the next match at 1 counts, giving 1.
            	nStartPos = srcFindStr.lastIndexOf(subStr);
                if (nStartPos < 0)
                { 
                	return -1; 
                }
                else if(nStartPos > (srcStr.length() - nLastPos))
                {
                	/*-- 向前移一个 --*/
                	j--;
                }
                // Cutting the prefix before the match lets the next lastIndexOf find an earlier
                // occurrence.
                srcFindStr = srcFindStr.substring(0, nStartPos);
                
            }
        }       
        return nStartPos;
    }
    /**
     * 功能描述：将时间构留到某个指定的时间单位<br>
     * “分钟” mi；“小时” hh、hh24；“天” dd；“星期” d；“月” mm；“年” y、yy、yyy、yyyy（年不区分大小写）<br>
     * 输入参数：@param date 要处理的时间对象<br>
     * 输入参数：@param format 处理的时间单位，不传时按天处理<br>
     * @return 将时间构留到某个指定的时间单位
     */
    public Date trunc(Date date,Object... format) throws Exception
    {
        // With no unit, the result is midnight of the same day in the default time zone; "dd"
        // reuses this by calling trunc with no format.
        if(format.length == 0)
        {
            Calendar calender = Calendar.getInstance();
            calender.setTime(date);
            calender.set(Calendar.HOUR_OF_DAY, 0);
            calender.set(Calendar.MINUTE, 0);
            calender.set(Calendar.SECOND, 0);
            calender.set(Calendar.MILLISECOND,0);
            return calender.getTime();
        }
        else
        {
            if(format[0] instanceof String)
            {
                String fm = (String)format[0];
                // Here "mm" means month (minute is "mi"); unit codes are case-sensitive except the
                // year codes.
                if(fm.equals("mm") )
                {
                	Calendar calender = Calendar.getInstance();
                    calender.setTime(date);
                    calender.set(Calendar.DAY_OF_MONTH, 1);
                    calender.set(Calendar.HOUR_OF_DAY, 0);
                    calender.set(Calendar.MINUTE, 0);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND,0);
                    return calender.getTime();
                }
                else if(fm.equals("dd") )
                {
                	return trunc(date);
                }
                else if(fm.equalsIgnoreCase("y")||fm.equalsIgnoreCase("yy")||fm.equalsIgnoreCase("yyy")||fm.equalsIgnoreCase("yyyy"))
                {
                	Calendar calender = Calendar.getInstance();
                    calender.setTime(date);
                    calender.set(Calendar.MONTH, 0);
                    calender.set(Calendar.DAY_OF_MONTH, 1);
                    calender.set(Calendar.HOUR_OF_DAY, 0);
                    calender.set(Calendar.MINUTE, 0);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND,0);
                    return calender.getTime();
                }
                else if(fm.equals("d") )
                {
                	Calendar calender = Calendar.getInstance();
                    calender.setTime(date);
                    // Moves to the default locale's first day of the same week, keeping the date's
                    // week, then clears the time.
                    calender.set(Calendar.DAY_OF_WEEK, calender.getFirstDayOfWeek());
                    calender.set(Calendar.HOUR_OF_DAY, 0);
                    calender.set(Calendar.MINUTE, 0);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND,0);
                    return calender.getTime();
                }
                else if(fm.equals("hh")||fm.equals("hh24"))
                {
                	// "hh" and "hh24" both keep the hour and clear only the smaller fields.
                	Calendar calender = Calendar.getInstance();
                    calender.setTime(date);
                    calender.set(Calendar.MINUTE, 0);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND,0);
                    return calender.getTime();
                }
                else if(fm.equals("mi") )
                {
                	Calendar calender = Calendar.getInstance();
                    calender.setTime(date);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND,0);
                    return calender.getTime();
                }
                else
                {
                	// Any other string, or a non-String unit, raises a plain Exception.
                	throw new Exception("trunc() invaild format \""+fm+"\"");
                }
            }
            else
            {
                throw new Exception("trunc() unknow format type.");
            }
        }

    }
    
    public Date to_date(String date, String format) throws Exception
    {
		// Order matters: mm becomes MM before mi becomes mm, otherwise the minutes would turn into
		// months. "yyyy-mm-dd hh24:mi" becomes "yyyy-MM-dd HH:mm".
		format=format.replace("hh24", "HH");
		format=format.replace("mm", "MM");
		format=format.replace("mi", "mm");
		// A bare "hh" stays 12-hour in SimpleDateFormat; parsing uses the default locale and time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try
		{
			return sdf.parse(date);
		}
		catch(ParseException e)
		{
			// The ParseException is replaced by a plain Exception that does not carry it as a
			// cause.
			throw new Exception("trunc() unknow format type.");
		}
    	
    }

    /**
     * 功能：增加fAdd天的数目
     * @param date 要处理的日期
     * @param fAdd 增加时间数目(天)
     * @return 返回给定时间增加fAdd天数后的日期结果
     */
    public Date add_days(Date date,Double fAdd)
    {
    	// Adds a fixed count of milliseconds, so fractions work: 1.5 adds 129,600,000 ms. round
    	// with 0 places gives a whole-millisecond Double, which the cast relies on.
    	return new Date(((Double)round(date.getTime()+fAdd.doubleValue()*24*60*60*1000, 0)).longValue());	
    }
    /**
     * 功能：增加指定月份的数目
     * @param date 要处理的日期
     * @param nAddMonths 增加的月份数目
     * @return 返回给定时间增加nAddMonths个月份后的日期结果
     */
    public Date add_months(Date date,int nAddMonths)
    {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        // Calendar.add clamps the day, so January 31 plus one month lands on the last day of
        // February.
        calender.add(Calendar.MONTH, nAddMonths);
        return calender.getTime();
    }
    /**
     * 功能：返回给定日期的下一个周几nDayOfWeek的日期,如果日期和周几相同，则返回下一周的周几
     * @param date 要处理的日期
     * @param nDayOfWeek 设置日期到下一个周几nDayOfWeek
     * @return 返回给定日期等于下一个周几的日期
     */
    public Date next_day(Date date, int nDayOfWeek)
    {
    	Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        // nDayOfWeek uses Calendar values (1 is Sunday through 7 is Saturday); setting it stays
        // within the same week and keeps the time of day.
        calender.set(Calendar.DAY_OF_WEEK, nDayOfWeek);
        // The same weekday gives an equal time, so it moves on a week. A Wednesday with target
        // Monday (2) first lands on the earlier Monday, then adds 7.
        if (calender.getTime().getTime() <= date.getTime())
        {
            calender.add(Calendar.DAY_OF_YEAR, 7);
        }
        return calender.getTime();
    }

    /**
     * 返回该输入日期在月份最后一天的日期
     * @param date 输入日期
     * @return 返回该输入日期在月份最后一天的日期
     */
    public Date last_day(Date date)
    {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        // For January 31: adding a month clamps to the end of February, day 1 gives February 1,
        // and minus one day gives January 31; the time of day is kept.
        calender.add(Calendar.MONTH,1);
        calender.set(Calendar.DAY_OF_MONTH, 1);
        calender.add(Calendar.DAY_OF_MONTH, -1);//本月最后一天
        return calender.getTime();
    }
    
	/**处理decode函数
	 * 
	 * @param funInvocation
	 * @param argumentList 第一个为主变量的表达式，其后为比较值和结果值
	 * @param pResolver
	 * @param functions
	 * @param pLogger
	 * @return
	 * @throws ELException
	 */
	public Object decode(FunctionInvocation funInvocation,List<?> argumentList,VariableResolver pResolver,FunctionMapper functions,Logger pLogger) throws ELException
	{
		int nParamCount = argumentList.size();
		//参数个数不足两个时返回null
		if(nParamCount < 2)
		{
			return null;
		}
		// The subject is evaluated first. A non-Number subject returns null without evaluating any
		// other argument, including the default.
		Object objValue  = funInvocation.evaluate(pResolver, functions, pLogger, (Expression) argumentList.get(0));		
		//获取主变量值: 整数
		int value = 0;
		if (objValue != null && objValue instanceof Number)
		{
			// intValue truncates, so a subject of 2.9 matches the case 2.
			value = ((Number) objValue).intValue();
			for (int i = 1; i < argumentList.size(); i += 2)
			{
				//参数总个数为偶数的时，最后一个作为缺省值
				if (i == nParamCount - 1)
				{
					return (funInvocation.evaluate(pResolver, functions, pLogger, (Expression) argumentList.get(i)));
				}
				Object objCaseValue = funInvocation.evaluate(pResolver, functions, pLogger, (Expression) argumentList.get(i));
				if (!(objCaseValue instanceof Number))
				{
					// A non-Number case value throws. Evaluation stops at the first match, so
					// later arguments are never evaluated.
					throw new ELException("casewhen 错误的表达式");
				}
				int caseValue = ((Number) objCaseValue).intValue();
				if (value == caseValue)
				{
					return (funInvocation.evaluate(pResolver, functions, pLogger, (Expression) argumentList.get(i+1)));
				}
			}
		}
		return null;
	}
	public Object casewhen(FunctionInvocation funInvocation,List<?> argumentList,VariableResolver pResolver,FunctionMapper functions,Logger pLogger) throws ELException
	{
		int nParamCount = argumentList.size();
		// Arguments pair as condition and result from index 0, so casewhen(a>1, 'x', b>2, 'y',
		// 'z') returns 'z' when neither holds.
		for (int i = 0; i <argumentList.size(); i+=2)
		{
			//参数总个数为奇数，最后一个作为缺省值
			if(i==nParamCount-1)//-1表示参数从0开始
			{
				return(funInvocation.evaluate(pResolver, functions, pLogger, (Expression)argumentList.get(i)));
			}
			Object objRet = funInvocation.evaluate(pResolver, functions, pLogger,(Expression) argumentList.get(i));
			if (!(objRet instanceof Boolean))
			{
				// A null or non-Boolean condition throws.
				throw new ELException("casewhen 错误的表达式");
			}
			if (((Boolean)objRet).booleanValue())
			{			
				return(funInvocation.evaluate(pResolver, functions, pLogger,(Expression) argumentList.get(i+1)));
			}
		}
		// Reached with an even count and no true condition, or with an empty list.
		return null;
	}
    /**
     * 设置返回结果为特定变量名称,example:$[e.a,b] 则返回 a 但把它赋值给b
     * @param value 
     * @param varibleName 赋值的变量名称
     * @return
     */
	public Object as(Object value,String varibleName)
	{
        ELRuntimeContext ctx=ELProxy.currentRunTimeEL();
        // The name and value are passed on only when the current runtime context is an
        // ExecuteRuntimeContext; the value is returned either way.
        if(ctx!=null&&ctx instanceof ExecuteRuntimeContext)
        {
            ExecuteRuntimeContext runtimeContext=(ExecuteRuntimeContext)ctx;
            runtimeContext.onVariableCaculate(varibleName, value);
        }
        return value;
	}
	
	/**
	 * 从输入的List中获取前n个元素，n必须大于等于1
	 * @param lst
	 * @param n
	 * @return
	 */
    @Deprecated
    public List top(List lst,int n)
    {
    	if(lst==null||n<1)
    	{
    		return null;
    	}
        // A shorter list is returned as the same instance, while a list of size n or more gets a
        // new list with its first n elements in iteration order.
        if(lst.size()<n)
        {
        	return lst;
        }
        List retList=new ArrayList(n);
        Iterator iter=lst.iterator();
        while(iter.hasNext() && retList.size()<n)
        {
        	retList.add(iter.next());
        }
        return retList;
    }
	/**
	 * <P>
	 * method:avg_number
	 * </P>
	 * <P>
	 * Description:求平均值,跳过为null及非Number的参数，没有有效参数时返回null
	 * </P>
	 * @param values
	 * @return 结果
	 */
	public Object avg_number(Object... values) throws ELException
    {
		if(values==null||values.length<1)
		{
			return null;
		}
        Double result = 0.0;
        int nValidParamCount=0;
        for (int i = 0;i < values.length;i++)
        {
            if(values[i] == null)
            {
            	continue;
            }else if ((values[i] instanceof Number))
            {
                result = result + (((Number) values[i]).doubleValue());
                nValidParamCount++;
            }
        }
        if(nValidParamCount>0)
        {
        	// The float factor widens to double: avg_number(1, null, "x", 4) gives 5.0 / 2 = 2.5.
        	return result/(nValidParamCount*1.0f);        	
        }
        return null;
    }
	
	/**
	 * <P>
	 * method:sum_number
	 * </P>
	 * <P>
	 * Description:逐个求和，跳过为null及非Number的参数。
	 * </P>
	 * @param values
	 * @return 结果
	 */
    public Object sum_number(Object... values) throws ELException
    {
		if(values==null||values.length<1)
		{
			return null;
		}
        double result = 0;
        for (Object obj:values)
        {
        	if(obj != null&&obj instanceof Number)
        	{
            	result += ((Number) obj).doubleValue();        		
        	}
        }
        // Unlike avg_number, a non-empty array with no Number gives 0.0 rather than null.
        return result;
    }
	
	/**
	 * <P>
	 * method:max_number
	 * </P>
	 * <P>
	 * Description:最大值函数
	 * </P>
	 * @param values
	 * @return 结果
	 */
    public Object max_number(Object... values) throws ELException
    {
		if(values==null||values.length<1)
		{
			return null;
		}
        // Strict > keeps the first of equal values, and the original object is returned, so an
        // Integer stays an Integer; NaN is never chosen.
        double result = -Double.MAX_VALUE;
        int index=-1;
        for (int i =0; i < values.length; i++)
        {        	
        	if(values[i] != null&&values[i] instanceof Number)
        	{
        		double f=((Number)(values[i])).doubleValue();
        		if (f > result)
                {
                	result = f;
                	index=i;
                }        		
        	}
        }
        if(index>=0)
        {
            return values[index];
        }
        else
        {
        	return null;
        }
    }
	
	/**
	 * <P>
	 * method:min_number
	 * </P>
	 * <P>
	 * Description:逐个比较，选出最小的并返回。
	 * </P>
	 * @param values
	 * @return 结果
	 */
    public Object min_number(Object... values) throws ELException{
		if(values==null||values.length<1)
		{
			return null;
		}
        // Mirrors max_number: strict < keeps the first of ties and returns the original object.
        double result = Double.MAX_VALUE;
        int index=-1;
        for (int i = 0 ; i < values.length ; i++)
        {
        	if(values[i] != null&&values[i] instanceof Number)
        	{
                double f=((Number)(values[i])).doubleValue();
                if (f < result){
                    result = f;
                    index=i;
                }        		
        	}
        }
        if(index >=0){
            return values[index];
        }
        else
        {
        	return null;
        }
    }

	/**
	 * <P>
	 * method:count_number
	 * </P>
	 * <P>
	 * Description:主要用于计数的。接受的参数都必须是布尔类型,如果为true，就加1
	 * </P>
	 * @param values
	 * @return 结果
	 */
    public Object count_number(Object... values) throws ELException
    {
		if(values==null||values.length<1)
		{
			return null;
		}
        int nCount = 0;
        for (int i = 0; i < values.length; i++)
        {
            // Only Boolean true is counted; a non-empty array with no true value gives 0.
            if(values[i] != null&&values[i] instanceof Boolean&&((Boolean)values[i]).booleanValue())
            {
                  nCount++;
            }
        }
        return  nCount;
    }

    /**
     * 
     * <p class="detail">
     * 功能:计算公共的函数和操作数: 形如 func( (3+7) * (9 -1))<br>
     * 注意：目前此函数不可用，始终返回null。
     * <p>
     * 
     * @param funInvocation
     * @param argumentList
     * @param pResolver
     * @param functions
     * @param pLogger
     * @return null
     * @throws ELException
     */
    public Object[] xargs(FunctionInvocation funInvocation, List<?> argumentList,
            VariableResolver pResolver, FunctionMapper functions, Logger pLogger)
            throws ELException
    {
        return null;
    }

    /**
     * 
     * <p class="detail">
     * 功能:逻辑或表达式
     * <p>
     * 
     * @param expressionAry
     * @return 任意一个参数为真时，返回真，否则返回假
     * @throws ELException
     */
    public boolean ex_or(Object... expressionAry) throws ELException
    {
        if (null == expressionAry) throw new ELException("表达式参数为null");
        boolean b = false;
        for (Object exp : expressionAry){
            // Nulls are skipped. Before a true is found, a non-null non-Boolean throws
            // ClassCastException; after it, later elements are not examined, so ex_or(true, "x")
            // returns true.
            if(!b && null != exp && ((Boolean)exp)){
                b = true;
            }
        }
        return b;
    }

}
