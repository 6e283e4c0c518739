package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * This represents a logical "not".
 */
public class NdLogicalNotFormula extends NdUnaryFormula {
	public NdLogicalNotFormula(NdVerificationContext context, NdFormula formula) {
		super(context, NdOperator.NOT, formula);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		// Exactly one child is required, and it is the negated operand.
		NdBaseObject.advAssert(children != null && children.length == 1);
		return new NdLogicalNotFormula(context, children[0]);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildrenChecked(NdFormula[] children)
			throws NdFormulaException {
		// Adds no checks beyond withChildren and throws nothing more.
		return withChildren(children);
	}

	/**
	 * Invoke the visit method on a given visitor, passing in additional data.
	 * 
	 * @param visitor
	 *            a visitor to this formula
	 * @param data
	 *            additional data passed to this method by the algorithm
	 * @return the result of invoking a "visit" on this node
	 */
	public Object accept(NdFormulaVisitor visitor, Object data)
			throws NdFormulaException {
		return visitor.visit(this, data);
	}
}
