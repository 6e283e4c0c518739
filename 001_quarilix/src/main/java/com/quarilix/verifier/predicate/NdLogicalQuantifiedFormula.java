/*
 * Abstract base for formulas that bind one target variable over a single boolean body. The public
 * constructor encodes a universal or existential quantifier as an NdQuantifiedArray, and
 * subclasses supply the operator text and visitor dispatch. The result type is always the
 * context's logical type. Equality and hashing depend only on the body and the quantifier data.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * This formula represents a quantified formula (existentially or universally
 * quantified).
 */
public abstract class NdLogicalQuantifiedFormula extends NdAbstractFormula {
	/**
	 * Holding the body in a one-element array lets getChildren return it without allocating.
	 * getBody reads index 0.
	 */
	private final NdFormula bodies[];
	protected final NdQuantifiedArray quantifiers;
	private int hash;

	public NdLogicalQuantifiedFormula(NdVerificationContext context,
			boolean universal, NdNamedTerm targetVariable,
			NdFormula body) {
		super(context, context.getLogicalType());
		NdAssert.assertNotNull(targetVariable);
		NdAssert.assertNotNull(body);
		bodies = new NdFormula[] { body };
		hash = body.hashCode();
		if (universal) {
			// Universal quantification passes Integer.MAX_VALUE for both bounds, and existential
			// passes 1 for both.
			quantifiers = new NdQuantifiedArray(targetVariable,
					Integer.MAX_VALUE, Integer.MAX_VALUE);
		} else {
			quantifiers = new NdQuantifiedArray(targetVariable, 1, 1);
		}
		// The hash ORs the body hash with the target hash. The protected constructor computes the
		// same value, so equal formulas hash alike whichever constructor built them.
		hash |= targetVariable.hashCode();
	}

	/**
	 * Get the quantifiers of this formula.
	 */
	public NdQuantifiedArray getQuantifiers() {
		return quantifiers;
	}

	/**
	 * Get the base body of this formula (this is not the target).
	 */
	public NdFormula getBody() {
		return bodies[0];
	}

	/**
	 * Accepts a prebuilt NdQuantifiedArray and, unlike the public constructor, does not assert
	 * that the body is non-null.
	 */
	protected NdLogicalQuantifiedFormula(NdVerificationContext context, 
			NdQuantifiedArray quantifiers, NdFormula body) {
		super(context, context.getLogicalType());
		this.bodies = new NdFormula[] { body };
		this.quantifiers = quantifiers;
		hash = body.hashCode() | quantifiers.getTarget().hashCode();
	}

	public boolean hasChildren() {
		return true;
	}

	public NdFormula[] getChildren() {
		return bodies;
	}

	public boolean isAtomic() {
		return false;
	}

	public boolean isNegated() {
		return false;
	}

	public NdModelType getType() {
		return context.getLogicalType();
	}

	/**
	 * Any two subclass instances compare equal when their bodies and quantifiers are equal.
	 * Subclass state, such as the positive flag of an exists formula, plays no part.
	 */
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof NdLogicalQuantifiedFormula) {
			result = ((NdLogicalQuantifiedFormula) obj).bodies[0]
					.equals(bodies[0])
					&& quantifiers.equals(((NdLogicalQuantifiedFormula) obj).quantifiers);
		}
		return result;
	}

	public int compareTo(Object obj) {
		if (equals(obj)) {
			return 0;
		} else {
			return 1;
		}
	}

	public int hashCode() {
		return hash;
	}

	/**
	 * Prints the target's name and then the body. Subclasses prepend their quantifier operator to
	 * this text.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(quantifiers.getTarget().getName());
		buff.append(" ").append(bodies[0].toString());
		return buff.toString();
	}

	/**
	 * Is the formula commutative?
	 */
	public boolean isCommutative() {
		return false;
	}

	/**
	 * Return the external AST node assigned to this formula or null if one was
	 * not assigned.
	 */
	public NdExternalAstNode getExternalAstNode() {
		// Always null here, so no AST node is reported for quantified formulas.
		return null;
	}
}
