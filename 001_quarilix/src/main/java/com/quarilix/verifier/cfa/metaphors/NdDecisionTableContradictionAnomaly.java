/*
 * Reports a contradictory decision table condition as exactly one verification message. It prints
 * the predicate with the analytic formula printer and reads the comment of the source rule behind
 * the predicate. It then chooses a cell, row, column or unknown-location message depending on
 * which of the row and column tags in that comment carry a readable integer. The table's root AST
 * node is always the last message argument, so the user can navigate to the table.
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

/**
 * Control flow anomaly constructor for contradictory decision table conditions. 
 */
public class NdDecisionTableContradictionAnomaly implements NdControlFlowAnomaly {

    /**
     * Contradictory predicate. Its external AST node must wrap an NdPromSrlRule, because the
     * message step casts the source node to that type.
     */
    protected final NdTopLevelPredicate predicate;
    /**
     * Static printer shared by all instances. It renders the predicate's core formula as the first
     * message argument.
     */
    protected static final NdFormulaPrinter formulaPrinter = new NdSrlAnalyticFormulaPrinter();

    public NdDecisionTableContradictionAnomaly(NdTopLevelPredicate p) {
        NdAssert.assertNotNull(p);
        predicate = p;
    }

    private Integer findIntegerAfterToken(String text, String token) {
        StringTokenizer sc = new StringTokenizer(text);
        Integer row = null;
        while (sc.hasMoreTokens()) {
            String s = sc.nextToken();
            if (!s.equals(token)) continue;
            if (sc.hasMoreTokens()) {
                s = sc.nextToken();
                try {
                    row = new Integer(s);
                } catch (NumberFormatException e) {
                    row = null;
                } finally {
                    // The finally break ends the search after the first tag that has a following
                    // token, whether parsing worked or not. A later copy of the same tag is never
                    // tried.
                    break;
                }
            }
        }
        return row;
    }

    /**
     * Returns the verification message describing decision table cell/column/row contradiction. 
     */
    public NdVerificationMessage[] toVerificationMessages(String module, NdPromAstNode decisionTableMetaphorRootNode) {
        Integer row, column;
        String pred = formulaPrinter.print(predicate.core); 
        // The row and column come from tags in the source rule's comment. A rule without a comment
        // cannot locate the cell and falls to the unknown-cell message.
        String comment = ((NdPromSrlRule) predicate.getExternalAstNode().
                          getSourceAstNode()).getComment();
        NdVerificationMessage[] ret = new NdVerificationMessage[1];
        if (comment != null) {
            row = findIntegerAfterToken(comment, "@decisionTableCellRow");
            column = findIntegerAfterToken(comment, "@decisionTableCellColumn");
            // The most specific message wins. Both values give a cell message, then a row-only
            // message, then a column-only message. Every other case gives the unknown-cell
            // message.
            if (row != null && column != null)
                ret[0] = new NdVerificationMessageImpl(module,
                        NdSplitConsistencyToken.DECISION_TABLE_CELL_CONTRADICTORY,
                        NdStrings.getText(
                                NdSplitConsistencyToken.DECISION_TABLE_CELL_CONTRADICTORY.getMessageId()),
                        new NdVerificationMessageArg[] {
                                new NdVerificationMessageArgImpl(pred, predicate.getExternalAstNode()),
                                new NdVerificationMessageArgImpl(row.toString()),
                                new NdVerificationMessageArgImpl(column.toString()),
                                new NdVerificationMessageArgImpl(decisionTableMetaphorRootNode.getDisplayName(),
                                decisionTableMetaphorRootNode)
                        }
                );
            else if (row != null)
                ret[0] = new NdVerificationMessageImpl(module,
                        NdSplitConsistencyToken.DECISION_TABLE_ROW_CONTRADICTORY,
                        NdStrings.getText(
                                NdSplitConsistencyToken.DECISION_TABLE_ROW_CONTRADICTORY.getMessageId()),
                        new NdVerificationMessageArg[] {
                                new NdVerificationMessageArgImpl(pred, predicate.getExternalAstNode()),
                                new NdVerificationMessageArgImpl(row.toString()),
                                new NdVerificationMessageArgImpl(decisionTableMetaphorRootNode.getDisplayName(),
                                decisionTableMetaphorRootNode)
                        }
                );
            else if (column != null)
                ret[0] = new NdVerificationMessageImpl(module,
                        NdSplitConsistencyToken.DECISION_TABLE_COLUMN_CONTRADICTORY,
                        NdStrings.getText(
                                NdSplitConsistencyToken.DECISION_TABLE_COLUMN_CONTRADICTORY.getMessageId()),
                        new NdVerificationMessageArg[] {
                                new NdVerificationMessageArgImpl(pred, predicate.getExternalAstNode()),
                                new NdVerificationMessageArgImpl(column.toString()),
                                new NdVerificationMessageArgImpl(decisionTableMetaphorRootNode.getDisplayName(),
                                decisionTableMetaphorRootNode)
                        }
                );
            else ret[0] = new NdVerificationMessageImpl(module,
                        NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELL_CONTRADICTORY,
                        NdStrings.getText(
                                NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELL_CONTRADICTORY.getMessageId()),
                        new NdVerificationMessageArg[] {
                                new NdVerificationMessageArgImpl(pred, predicate.getExternalAstNode()),
                                new NdVerificationMessageArgImpl(decisionTableMetaphorRootNode.getDisplayName(),
                                decisionTableMetaphorRootNode)
                        }
            );
        } else {
            // A null comment leads to the same unknown-cell message as a comment that has neither
            // tag.
            ret[0] = new NdVerificationMessageImpl(module,
                    NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELL_CONTRADICTORY,
                    NdStrings.getText(
                            NdSplitConsistencyToken.DECISION_TABLE_UNKNOWN_CELL_CONTRADICTORY.getMessageId()),
                    new NdVerificationMessageArg[] {
                            new NdVerificationMessageArgImpl(pred, predicate.getExternalAstNode()),
                            new NdVerificationMessageArgImpl(decisionTableMetaphorRootNode.getDisplayName(),
                            decisionTableMetaphorRootNode)
                    }
            );
        }
        return ret;
    }
}
