package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * NdStateVertex represents a vertex in a flow graph holding information at the state level
 */
public interface NdStateVertex extends NdVertex, NdFact, NdFlowGraphAnnotation {
    /**
     * gets the successor transition of this state
     *
     * @return the successor transition
     */
    NdTransitionVertex getSucc();

    /**
     * gets the predecessor transition of this state
     *
     * @return the predecessor transition
     */
    NdTransitionVertex getPred();

    /**
     * sets the successor of this state
     *
     * @param succ the successor transition of the state
     */
    void setSucc(NdTransitionVertex succ);

    /**
     * sets the predecessor of this state
     *
     * @param pred the predecessor transition of the state
     */
    void setPred(NdTransitionVertex pred);

    /**
     * gets the token value associated with the flow graph fact
     *
     * @return the token value associated with the flow graph fact
     */
    NdToken flowFunc(NdToken inToken);

    /**
     * gets the ast node associated with the vertex
     *
     * @return the ast node associated with the vertex
     */
    NdExternalAstNode getAstToken();

    /**
     * adds an annotation to the vertex
     *
     * @param annotationId the identifier for the annotation
     * @param annotation   the value of the annotation
     */
    void annotate(String annotationId, Object annotation);

    /**
     * gets the annotation from the vertex
     *
     * @param annotationId the identifier of the anotation
     * @return the value of the annotation
     */
    public Object getAnnotation(String annotationId);

    /**
     * removes the annotation from the vertex
     *
     * @param annotationId the identifier of the anotation
     * @return the value of the removed annotation
     */
    public Object removeAnnotation(String annotationId);

    /**
     * queries the current branching scope info associated with this state
     *
     * @return the branching scope info associated with this state
     */
    public NdBranchingScope getBranchingScope();

    /**
     * queries the current naming scope
     *
     * @return the current naming scope associated with this state
     */
    public NdNamingScope getNamingScope();

    /**
     * queries the current functional scope
     *
     * @return the current functional scope associated with this state
     */
    public NdNamingScope getFunctionalScope();

}
