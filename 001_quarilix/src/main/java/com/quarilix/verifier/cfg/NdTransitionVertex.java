package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;

/**
 * NdTransitionVertex is transition behavior of the execution of the associated action of the transition. It is used
 * to guard the succ to the transition
 */
public interface NdTransitionVertex extends NdVertex {
    /**
     * gets the succ state at the idx position
     *
     * @param idx the position of the succ
     * @return the succ state at the idx position
     */
    NdStateVertex getSucc(int idx);

    /**
     * gets the number of succs of the transition
     *
     * @return the number of succs of the transition
     */
    int getSuccSize();

    /**
     * gets the number of preds of the transition
     *
     * @return the number of preds of the transition
     */
    int getPredSize();

    /**
     * gets the pred state at the idx position
     *
     * @param idx the position of the pred
     * @return the pred state at the idx position
     */
    NdStateVertex getPred(int idx);

    /**
     * In NdTransition, the given state is compared by identity with the linked state, not with
     * equals.
     */
    boolean hasPred(NdStateVertex pred);

    boolean hasSucc(NdStateVertex succ);

    void addSucc(NdStateVertex succ);

    void addPred(NdStateVertex pred);

    /**
     * The state being replaced must be a current predecessor. The replacement must not be null.
     */
    void replacePred(NdStateVertex pred, NdStateVertex newPred);

    void replaceSucc(NdStateVertex succ, NdStateVertex newSucc);

    /**
     * True for NdTransition, which has exactly one predecessor and one successor.
     */
    boolean isBasic();

    /**
     * gets the token at the current transition
     *
     * @return the token object
     */
    NdToken getToken(NdStrategy strategy);

    /**
     * Resets the held token and releases it. reset only resets the token.
     */
    void cleanTokens();
}
