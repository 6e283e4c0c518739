package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

/**
 * NdVertex represents the elements of a Flow Graph.
 * It represents a model AST element, an artifical construct to connect two model
 * AST elements or a transformation.
 */
public interface NdVertex {
    /**
     * accept a visit from a visitor
     *
     * @param visitor the visitor
     * @return the token if any that the CFG element will generate
     * @throws NdVerificationException abnormality discovered in CFG underneath
     */
    NdToken accept(NdControlFlowGraphVisitor visitor) throws NdVerificationException;

    /**
     * reset the state of the cfg element
     */
    void reset(NdStrategy strategy);

    /**
     * return the id of the node
     *
     * @return the id of the node
     */
    int getId();

    /**
     * tests whether it has any outgoing edges
     *
     * @return true if the element has any outgoing edges
     */
    boolean hasSucc();

    /**
     * tests whether it has any incoming edges
     *
     * @return true if the element has any incoming edges
     */
    boolean hasPred();
}
