/*
 * Wraps a formula for score card ranges left uncovered, and turns it into one verification message
 * on request. The formula is checked for null once in the constructor and is printed only when
 * messages are built.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaPrinter;
import com.quarilix.verifier.cfa.spatial.formula.NdSrlAnalyticFormulaPrinter;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.prom.NdPromAstNode;

public class NdScoreCardIncompletenessAnomaly implements NdControlFlowAnomaly
{
	/**
	 * Static, so one printer serves every instance; it renders the formula in the analytic text
	 * form used as a message argument.
	 */
	protected static final NdFormulaPrinter formulaPrinter = new NdSrlAnalyticFormulaPrinter ();	
	protected final NdFormula closure;

	public NdScoreCardIncompletenessAnomaly (final NdFormula formula)
	{
		NdAssert.assertNotNull (formula);
		closure = formula;
	}

	public NdVerificationMessage[] toVerificationMessages (String categoryCode, NdPromAstNode refnode)
	{
		String formulaText = formulaPrinter.print (closure);

		// Always exactly one message: the printed formula comes first, then a link to refnode
		// under its display name, so refnode must be non-null.
		NdVerificationMessage[] result = new NdVerificationMessage[]
		{                               
		  new NdVerificationMessageImpl (categoryCode, NdSplitConsistencyToken.SCORE_CARD_IMPLICIT_RANGE,
		    NdStrings.getText (NdSplitConsistencyToken.SCORE_CARD_IMPLICIT_RANGE.getMessageId ()),
		      new NdVerificationMessageArg[]
		      {
			    new NdVerificationMessageArgImpl (formulaText),
			    new NdVerificationMessageArgImpl (refnode.getDisplayName (), refnode)
		      })
		};

		return result;
	}
}
