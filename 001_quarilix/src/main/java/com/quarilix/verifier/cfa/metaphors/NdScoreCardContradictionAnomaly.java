/*
 * Builds the single verification message that reports a contradictory score card range. The
 * predicate's condition is printed, and its source rule comment is scanned by findTokenValue for a
 * characteristic name marker. When a name is found, the message includes it. Otherwise, and also
 * when the rule has no comment, an unknown-range message with two arguments is used.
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
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.StringTokenizer;

public class NdScoreCardContradictionAnomaly implements NdControlFlowAnomaly {
    protected final NdTopLevelPredicate predicate;

    /**
     * Shared by all instances because it is static; it converts the predicate formula into the
     * condition text of the message.
     */
    protected static final NdFormulaPrinter formulaPrinter = new NdSrlAnalyticFormulaPrinter();

    /**
     * The predicate is checked with NdAssert.assertNotNull before it is stored.
     */
    public NdScoreCardContradictionAnomaly(NdTopLevelPredicate predicate) {
        NdAssert.assertNotNull(predicate);

        this.predicate = predicate;
    }

    private String findTokenValue(String commentText, String targetToken) {
        StringTokenizer tokenizer = new StringTokenizer(commentText);
        String result = null;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals(targetToken)) {
                if (tokenizer.hasMoreTokens()) {
                    result = tokenizer.nextToken();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Always returns an array of length one; the cast below throws ClassCastException when the
     * predicate's source node is not an SRL rule.
     */
    public NdVerificationMessage[] toVerificationMessages(String requirementID, NdPromAstNode ruleSet) {
        String conditionText = formulaPrinter.print(predicate.core);

        NdPromSrlRule promPredicate = (NdPromSrlRule) predicate.getExternalAstNode().getSourceAstNode();
        String predicateText = promPredicate.getComment();

        final int numberOfMessages = 1;
        NdVerificationMessage[] result = new NdVerificationMessage[numberOfMessages];

        if (predicateText != null) {
            String characteristicName = findTokenValue(predicateText, "@scoreModelCharacteristicName");

            // With a name, the message carries three arguments: the condition paired with the
            // predicate's node, the name, and the rule set's display name paired with the rule
            // set.
            if (characteristicName != null) {
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.SCORE_MODEL_CHARACTERISTIC_RANGE_CONTRADICTORY
                    , NdStrings.getText(NdSplitConsistencyToken.SCORE_MODEL_CHARACTERISTIC_RANGE_CONTRADICTORY.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(conditionText, predicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(characteristicName)
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
                );
            } else {
                // The marker is missing or has no value, so the unknown-range message drops the
                // name argument.
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGE_CONTRADICTORY
                    , NdStrings.getText(NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGE_CONTRADICTORY.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(conditionText, predicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
                );
            }
        } else {
            // Same unknown-range message, used when the rule has no comment to scan.
            result[0] = new NdVerificationMessageImpl(
                requirementID
                , NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGE_CONTRADICTORY
                , NdStrings.getText(NdSplitConsistencyToken.SCORE_MODEL_UNKNOWN_RANGE_CONTRADICTORY.getMessageId())
                , new NdVerificationMessageArg[] {
                    new NdVerificationMessageArgImpl(conditionText, predicate.getExternalAstNode())
                    , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                }
            );
        }

        return result;
    }
}
