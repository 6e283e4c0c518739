/*
 * Describes the variable space that shapes live in: its domain, variables by name and index,
 * dimension, precision multiplier, and how it unites or intersects with another basis.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.predicate.NdNamedTerm;

public interface NdBasis
{
	NdDomain getDomain ();
	int getLinearPrecisionMultiplier ();
	int getVariableIndex (String varName);
	NdNamedTerm getVariable (int index);
	void union (NdBasis other);
	int getDimension ();
	boolean contains (String varName);
	NdBasis getComboBasis ();
	boolean isRectangular ();
	boolean intersects (NdBasis newbasis);
}
