/*
 * Shared base for binary formulas with a multiplicative operator, such as logical and. Its two
 * constructors pass the operator and operands to NdBinaryFormula, either with an explicit result
 * type or without one, and it defines an ordering over operand pairs.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * This formula represents a formula with a multiplicative operator (for
 * example, "y * z").
 */
public abstract class NdMultiplicativeFormula extends NdBinaryFormula {
	public NdMultiplicativeFormula(NdVerificationContext context, NdOperator operator, 
			NdFormula left, NdFormula right) throws NdFormulaException {
		super(context, operator, left, right);
	}

	public NdMultiplicativeFormula(NdVerificationContext context, NdModelType type,
			NdOperator operator, NdFormula left, NdFormula right) {
		super(context, type, operator, left, right);
	}

	/**
	 * Ordering is lexicographic: the left operands are compared first, and the right operands only
	 * break a tie. The operator is not compared. Any object that is not multiplicative gives -1.
	 */
	public int compareTo(Object obj) {
		int result;

		if (obj instanceof NdMultiplicativeFormula) {
			NdMultiplicativeFormula that = (NdMultiplicativeFormula) obj;
			result = left.compareTo(that.left);
			if (result == 0) {
				result = right.compareTo(that.right);
			}
		} else {
			result = -1;
		}
		return result;
	}
}
