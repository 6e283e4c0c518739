package com.quarilix.verifier.predicate;

/**
 * This exception is thrown when two objects are expected to be of comparable
 * types, but are not.
 */
public class NdIncompatibleTypesException extends NdFormulaException {
	/**
	 * Both operands are stored as given. The constructor does not check either one for null.
	 */
	private final NdFormula left, right;

	public NdIncompatibleTypesException(NdFormula left, NdFormula right) {
		super("TypesNotCompatible");
		this.left = left;
		this.right = right;
	}

	/**
	 * Return the left object which was incompatible.
	 */
	public NdFormula getLeft() {
		return left;
	}

	/**
	 * Return the right object which was incompatible.
	 */
	public NdFormula getRight() {
		return right;
	}
}
