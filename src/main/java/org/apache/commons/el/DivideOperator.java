/*
 * Implements EL division. apply returns null if either operand is null. Otherwise it divides as
 * BigDecimal when either operand is a BigDecimal or BigInteger, and as double in all other cases.
 * A zero divisor is reported as a warning through the given Logger. If the division throws, the
 * error is logged and Integer 0 is returned instead of the exception propagating.
 */
package org.apache.commons.el;

import java.math.BigDecimal;

import javax.servlet.jsp.el.ELException;

/**
 * Divide operator.
 */
public class DivideOperator
    extends BinaryOperator
{
    //-------------------------------------
    /**
     * Singleton instance
     */
    static public final DivideOperator SINGLETON = new DivideOperator();

    //-------------------------------------
    public DivideOperator() {
    }

    //-------------------------------------
    // Expression methods
    //-------------------------------------
    /**
     * Returns the symbol representing this operator.
     */
    public String getOperatorSymbol() {
        return "/";
    }

    public Object apply(Object pLeft,
                        Object pRight,
			Logger pLogger)
        throws ELException
    {
	// A null on either side ends evaluation here with null, before any coercion or logging
	// happens.
	if(pLeft == null || pRight ==null) {
		return null;
	}
	if(pLeft == null && pRight == null) {
	    if(pLogger.isLoggingWarning()) {
		pLogger.logWarning(Constants.ARITH_OP_NULL,
				   getOperatorSymbol());
	    }
	    return PrimitiveObjects.getInteger(0);
	}

        // The type check runs before coercion, so one big operand is enough to make both sides use
        // BigDecimal arithmetic.
        if (Coercions.isBigDecimal(pLeft)
            || Coercions.isBigInteger(pLeft)
            || Coercions.isBigDecimal(pRight)
            || Coercions.isBigInteger(pRight)) {
            // yes, use BigDecimal, if either of the arguments are
            // BigDecimal or BigInteger
            BigDecimal left =
                (BigDecimal) Coercions.coerceToPrimitiveNumber(pLeft,
                                                               BigDecimal.class,
							       pLogger);
            BigDecimal right =
                (BigDecimal) Coercions.coerceToPrimitiveNumber(pRight,
                                                               BigDecimal.class,
							       pLogger);
	    // The zero check only logs a warning; the division below still runs.
	    if(right.longValue() == 0) {
		pLogger.logWarning("除0异常. \"{0}\"/\"{1}\". 请修改表达式中未有对除0作异常保护处理.","" + left,"" + right);
	    }
	    // A zero divisor makes divide throw ArithmeticException, which is caught below.
	    try {
		// The result keeps the scale of left, rounded half up. For example 10/3 gives 3, while
		// 1.00/3 gives 0.33.
		return left.divide(right, BigDecimal.ROUND_HALF_UP);
	    } catch(Exception exc) {
		if(pLogger.isLoggingWarning()) {
			pLogger.logWarning(Constants.ARITH_ERROR,
				getOperatorSymbol(),
				"" + left,
				"" + right);
		}

		// A failed division yields Integer 0 rather than a BigDecimal, so callers may receive
		// either type.
		return PrimitiveObjects.getInteger(0);

	    }
        } else {
            // no, just use Double
            double left =
                Coercions.coerceToPrimitiveNumber(pLeft,
                                                  Double.class,
						  pLogger).doubleValue();
            double right =
                Coercions.coerceToPrimitiveNumber(pRight,
                                                  Double.class,
						  pLogger).doubleValue();

	    // Double division by zero does not throw: 1/0 gives Infinity and 0/0 gives NaN, returned
	    // as a Double after this warning.
	    if(right == 0) {
		pLogger.logWarning("除0异常. \"{0}\"/\"{1}\". 请修改表达式中未有对除0作异常保护处理.","" + left,"" + right);
	    }
	    try {
		return PrimitiveObjects.getDouble(left / right);
	    } catch(Exception exc) {
		// Failures in this branch are logged at error level, while the BigDecimal branch logs them
		// as warnings.
		if(pLogger.isLoggingError()) {
			pLogger.logError(Constants.ARITH_ERROR,
				getOperatorSymbol(),
				"" + left,
				"" + right);
		}

		return PrimitiveObjects.getInteger(0);
	    }

        }
    }
}
