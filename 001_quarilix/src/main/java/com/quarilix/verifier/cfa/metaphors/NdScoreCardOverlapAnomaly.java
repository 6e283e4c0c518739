/*
 * Reports that the ranges of two rule predicates overlap, as one verification message built from
 * both predicates and the formula of their shared region. If both source rules carry a comment
 * that names a score model characteristic after a tag, the message names both characteristics.
 * Otherwise a generic unknown-ranges message with fewer arguments is produced. The tag is found by
 * scanning each rule comment token by token.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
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
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.StringTokenizer;

public class NdScoreCardOverlapAnomaly implements NdControlFlowAnomaly
{
	private final NdFormula formula;
	private final NdTopLevelPredicate predicate, otherPredicate;
	/**
	 * Static and shared by all instances; it prints both predicate cores and the overlap formula
	 * as message text.
	 */
	private final static NdFormulaPrinter formulaPrinter = new NdSrlAnalyticFormulaPrinter ();

	public NdScoreCardOverlapAnomaly (final NdTopLevelPredicate pred0, final NdTopLevelPredicate pred1, final NdFormula form)
	{
		NdAssert.assertNotNull (pred0);
		NdAssert.assertNotNull (pred1);
		NdAssert.assertNotNull (form);

		this.predicate = pred0; this.otherPredicate = pred1;
		this.formula = form;
	}

	// Returns the token following the given tag in the comment, or null if absent
	private String findTagValue (String comment, String tag)
	{
		// Splits on whitespace, so for the comment "note @scoreModelCharacteristicName Age more"
		// the result is "Age"; the first occurrence of the tag wins.
		StringTokenizer strtok = new StringTokenizer (comment);
		String result = null;

		while (strtok.hasMoreTokens ())
		{
			String token = strtok.nextToken ();

			// If the tag is the last token, no value follows it and the loop ends, so null is
			// returned.
			if (token.equals (tag) && strtok.hasMoreTokens ())
			{
				result = strtok.nextToken ();
				break;
			}
		}

		return result;
	}

	public NdVerificationMessage[] toVerificationMessages (String categoryCode, NdPromAstNode refnode)
	{
		String predicateText = formulaPrinter.print (this.predicate.core);
		String otherText = formulaPrinter.print (this.otherPredicate.core);
		String formulaText = formulaPrinter.print (this.formula);
		
		// Both predicates must come from rules: each source AST node is cast to NdPromSrlRule, and
		// any other node type throws ClassCastException.
		NdPromSrlRule myhost = (NdPromSrlRule)predicate.getExternalAstNode ().getSourceAstNode ();
		NdPromSrlRule otherhost = (NdPromSrlRule)otherPredicate.getExternalAstNode ().getSourceAstNode ();
		String comment = myhost.getComment (), otherComment = otherhost.getComment ();

		// Always one element; the branches below only choose its token and arguments.
		NdVerificationMessage[] result = new NdVerificationMessage[1];

		// A missing comment on either rule leads to the unknown-ranges message in the final
		// branch.
		if (comment != null && otherComment != null)
		{
			String characteristic = findTagValue (comment, "@scoreModelCharacteristicName");
			String otherCharacteristic = findTagValue (otherComment, "@scoreModelCharacteristicName");   

			// The specific message is used only when both comments name a characteristic; if
			// either tag is absent, the same four-argument unknown-ranges message is built as for
			// a missing comment.
			if (characteristic != null && otherCharacteristic != null)
			{
				// Six arguments in order: this predicate with its AST node, its characteristic,
				// the other predicate with its node, its characteristic, the overlap formula, and
				// the reference node.
				result[0] = new NdVerificationMessageImpl (
						categoryCode, NdSplitConsistencyToken.SCORE_MODEL_CHARACTERISTIC_RANGES_OVERLAP,
						NdStrings.getText (NdSplitConsistencyToken.SCORE_MODEL_CHARACTERISTIC_RANGES_OVERLAP.getMessageId ()),
						new NdVerificationMessageArg[]
						                             {
								new NdVerificationMessageArgImpl (predicateText, predicate.getExternalAstNode ()), new NdVerificationMessageArgImpl (characteristic),
								new NdVerificationMessageArgImpl (otherText, otherPredicate.getExternalAstNode ()), new NdVerificationMessageArgImpl (otherCharacteristic),
								new NdVerificationMessageArgImpl (formulaText), new NdVerificationMessageArgImpl (refnode.getDisplayName (), refnode)
						                             });
			}
			else
				result[0] = new NdVerificationMessageImpl (categoryCode, NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGES_OVERLAP,
						NdStrings.getText (NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGES_OVERLAP.getMessageId ()),
						new NdVerificationMessageArg[]
						                             {
							new NdVerificationMessageArgImpl (predicateText, predicate.getExternalAstNode ()),
							new NdVerificationMessageArgImpl (otherText, otherPredicate.getExternalAstNode ()),
							new NdVerificationMessageArgImpl (formulaText), new NdVerificationMessageArgImpl (refnode.getDisplayName (), refnode)
						                             });
		}
		else
			result[0] = new NdVerificationMessageImpl (categoryCode, NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGES_OVERLAP,
					NdStrings.getText (NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGES_OVERLAP.getMessageId ()),
					new NdVerificationMessageArg[]
					                             {
						new NdVerificationMessageArgImpl (predicateText, predicate.getExternalAstNode ()),
						new NdVerificationMessageArgImpl (otherText, otherPredicate.getExternalAstNode ()),
						new NdVerificationMessageArgImpl (formulaText), new NdVerificationMessageArgImpl (refnode.getDisplayName (), refnode)
					                             });

		return result;
	}
}
