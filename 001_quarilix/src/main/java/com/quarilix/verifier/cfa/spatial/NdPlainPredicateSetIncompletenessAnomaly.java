/*
 * Reports that a set of test conditions leaves part of a variable's range uncovered. It holds the
 * uncovered closure formula and builds one VARIABLE_RANGE_NOT_COVERED message. That message has
 * two arguments: the printed closure and the declaring callable's display name.
 */
package com.quarilix.verifier.cfa.spatial;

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

public class NdPlainPredicateSetIncompletenessAnomaly
        implements NdControlFlowAnomaly {

    protected final NdFormula closure;

    protected static final NdFormulaPrinter formulaPrinter =
            new NdSrlAnalyticFormulaPrinter();

    public NdPlainPredicateSetIncompletenessAnomaly(NdFormula closure) {
        // A null closure is rejected here because print is called on it when the message is built.
        NdAssert.assertNotNull(closure);
        this.closure = closure;
    }

    public NdVerificationMessage[] toVerificationMessages(
        String flowNodeName, NdPromAstNode declaringCallable) {

        // The closure text argument carries no AST node, unlike the callable argument.
        // declaringCallable must be non-null, since getDisplayName is called on it.
        String closureDescription = formulaPrinter.print(closure);

        // Prepare message
        return new NdVerificationMessage[] {
            new NdVerificationMessageImpl(
                  flowNodeName,
                  NdSplitConsistencyToken.VARIABLE_RANGE_NOT_COVERED,
                  NdStrings.getString(NdSplitConsistencyToken.VARIABLE_RANGE_NOT_COVERED.getMessageId()),
                  new NdVerificationMessageArg[] {
                      new NdVerificationMessageArgImpl(closureDescription),
                      new NdVerificationMessageArgImpl(declaringCallable.getDisplayName(), declaringCallable)
                  })
        };
    }
}
