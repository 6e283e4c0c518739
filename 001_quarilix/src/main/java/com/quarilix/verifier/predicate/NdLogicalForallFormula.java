package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

public class NdLogicalForallFormula extends NdLogicalQuantifiedFormula {
	public NdLogicalForallFormula(NdVerificationContext context, NdNamedTerm targetVariable,
			NdFormula body) {
		// true selects universal bounds, with Integer.MAX_VALUE for both limits in the quantifier
		// array.
		super(context, true, targetVariable, body);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		NdBaseObject.advAssert(children != null && children.length == 1);
		// Only the body is replaced. The target comes from the existing quantifiers.
		return new NdLogicalForallFormula(context, getQuantifiers()
				.getTarget(), children[0]);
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
		buff.append(NdOperator.FORALL).append(' ');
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
