/*
 * Immutable holder that pairs two predicates with the formula of their overlap; the fields are
 * package-visible and none is checked for null.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

class OverlapRecord
{
	final NdFormula formula;
	final NdTopLevelPredicate firstPredicate, secondPredicate;

	OverlapRecord (final NdTopLevelPredicate pred0, final NdTopLevelPredicate pred1, final NdFormula form)
	{
		this.firstPredicate = pred0; this.secondPredicate = pred1;
		this.formula = form;
	}
}
