/*
 * Reports that a decision table does not cover all cases, producing exactly one verification
 * message. The message shows the closure formula, printed by the static analytic formula printer,
 * and names the table node given to toVerificationMessages so the user can navigate to it.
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

/**
 * Makes a verification message for decision table incompleteness anomaly. 
 */
public class NdDecisionTableIncompletenessAnomaly implements NdControlFlowAnomaly {

    protected final NdFormula closure;
    /**
     * Static printer shared by all instances; it turns the closure into the text shown in the
     * message.
     */
    protected static final NdFormulaPrinter formulaPrinter = new NdSrlAnalyticFormulaPrinter();

    /**
     * Creates the anomaly for the given closure formula.
     */
    public NdDecisionTableIncompletenessAnomaly(NdFormula closure) {
        NdAssert.assertNotNull(closure);
        this.closure = closure;
    }

    /**
     * Returns the message to be displayed to the end user.
     */
    public NdVerificationMessage [] toVerificationMessages(String string, NdPromAstNode node) {
        // The first parameter is the module name, passed unchanged to the message.
        NdVerificationMessage [] ret = new NdVerificationMessage[1];
        String pred = formulaPrinter.print(closure);
        // The formula argument has no AST node. Only the second argument, the table's display
        // name, links back to the node.
        ret[0] = new NdVerificationMessageImpl(string, NdSplitConsistencyToken.INCOMPLETE_DECISION_TABLE,
                                               NdStrings.getText(
                                                       NdSplitConsistencyToken.INCOMPLETE_DECISION_TABLE.getMessageId()),
                                               new NdVerificationMessageArg [] {
                                                       new NdVerificationMessageArgImpl(pred),
                                                       new NdVerificationMessageArgImpl(node.getDisplayName(), node)
                                               }
        );
        return ret;
    }
}
