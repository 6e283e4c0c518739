package com.quarilix.verifier.predicate;

/**
 * This interface allows basic access to integer valued terms.
 */
public interface NdIntegerTerm {
	/**
	 * Get the integer value of the term.
	 */
	public long getValue();
}
