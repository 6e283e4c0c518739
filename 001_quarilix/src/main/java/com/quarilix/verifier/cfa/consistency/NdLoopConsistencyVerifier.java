/*
 * Tracks each loop under simulation with a stack of Integer states, so nested loops keep separate
 * progress. verifyLoopBegin pushes the not-tested state, and each verify overload passes the
 * loop's condition token to checkLoopState, which pops the top state. On the first pass it pushes
 * back a redundant or a tested state, depending on the condition's monotonic term. On the second
 * pass it pushes nothing; a tested loop whose condition is constant true or unset fires the
 * infinite-loop anomaly. For each loop, verifyLoopBegin must be called before its verify calls.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.dfa.NdMonotonicPropagationToken;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

/**
  * This class implements loop verifier.
  *
  *
  */
public class NdLoopConsistencyVerifier extends NdVerifierAdapter
{
    public static final String COMPONENT_ID = "LoopConsistencyVerifier";

    /**
     * Progress states kept on stateStack: 0 is pushed when a loop starts, and 1 or 2 replaces it
     * after the first condition test.
     */
    public static final int STATE_NOT_TESTED  = 0;
    public static final int STATE_BODY_TESTED = 1;
    public static final int STATE_BODY_REDUNDANT = 2;

    /**
     * Boxed forms that are pushed on stateStack; checkLoopState reads them back with intValue()
     * and switches on the result.
     */
    public static final Integer STATE_NOT_TESTED_V  = new Integer(STATE_NOT_TESTED);
    public static final Integer STATE_BODY_TESTED_V = new Integer(STATE_BODY_TESTED);
    public static final Integer STATE_BODY_REDUNDANT_V = new Integer(STATE_BODY_REDUNDANT);

    /**
     * Both types come from NdSplitConsistencyToken; checkLoopState fires the infinite-loop type
     * only when its isEnabled() returns true.
     */
    public static final NdAnomalyType[] SUPPORTED_ANOMALIES =
    {
        NdSplitConsistencyToken.PROCEDURAL_LOOP_REDUNDANT,
        NdSplitConsistencyToken.PROCEDURAL_LOOP_INFINITE
    };

    /**
     * Holds one state per loop that has begun but not finished its second test, with the innermost
     * loop on top.
     */
    private NdStack stateStack;

    public NdLoopConsistencyVerifier()
    {
        stateStack = new NdStack();
    }

    public String getComponentName()
    {
        return COMPONENT_ID;
    }


    public void setContext(NdVerificationContext verificationContext)
    {
    }

    public NdAnomalyType[] getSupportedAnomalies()
    {
        return SUPPORTED_ANOMALIES;
    }


    //---------------------------------------------------------------------
    // NdVerifier ABSTRACT METHODS IMPLEMENTATION
    //---------------------------------------------------------------------



    public void verify(NdPromSrlWhile loop,
                       NdStateVertex loopVertex,
                       NdToken bodyToken,
                       NdToken test1Token,
                       NdVerifierCallback callback)
    {
        // The loop vertex's AST token becomes the location attached to any infinite-loop anomaly.
        checkLoopState(true, "While", loopVertex.getAstToken(), bodyToken, test1Token, callback);
    }

    public void verify(NdPromSrlUntil loop,
                       NdStateVertex loopVertex,
                       NdToken bodyToken,
                       NdToken test2Token,
                       NdVerifierCallback callback)
    {
        // Until loops pass their second-test token, so the term checked is the one computed for
        // that test.
        checkLoopState(false, "Until", loopVertex.getAstToken(), bodyToken, test2Token, callback);
    }

    public void verify(NdPromFlowTest loop,
                       NdStateVertex loopVertex,
                       NdToken bodyToken,
                       NdToken testToken,
                       NdVerifierCallback callback)
    {
        checkLoopState(true, "Rule Flow Loop", loopVertex.getAstToken(), bodyToken, testToken, callback);
    }

    private void checkLoopState(boolean preTest,
                                String loopType,
                                NdExternalAstNode ast,
                                NdToken bodyToken,
                                NdToken conditionToken,
                                NdVerifierCallback callback)
    {
        // Popping consumes the loop's current state, and only the not-tested branch pushes a
        // successor. After the second pass the loop's entry is gone, leaving the enclosing loop's
        // state on top.
        int loopState = ((Integer)this.stateStack.pop()).intValue();
        switch (loopState)
        {
            case STATE_NOT_TESTED:
                NdMonotonicTerm testTerm = ((NdMonotonicPropagationToken)conditionToken).peekMonotonicTerm();
                // Example: if the first test yields TERM_REDUNDANT, state 2 is pushed. The next
                // pass then only logs "ignored redundant loop" and reports nothing.
                if (testTerm == NdMonotonicTerm.TERM_REDUNDANT)
                {
                    // entering simulation of redundant loop only once
                    // is OK, except situations like this
                    //
                    //   int i = 0;
                    //   while (i < j)
                    //   {
                    //   i++;
                    //   }
                    //
                    this.stateStack.push(STATE_BODY_REDUNDANT_V);
                }
                else
                {
                    // Any other first-test term, including constant true, only arms the check made
                    // after the body.
                    this.stateStack.push(STATE_BODY_TESTED_V);
                }

                if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
                {
                    NdVerifierLog.trace(COMPONENT_ID, loopType + ": first test condition passed");
                }

            break;

            case STATE_BODY_TESTED:
                testTerm = ((NdMonotonicPropagationToken)conditionToken).peekMonotonicTerm();
                // Example: if the condition is still TERM_CONSTANT_TRUE after the body ran,
                // nothing in the body changed the outcome, so the loop is reported as infinite. An
                // unset term is treated the same way.
                if ((testTerm == NdMonotonicTerm.TERM_CONSTANT_TRUE) ||
                    (testTerm.isUnset()))
                {
                    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
                    {
                        NdVerifierLog.trace(COMPONENT_ID, loopType + ": infinite loop");
                    }

                    if (NdSplitConsistencyToken.PROCEDURAL_LOOP_INFINITE.isEnabled())
                    {
                        // The message text is looked up by the anomaly's message id, and the
                        // loop's AST node is attached so the user can locate it.
                        callback.fireAnomaly(
                        NdConsistencyAnomalyHelper.makeAnomaly(
                            COMPONENT_ID,
                            NdSplitConsistencyToken.PROCEDURAL_LOOP_INFINITE,
                            NdStrings.getMessage(
                                NdSplitConsistencyToken.PROCEDURAL_LOOP_INFINITE.getMessageId()),
                            ast));
                    }
                }
                else if (testTerm == NdMonotonicTerm.TERM_UNDECIDABLE)
                {
                    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
                    {
                        NdVerifierLog.trace(COMPONENT_ID, loopType + ": finitness is undecidable and ignored");
                    }
                }
                else
                {
                    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
                    {
                        NdVerifierLog.trace(COMPONENT_ID, loopType + ": loop is finite");
                    }
                }
                if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
                {
                    NdVerifierLog.trace(COMPONENT_ID, loopType + ": body and second test condition passed");
                }
            break;

            case STATE_BODY_REDUNDANT:
                if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
                {
                    NdVerifierLog.trace(COMPONENT_ID, loopType + ": ignored redundant loop");
                }
            break;

            default:
                // Only states 0 to 2 are ever pushed, so any other value means the stack was
                // corrupted.
                throw NdBaseObject.apiError("Unexpected loop verifier state");
        }
    }



    public void verifyLoopBegin(NdExternalAstNode container,
                                NdToken loopToken,
                                NdVerifierCallback callback)
    {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
        {
            NdVerifierLog.trace(COMPONENT_ID, "Loop: started");
        }
        // This state is consumed by the first checkLoopState call for the same loop.
        this.stateStack.push(STATE_NOT_TESTED_V);
    }



    /**
     * Leaves stateStack alone, because the second checkLoopState pass already removed this loop's
     * entry.
     */
    public void verifyLoopEnd(NdExternalAstNode container,
                              NdBranchAnnotation annotation,
                              NdToken loopToken,
                              NdVerifierCallback callback)
    {
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
        {
            NdVerifierLog.trace(COMPONENT_ID, "Loop: completed");
        }
    }
}
