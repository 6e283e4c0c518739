/*
 * Reports that two test conditions overlap. It keeps both predicates and a formula describing
 * their overlap, and builds one TEST_CONDITIONS_OVERLAPPING message from them. The arguments go in
 * this order: declaring callable, first predicate label, second predicate label, then the printed
 * formula. Each label is tied to its predicate's external AST node, so the message can point at
 * both conditions.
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
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

public class NdPlainPredicateSetOverlapAnomaly
        implements NdControlFlowAnomaly {

    /**
     * Formula passed in to describe the overlap; it is only turned into text when messages are
     * built.
     */
    private final NdFormula formula;

    private final NdTopLevelPredicate firstPredicate;
    private final NdTopLevelPredicate secondPredicate;

    private static final NdFormulaPrinter formulaPrinter =
            new NdSrlAnalyticFormulaPrinter();

    public NdPlainPredicateSetOverlapAnomaly(
            NdTopLevelPredicate firstPredicate,
            NdTopLevelPredicate secondPredicate,
            NdFormula formula) {
        // All three inputs are checked for null here, because each one is dereferenced when the
        // message is built.
        NdAssert.assertNotNull(firstPredicate);
        NdAssert.assertNotNull(secondPredicate);
        NdAssert.assertNotNull(formula);

        this.firstPredicate = firstPredicate;
        this.secondPredicate = secondPredicate;
        this.formula = formula;
    }

    public NdVerificationMessage[] toVerificationMessages(
            String flowNodeName, NdPromAstNode declaringCallable) {
        
        // Prepare message arguments
        String firstName = firstPredicate.getLabel();
        String secondName = secondPredicate.getLabel();
        // The callable comes first in this message's argument array, unlike the contradiction
        // anomaly, where it comes last. declaringCallable must be non-null because getDisplayName
        // is called on it.
        String formulaDescription = formulaPrinter.print(formula);

        // Prepare message
        return new NdVerificationMessage[] {
            new NdVerificationMessageImpl(
                flowNodeName,
                NdSplitConsistencyToken.TEST_CONDITIONS_OVERLAPPING,
                NdStrings.getString(NdSplitConsistencyToken.TEST_CONDITIONS_OVERLAPPING.getMessageId()),
                new NdVerificationMessageArg[] {
                    new NdVerificationMessageArgImpl(declaringCallable.getDisplayName(), declaringCallable),
                    new NdVerificationMessageArgImpl(firstName, firstPredicate.getExternalAstNode()),
                    new NdVerificationMessageArgImpl(secondName, secondPredicate.getExternalAstNode()),
                    new NdVerificationMessageArgImpl(formulaDescription)
                })
        };
    }

}
