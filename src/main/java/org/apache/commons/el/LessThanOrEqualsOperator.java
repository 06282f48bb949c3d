package org.apache.commons.el;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.jsp.el.ELException;

/**
 * Less-than-or-equals operator.
 * 
 */
public class LessThanOrEqualsOperator
    extends RelationalOperator
{
    //-------------------------------------
    /**
     * Singleton instance
     */
    static public final LessThanOrEqualsOperator SINGLETON = new LessThanOrEqualsOperator();
        
    //-------------------------------------
    public LessThanOrEqualsOperator() {
    }

    
    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the symbol representing this operator.
     */
    public String getOperatorSymbol() {
        return "<=";
    }

    /**
     * Apply this (lessThanOrEquals) operation to the given values.
     * The same object on both sides yields TRUE, a null operand yields
     * FALSE; everything else is compared by RelationalOperator.
     */
    public Object apply(Object pLeft,
                        Object pRight,
                        Logger pLogger)
	throws ELException
    {
	// Two nulls give true through identity, while a single null gives false.
	if(pLeft == pRight) {
	    return Boolean.TRUE;
	}
	if(pLeft == null || pRight ==null) {
	    return Boolean.FALSE;
	}
           return (super.apply(pLeft, pRight, pLogger));
    }

    
    /** Apply this operation to two double values. */
    public boolean apply(double pLeft, double pRight) {
        // NaN makes this false, even NaN <= NaN.
        if(pLeft <= pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two long values. */
    public boolean apply(long pLeft, long pRight) {
        if(pLeft <= pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two String values. */
    public boolean apply(String pLeft, String pRight) {
        // Ordering is by code unit: "abc" <= "abd" is true and "10" <= "9" is true.
        if(pLeft.compareTo(pRight) <= 0) return true;
        
        return false;
    }

	/** Apply this operation to two BigDecimal values. */
	public boolean apply(BigDecimal pLeft, BigDecimal pRight) {
		// compareTo ignores scale, so 1.00 <= 1.0 is true.
		if (isLess(pLeft.compareTo(pRight))
				|| isEqual(pLeft.compareTo(pRight))) {
			return true;
		}
		return false;
	}

	/** Apply this operation to two BigInteger values. */
	public boolean apply(BigInteger pLeft, BigInteger pRight) {
		if (isLess(pLeft.compareTo(pRight))
				|| isEqual(pLeft.compareTo(pRight))) {
			return true;
		}
		return false;
	}
}
