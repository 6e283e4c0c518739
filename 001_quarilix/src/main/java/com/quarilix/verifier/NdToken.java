package com.quarilix.verifier;

/**
 * Defines a verification token used by end-user verifiers to check constraints or flags
 * while performing an analysis.
 *
 * @see NdStrategy
 */
public interface NdToken {
    /**
     * Meets a token to this token.
     * @param aToken incoming token. Must not be null
     */
    void meet(NdToken aToken);

    /**
     * Joins a token to this token.
     * @param incomingToken incoming token. Must not be null
     */
    void join(NdToken incomingToken);

    /**
     * Joins a token within a loop to a previous state.
     * @param incomingToken token to be joined with this token. Must not be null
     */
    void loopJoin(NdToken incomingToken);

    /** Resets token to initial values.
     *
     */
    void reset();

    /**
     * Creates a next-phase token as a clone.
     * @param nodeExpression The node handle that represents current position in AST. Must not be null
     * @return New next-phase token as a clone.
     */
    NdToken cloneOnSegment(String nodeExpression);

    /**
     * Creates a clone from this token on split.
     *
     * @return A token that is split from the process element.
     */
    NdToken cloneOnSplit();

    /**
     * Creates a clone from this token on join.
     *
     * @return A token that is joined from the process element.
     */
    NdToken cloneOnJoin();

    /**
     * Creates a clone from this token on loop split.
     *
     * @return A token that is split within the loop.
     */
    NdToken cloneOnLoopSplit();

    /**
     * Creates a clone of this token during a loop join.
     *
     * @return A token when joined to loop begin state.
     */
    NdToken cloneOnLoopJoin();

    /**
     * Returns true if this token has information associated with the verifier
     * specified by the verifier id.
     * @param aVerifierId The verifier id. Must not be null
     * @return true if this token has information associated with the verifier
     *         specified by the verifier id, else returns false
     */
    boolean isValid(String aVerifierId);


    /** Returns true if traversing error is set
     * @return true if traversing error is set
     * @see #getTraversingError()
     * @see #setTraversingError(com.quarilix.verifier.NdVerificationException)
     */
    boolean hasTraversingError();

    /** Gets any error found while traversing the tree to reach the flow callback where this
     * token was passed.
     *
     * @return the traversing error.
     * @see #hasTraversingError()
     * @see #setTraversingError(com.quarilix.verifier.NdVerificationException)
     */
    NdVerificationException getTraversingError();

    /** Sets traversing error. The error should be obtainable via method {@link #getTraversingError()}.
     * @param aTraversingError traversing error.
     * @see #hasTraversingError()
     */
    void setTraversingError(NdVerificationException aTraversingError);

}
