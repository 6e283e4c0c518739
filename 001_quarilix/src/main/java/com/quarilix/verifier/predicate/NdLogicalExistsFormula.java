package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * This formula represents an existentially quantified formula.
 */
public class NdLogicalExistsFormula extends NdLogicalQuantifiedFormula {
	/**
	 * Not final, and it can be changed after construction. When it is false, toString prints a
	 * leading NOT.
	 */
	private boolean positive;

	public NdLogicalExistsFormula(NdVerificationContext context, NdNamedTerm targetVariable,
			NdFormula body, boolean positive) {
		// false selects existential bounds of 1 and 1 in the quantifier array.
		super(context, false, targetVariable, body);
		this.positive = positive;
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		NdBaseObject.advAssert(children != null && children.length == 1);
		// The clone keeps the original target variable and the current positive flag. Only the
		// body changes.
		return new NdLogicalExistsFormula(context, getQuantifiers()
				.getTarget(), children[0], positive);
	}

	public boolean isPositive() {
		return positive;
	}

	public void setPositive(boolean positive) {
		this.positive = positive;
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildrenChecked(NdFormula[] children)
			throws NdFormulaException {
		return withChildren(children);
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		if (!positive)
			buff.append(NdOperator.NOT).append(' ');
		buff.append(NdOperator.EXISTS).append(' ');
		buff.append(super.toString());
		return buff.toString();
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
