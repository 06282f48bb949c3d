/*
 * Rate limiter that answers true at most once per 3000 ms.
 */
package cn.melmera.framework.validate.common;

/**
 * 打印控制日志
 */
public class ValidateLog{
	
    private static final long TIME = 3000;
	
    private long lastTime = System.currentTimeMillis();
    
	public ValidateLog(){
	}
	
	public boolean isPrint(){
		// The first true comes only after 3000 ms since construction, not on the first call.
		boolean ok =  (System.currentTimeMillis()>(lastTime+TIME));
		if (ok){
			lastTime   = System.currentTimeMillis();
		}
		return ok;
	}
}
