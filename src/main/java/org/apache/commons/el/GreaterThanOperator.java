package org.apache.commons.el;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.jsp.el.ELException;

/**
 * Greater-than operator.
 * 
 */
public class GreaterThanOperator
    extends RelationalOperator
{
    //-------------------------------------
    /**
     * Singleton instance
     */
    static public final GreaterThanOperator SINGLETON =
	new GreaterThanOperator();
        
    //-------------------------------------
    public GreaterThanOperator() {
    }

    
    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the symbol representing this operator.
     */
    public String getOperatorSymbol() {
        return ">";
    }

    /**
     * Apply this (greaterThan) operation to the given values.
     *
     * <p>If both operands are the same object, the result is FALSE.</p>
     *
     * <p>If either of the operands are null, the result is FALSE,
     * regardless of the other operand.</p>
     *
     * <p>Otherwise the comparison is left to RelationalOperator.</p>
     *
     * @param pLeft the left operand
     * @param pRight the right operand
     *
     * @exception ELException thrown if the values cannot be applied
     *  to this operator
     */
    public Object apply(Object pLeft,
                        Object pRight,
                        Logger pLogger)
	throws ELException
    {
	// The same reference on both sides, including two nulls, gives false before any coercion.
	if(pLeft == pRight) {
	    return Boolean.FALSE;
	}
	// A single null operand gives false no matter what the other side holds.
	if(pLeft == null || pRight == null) {
	    return Boolean.FALSE;
	}

        // Remaining operands are compared through RelationalOperator, which uses one of the typed
        // overloads below.
        return (super.apply(pLeft, pRight, pLogger));
    } // apply()

    
    /** Apply this operation to two double values. */
    public boolean apply(double pLeft, double pRight) {
        // NaN on either side makes this false.
        if(pLeft > pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two long values. */
    public boolean apply(long pLeft, long pRight) {
        if(pLeft > pRight) return true;
        
        return false;
    }
    
    /** Apply this operation to two String values. */
    public boolean apply(String pLeft, String pRight) {
        // Strings compare by UTF-16 code units, so "10" > "9" is false.
        if(pLeft.compareTo(pRight) > 0) return true;
        
        return false;
    }

    /** Apply this operation to two BigDecimal values. */
    public boolean apply(BigDecimal pLeft, BigDecimal pRight) {
	// compareTo ignores scale, so 2.0 is not greater than 2.00.
	return isGreater(pLeft.compareTo(pRight));
    }
    
    /** Apply this operation to two BigInteger values. */
    public boolean apply(BigInteger pLeft, BigInteger pRight) {
	return isGreater(pLeft.compareTo(pRight));
    }
}
