package org.apache.commons.el;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.jsp.el.ELException;

/**
 * Greater-than-or-equals operator.
 * 
 */
public class GreaterThanOrEqualsOperator
    extends RelationalOperator
{
    //-------------------------------------
    /**
     * Singleton instance
     */
    static public final GreaterThanOrEqualsOperator SINGLETON =
                               new GreaterThanOrEqualsOperator();
        
    //-------------------------------------
    public GreaterThanOrEqualsOperator() {
    }

    
    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the symbol representing this operator.
     */
    public String getOperatorSymbol() {
        return ">=";
    }

    /**
     * Apply this (greaterThanOrEquals) operation to the given values.
     * 
     * The same object on both sides yields TRUE, a null operand yields
     * FALSE; everything else is compared by RelationalOperator.
     */
    public Object apply(Object pLeft,
                        Object pRight,
                        Logger pLogger) 
	throws ELException
    {
	// The identity shortcut gives true, including for two nulls. A single null gives false.
	if(pLeft == pRight) {
		return Boolean.TRUE;
	}
	if(pLeft == null || pRight == null) {
		return Boolean.FALSE;
	}
        return (super.apply(pLeft, pRight, pLogger));
    }

    
    /** Apply this operation to two double values. */
    public boolean apply(double pLeft, double pRight) {
        // NaN >= NaN is false here, although the same Double object on both sides already returned
        // true through the identity check.
        if(pLeft >= pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two long values. */
    public boolean apply(long pLeft, long pRight) {
        if(pLeft >= pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two String values. */
    public boolean apply(String pLeft, String pRight) {
        // Ordering is by code unit, so "a" >= "B" is true because lowercase letters sort after
        // uppercase.
        if(pLeft.compareTo(pRight) >= 0) return true;
        
        return false;
    }
    
	/** Apply this operation to two BigDecimal values. */
    public boolean apply(BigDecimal pLeft, BigDecimal pRight) {
	// compareTo treats 1.0 and 1.00 as equal, so this returns true for them where equals would
	// not.
	if(isGreater(pLeft.compareTo(pRight)) ||
		isEqual(pLeft.compareTo(pRight))) {
		return true;
	}
	return false;
    }

    
    /** Apply this operation to two BigInteger values. */
    public boolean apply(BigInteger pLeft, BigInteger pRight) {
	if(isGreater(pLeft.compareTo(pRight)) ||
		isEqual(pLeft.compareTo(pRight))) {
		return true;
	}
	return false;
    }
}
