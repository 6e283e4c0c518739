package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdStack;

import java.util.HashSet;
import java.util.Set;

/**
 * This formula represents a Boolean Conjunction (p & q)
 */
public class NdLogicalAndFormula extends NdMultiplicativeFormula {
	public NdLogicalAndFormula(NdVerificationContext context, NdFormula p, NdFormula q) {
		super(context, NdConstantLogical.logicalType, NdOperator.AND, p, q);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		// Exactly two children are required, taken as left then right.
		NdBaseObject.advAssert(children != null && children.length == 2);
		return new NdLogicalAndFormula(context, children[0], children[1]);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildrenChecked(NdFormula[] children)
			throws NdFormulaException {
		NdBaseObject.advAssert(children != null && children.length == 2);
		return new NdLogicalAndFormula(context, children[0], children[1]);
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
	 * Get the set of conjuncts of this formula.
	 */
	public Set getConjuncts() {
		// Flattens nested conjunctions with an explicit stack instead of recursion.
		NdStack stack = new NdStack();
		stack.push(left);
		stack.push(right);
		// This is a set, so repeated conjuncts collapse to one and no order is kept. For example,
		// (p & q) & p gives {p, q}.
		Set result = new HashSet();
		while (stack.isEmpty() == false) {
			NdFormula child = (NdFormula) stack.pop();
			if (child instanceof NdLogicalAndFormula) {
				stack.push(((NdLogicalAndFormula) child).left);
				stack.push(((NdLogicalAndFormula) child).right);
			} else {
				result.add(child);
			}
		}
		return result;
	}
}
