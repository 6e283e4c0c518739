package com.quarilix.verifier;

import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * Strategy includes the workflow/dataflow analysis related part of an analyzer. It defines how tokens are
 * created and how they flow through the elements of the flow graph.
 */
public interface NdStrategy extends NdVerifierComponent {
    /**
     * Returns a new token.
     * @return a new token.
     */
    NdToken newToken();

    /** Sets the context.
     *
     * @param context verification context, which provides global project data functions
     *                needed during the analysis.
     */
    void setContext(NdVerificationContext context);

    /** Returns an array containing supported parameters.
     * @return supported parameters.
     */
    NdStaticVerifierParameter[] getSupportedParameters();

    /**
     * Implementation details get determined by the specific strategy used.
     * @param aFlowElement flow element
     * @param aToken       input token
     * @return the (possibly modified) token that flows into
     * a flow element. It may be the token it was given, or a new
     * token.
     */
    NdToken flowFunc(NdStateVertex aFlowElement, NdToken aToken);

    /** Implementation details get determined by the specific strategy used.
     *
     * @param aFlowElement start flow element
     * @param aToken token to be passed to all children of the start element.
     * @return processed token.
     */
    NdToken flowFunc(NdBeginState aFlowElement, NdToken aToken);

    /** Implementation details get determined by the specific strategy used.
     * @param aFlowElement end flow element
     * @param aToken token of the end flow element
     * @return processed token.
     */
    NdToken flowFunc(NdEndState aFlowElement, NdToken aToken);


    /** the analyzer where the strategy is currently running
     */
    NdStaticAnalyzer getAnalyzer();

    /**
     * Sets the analyzer for the strategy.
     * @param anAnalyzer Analyzer for the strategy.
     */
    void setAnalyzer(NdStaticAnalyzer anAnalyzer);
}
