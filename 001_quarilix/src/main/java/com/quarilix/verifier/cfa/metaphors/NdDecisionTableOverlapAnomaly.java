/*
 * Builds the single verification message that reports two overlapping decision table conditions.
 * The two predicates and the overlap formula are printed to text, and each predicate's source rule
 * comment is scanned by findCellIndex for row and column markers. The markers found in the first
 * comment pick one of four message kinds. The argument count follows what is known: eight when
 * both the first row and column are found, six when only one is, and four when neither is or the
 * first comment is null.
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

/**
 * Holds two overlapping predicates and the formula describing their overlap; all three are set
 * once in the constructor and only read afterwards.
 */
public class NdDecisionTableOverlapAnomaly implements NdControlFlowAnomaly {
    private final NdFormula formula;
    private final NdTopLevelPredicate firstPredicate;
    private final NdTopLevelPredicate secondPredicate;

    /**
     * Static, so one printer instance is shared by every anomaly of this class; it turns formulas
     * into the condition text shown in messages.
     */
    private static final NdFormulaPrinter formulaPrinter = new NdSrlAnalyticFormulaPrinter();

    /**
     * Each argument is checked with NdAssert.assertNotNull before it is stored, so
     * toVerificationMessages prints all three without its own null tests.
     */
    public NdDecisionTableOverlapAnomaly(NdTopLevelPredicate firstPredicate, NdTopLevelPredicate secondPredicate, NdFormula formula) {
        NdAssert.assertNotNull(firstPredicate);
        NdAssert.assertNotNull(secondPredicate);
        NdAssert.assertNotNull(formula);

        this.firstPredicate = firstPredicate;
        this.secondPredicate = secondPredicate;
        this.formula = formula;
    }

    private Integer findCellIndex(String commentText, String targetToken) {
        StringTokenizer tokenizer = new StringTokenizer(commentText == null ? "" : commentText);
        Integer result = null;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals(targetToken)) {
                // A marker that is the last token has no value, so the loop runs out and null is
                // returned.
                if (tokenizer.hasMoreTokens()) {
                    String cellRowNumber = tokenizer.nextToken();
                    try {
                        // A value that is not an integer, as in "@decisionTableCellRow x", yields
                        // null, and the break below stops at this first match instead of looking
                        // for a later marker.
                        result = new Integer(cellRowNumber);
                    } catch (NumberFormatException e) {
                        result = null;
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Always returns an array of length one; the message kind depends only on the first cell's
     * markers, and the second cell just supplies values.
     */
    public NdVerificationMessage[] toVerificationMessages(String requirementID, NdPromAstNode ruleSet) {
        String firstConditionText = formulaPrinter.print(firstPredicate.core);
        String secondConditionText = formulaPrinter.print(secondPredicate.core);
        String formulaText = formulaPrinter.print(formula);

        // Both casts assume each predicate came from an SRL rule; any other source node raises
        // ClassCastException here, before any message is built.
        NdPromSrlRule firstTableCellRule = (NdPromSrlRule) firstPredicate.getExternalAstNode().getSourceAstNode();

        NdPromSrlRule secondTableCellRule = (NdPromSrlRule) secondPredicate.getExternalAstNode().getSourceAstNode();

        String firstCellComment = firstTableCellRule.getComment();
        String secondCellComment = secondTableCellRule.getComment();

        final int numberOfMessages = 1;
        NdVerificationMessage[] result = new NdVerificationMessage[numberOfMessages];

        // Only the first comment decides whether markers are looked for; a null second comment
        // still goes through findCellIndex and gives null indices.
        if (firstCellComment != null) {
            Integer firstCellRowIndex = findCellIndex(firstCellComment, "@decisionTableCellRow");
            Integer firstCellColumnIndex = findCellIndex(firstCellComment, "@decisionTableCellColumn");

            Integer secondCellRowIndex = findCellIndex(secondCellComment, "@decisionTableCellRow");
            Integer secondCellColumnIndex = findCellIndex(secondCellComment, "@decisionTableCellColumn");

            // Row and column of the first cell are both known, so overlapping cells are reported,
            // with each condition followed by its row and column.
            if (firstCellRowIndex != null && firstCellColumnIndex != null) {
                // The second cell's indices go through String.valueOf because they may be null; a
                // missing one is printed as the text null instead of throwing.
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.DECISION_TABLE_CELLS_OVERLAP
                    , NdStrings.getText(NdSplitConsistencyToken.DECISION_TABLE_CELLS_OVERLAP.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(firstConditionText, firstPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(firstCellRowIndex.toString())
                        , new NdVerificationMessageArgImpl(firstCellColumnIndex.toString())
                        , new NdVerificationMessageArgImpl(secondConditionText, secondPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(String.valueOf(secondCellRowIndex))
                        , new NdVerificationMessageArgImpl(String.valueOf(secondCellColumnIndex))
                        , new NdVerificationMessageArgImpl(formulaText)
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
                );
            } else if (firstCellRowIndex != null) {
                // Only the first row is known, so the rows variant carries row numbers but no
                // columns.
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.DECISION_TABLE_ROWS_OVERLAP
                    , NdStrings.getText(NdSplitConsistencyToken.DECISION_TABLE_ROWS_OVERLAP.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(firstConditionText, firstPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(firstCellRowIndex.toString())
                        , new NdVerificationMessageArgImpl(secondConditionText, secondPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(String.valueOf(secondCellRowIndex))
                        , new NdVerificationMessageArgImpl(formulaText)
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
                );
            } else if (firstCellColumnIndex != null) {
                // Only the first column is known; this mirrors the row case with column indices.
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.DECISION_TABLE_COLUMNS_OVERLAP
                    , NdStrings.getText(NdSplitConsistencyToken.DECISION_TABLE_COLUMNS_OVERLAP.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(firstConditionText, firstPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(firstCellColumnIndex.toString())
                        , new NdVerificationMessageArgImpl(secondConditionText, secondPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(String.valueOf(secondCellColumnIndex))
                        , new NdVerificationMessageArgImpl(formulaText)
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
                );
            } else {
                // No usable marker in the first comment: the unknown-cells variant names just the
                // two conditions, the formula and the rule set.
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELLS_OVERLAP
                    , NdStrings.getText(NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELLS_OVERLAP.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(firstConditionText, firstPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(secondConditionText, secondPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(formulaText)
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
                );
            }
        } else {
                // Same message as the branch above, used when the first rule has no comment at
                // all.
                result[0] = new NdVerificationMessageImpl(
                    requirementID
                    , NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELLS_OVERLAP
                    , NdStrings.getText(NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELLS_OVERLAP.getMessageId())
                    , new NdVerificationMessageArg[] {
                        new NdVerificationMessageArgImpl(firstConditionText, firstPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(secondConditionText, secondPredicate.getExternalAstNode())
                        , new NdVerificationMessageArgImpl(formulaText)
                        , new NdVerificationMessageArgImpl(ruleSet.getDisplayName(), ruleSet)
                    }
            );
        }

        return result;
    }
}
