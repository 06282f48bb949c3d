package org.apache.commons.el;

import javax.servlet.jsp.el.ELException;

/**
 * Boolean-And operator.
 * 
 */
public class AndOperator
    extends BinaryOperator
{
    //-------------------------------------
    /**
     * Singleton instance
     */
    static public final AndOperator SINGLETON = new AndOperator();
        
    //-------------------------------------
    public AndOperator() {
    }

    
    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the symbol representing this operator.
     */
    public String getOperatorSymbol() {
        return "and";
    }

    /**
     * Apply this operator to the given values, coercing each of them
     * to a boolean first.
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
	// Both sides are coerced to boolean before and-ing, so non-Boolean operands are accepted here.
	boolean left = Coercions.coerceToBoolean(pLeft, pLogger
                                                 ).booleanValue();
	boolean right = Coercions.coerceToBoolean(pRight, pLogger
                                                  ).booleanValue();
	return PrimitiveObjects.getBoolean(left && right);
    }

    /** Should we evaluate the right operand?
     *  @param pLeft the value of the left operand
     */
    public boolean shouldEvaluate(Object pLeft)
    {
        // Returns true only when the left operand is Boolean TRUE. A null, string or FALSE left
        // operand returns false.
        if(pLeft instanceof Boolean && ((Boolean) pLeft).booleanValue())
            return true;
        return false;
    }

    /** Should we just coerce the right operand to boolean before evaluating? */
    public boolean shouldCoerceToBoolean()
    {
        return true;
    }
}
