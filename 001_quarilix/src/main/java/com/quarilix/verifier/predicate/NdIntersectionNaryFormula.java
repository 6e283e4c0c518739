package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * This formula represents an nary Intersection (a times b times..)
 */
public class NdIntersectionNaryFormula extends NdNaryFormula {
	private NdConvexShape shape;

	public NdIntersectionNaryFormula(NdVerificationContext context,
			NdFormula formulas[]) throws NdFormulaException {
		super(context, NdOperator.TIMES, formulas);
	}

	public NdConvexShape getShape() {
		return shape;
	}

	/**
	 * The constructors do not set the shape, so clones made by withChildren start with a null
	 * shape.
	 */
	public void setShape(NdConvexShape shape) {
		this.shape = shape;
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

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		NdAssert.assertTrue(children != null && children.length > 0);
		try {
			return new NdIntersectionNaryFormula(context, children);
		} catch (NdFormulaException ex) {
			// Reached only if the constructor throws. It asserts and then returns null.
			NdAssert.fail("Unexpected flow");
			return null;
		}
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildrenChecked(NdFormula[] children)
			throws NdFormulaException {
		NdAssert.assertTrue(children != null && children.length > 0);
		return new NdIntersectionNaryFormula(context, children);
	}

	/**
	 * Is this formula negated?
	 */
	public boolean isNegated() {
		return true;
	}

	/**
	 * Compare this formula to another object.
	 */
	public int compareTo(Object obj) {
		int result;

		if (obj instanceof NdIntersectionNaryFormula) {
			NdIntersectionNaryFormula that = (NdIntersectionNaryFormula) obj;
			// More operands sort first. For example, this with 3 operands against that with 2
			// gives -1. With equal lengths, operands are compared pairwise with that's operand as
			// the receiver.
			if (that.formulas.length > formulas.length) {
				result = 1;
			} else if (that.formulas.length < formulas.length) {
				result = -1;
			} else {
				result = 0;
			}
			for (int i = 0; result == 0 && i < formulas.length; i++)
				result = that.formulas[i].compareTo(formulas[i]);
		} else {
			// Any other kind of object makes this one sort first.
			result = -1;
		}
		return result;
	}
}
