package org.apache.commons.el;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.jsp.el.ELException;

/**
 * Less-than operator.
 * 
 */
public class LessThanOperator
    extends RelationalOperator
{
    //-------------------------------------
    /**
     * Singleton instance
     */
    static public final LessThanOperator SINGLETON = new LessThanOperator();
        
    //-------------------------------------
    public LessThanOperator() {
    }

    
    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the symbol representing this operator.
     */
    public String getOperatorSymbol() {
        return "<";
    }

    /**
     * Apply this (lessThan) operation to the given values.
     * The same object on both sides or a null operand yields FALSE;
     * everything else is compared by RelationalOperator.
     */
    public Object apply(Object pLeft,
                        Object pRight,
                        Logger pLogger)
	throws ELException
    {
	// Identical references, two nulls included, give false.
	if(pLeft == pRight) {
	    return Boolean.FALSE;
	}
	// A single null also gives false, so both null < 1 and 1 < null are false.
	if(pLeft == null || pRight ==null) {
	    return Boolean.FALSE;
	}
	return super.apply(pLeft,pRight,pLogger);
    } // apply()

    
    /** Apply this operation to two double values. */
    public boolean apply(double pLeft, double pRight) {
        // NaN on either side makes this false.
        if(pLeft < pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two long values. */
    public boolean apply(long pLeft, long pRight) {
        if(pLeft < pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two String values. */
    public boolean apply(String pLeft, String pRight) {
        // Ordering is by code unit, so "B" < "a" is true and "9" < "10" is false.
        if(pLeft.compareTo(pRight) < 0) return true;
        
        return false;
    }
    
	/** Apply this operation to two BigDecimal values. */
    public boolean apply(BigDecimal pLeft, BigDecimal pRight) {
	// compareTo ignores scale, so 1.0 < 1.00 is false.
	return isLess(pLeft.compareTo(pRight));
    }

    /** Apply this operation to two BigInteger values. */
    public boolean apply(BigInteger pLeft, BigInteger pRight) {
	return isLess(pLeft.compareTo(pRight));
    }
}
