package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdStack;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents a logical disjunction union (a or b).
 */
public class NdLogicalOrFormula extends NdAdditiveFormula {
	public NdLogicalOrFormula(NdVerificationContext context, NdFormula leftChild,
			NdFormula rightChild) {
		super(context, NdConstantLogical.logicalType, NdOperator.OR, leftChild,
				rightChild);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		NdBaseObject.advAssert(children != null && children.length == 2);
		return new NdLogicalOrFormula(context, children[0], children[1]);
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
	 * Get the disjuncts of this formula.
	 */
	public List getDisjuncts() {
		// Flattens nested disjunctions with an explicit stack. Each pop takes the right side
		// first, so (a or b) or c yields [c, b, a].
		NdStack stack = new NdStack();
		stack.push(left);
		stack.push(right);
		// This is a list, so repeated disjuncts are kept, unlike the set returned by getConjuncts.
		List result = new ArrayList();
		while (stack.isEmpty() == false) {
			NdFormula child = (NdFormula) stack.pop();
			if (child instanceof NdLogicalOrFormula) {
				stack.push(((NdLogicalOrFormula) child).left);
				stack.push(((NdLogicalOrFormula) child).right);
			} else {
				result.add(child);
			}
		}
		return result;
	}
}
