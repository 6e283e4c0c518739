/*
 * Reports one test condition whose formula contradicts itself. It holds the predicate and, on
 * request, builds a single verification message under the NAMED_TEST_CONDITION_SELF_CONTRADICTORY
 * token. The message arguments are the predicate's label, its formula as text from the shared
 * analytic printer, and the declaring callable's display name.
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
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

public class NdPlainPredicateSetContradictionAnomaly implements NdControlFlowAnomaly {

    /**
     * Static, so one printer instance serves every anomaly of this class.
     */
    protected static final NdFormulaPrinter formulaPrinter = 
            new NdSrlAnalyticFormulaPrinter();

    protected final NdTopLevelPredicate predicate;

    public NdPlainPredicateSetContradictionAnomaly(NdTopLevelPredicate predicate) {
        // Rejects a null predicate up front, since toVerificationMessages reads its label, core
        // formula and external AST node.
        NdAssert.assertNotNull(predicate);

        this.predicate = predicate;
    }

    public NdVerificationMessage[] toVerificationMessages(String flowNodeName, 
            NdPromAstNode declaringCallable) {
       
        // Prepare message arguments
        String predicateName = predicate.getLabel();
        // The label and the printed formula are both tied to the predicate's external AST node.
        // The callable argument comes last and calls getDisplayName, so declaringCallable must not
        // be null.
        String predicateFormulaDescription = formulaPrinter.print(predicate.core);

        // Prepare message
        return new NdVerificationMessage[] {
            new NdVerificationMessageImpl(
                  flowNodeName,
                  NdSplitConsistencyToken.NAMED_TEST_CONDITION_SELF_CONTRADICTORY,
                  NdStrings.getString(NdSplitConsistencyToken.NAMED_TEST_CONDITION_SELF_CONTRADICTORY.getMessageId()),
                  new NdVerificationMessageArg[] {
                      new NdVerificationMessageArgImpl(predicateName, predicate.getExternalAstNode()),
                      new NdVerificationMessageArgImpl(predicateFormulaDescription, predicate.getExternalAstNode()),
                      new NdVerificationMessageArgImpl(declaringCallable.getDisplayName(), declaringCallable)             
                  })
        };        
    }

}
