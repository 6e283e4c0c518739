/*
 * Specializes the generic interval analyzer so that contradiction, overlap and incompleteness
 * findings are built as this package's score card anomaly types. The three factory methods choose
 * which anomaly objects result. testBranchConditions checks two of its inputs and hands the rest
 * to the base class.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
import com.quarilix.verifier.cfa.spatial.NdIntervalAnalyzer;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.List;

public class NdScoreCardIntervalAnalyzer extends NdIntervalAnalyzer
{
	public NdScoreCardIntervalAnalyzer (NdVerificationContext context)
	{
		super (context);
	}

	public NdControlFlowAnomaly makeContradictionAnomaly (final NdTopLevelPredicate pred)
	{
		return new NdScoreCardContradictionAnomaly (pred);
	}

	public NdControlFlowAnomaly makeOverlapAnomaly (final NdTopLevelPredicate pred1, final NdTopLevelPredicate pred2, NdFormula closure)
	{
		return new NdScoreCardOverlapAnomaly (pred1, pred2, closure);
	}

	public NdControlFlowAnomaly makeIncompletenessAnomaly (final NdFormula formula)
	{
		NdControlFlowAnomaly result = null;

		// Returns null, meaning no anomaly, unless the formula is a logical AND and the
		// implicit-range check is enabled; a non-AND formula yields null even when the check is
		// on.
		if (formula instanceof NdLogicalAndFormula)
			if (NdSplitConsistencyToken.SCORE_CARD_IMPLICIT_RANGE.isEnabled ())
				result = new NdScoreCardIncompletenessAnomaly (formula);

		return result;
	}

	public List testBranchConditions (final NdBranchPreprocessor bpp, final NdBranchAnnotation[] opts, final boolean gcDup,
			final boolean useBoundedShapes, List termPlane, List directions, int linprec, NdVerifierCallback callback)
	{     
		NdBaseObject.advAssertNonNull (opts);
		NdBaseObject.advAssertNonNull (callback);

		// The caller's linprec is not forwarded; getDefaultLinearPrecision () is passed in its
		// place, and every other argument goes through unchanged.
		return super.testBranchConditions (bpp, opts, gcDup, useBoundedShapes, termPlane, directions, getDefaultLinearPrecision (), callback);
	}
}
