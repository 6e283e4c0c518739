/*
 * Visitor over control-flow graph elements, with one overload per kind of state and transition.
 * Each overload may return a token and may throw a verification exception. Container states get
 * separate visits before and after their contents, while every other element is visited once.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdContainerState;
import com.quarilix.verifier.cfg.NdDummyState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdJoinLoopTransition;
import com.quarilix.verifier.cfg.NdJoinOrTransition;
import com.quarilix.verifier.cfg.NdJoinXorTransition;
import com.quarilix.verifier.cfg.NdSplitLoopTransition;
import com.quarilix.verifier.cfg.NdSplitOrTransition;
import com.quarilix.verifier.cfg.NdSplitXorTransition;
import com.quarilix.verifier.cfg.NdState;
import com.quarilix.verifier.cfg.NdTransition;

public interface NdControlFlowGraphVisitor
{
    /**
     * Java picks overloads by the argument's static type, so a caller holding an element as plain
     * NdState reaches this method even when the object is a more specific state.
     */
    public NdToken visit(NdState state) throws NdVerificationException;
    public NdToken visit(NdBeginState state) throws NdVerificationException;
    public NdToken visit(NdEndState state) throws NdVerificationException;
    /**
     * visitPre and visitPost bracket a container's contents, so a visitor can open state on entry
     * and close it on exit.
     */
    public NdToken visitPre(NdContainerState container) throws NdVerificationException;
    public NdToken visitPost(NdContainerState container) throws NdVerificationException;
    public NdToken visit(NdDummyState state) throws NdVerificationException;
    public NdToken visit(NdTransition flow) throws NdVerificationException;
    public NdToken visit(NdJoinXorTransition flow) throws NdVerificationException;
    public NdToken visit(NdSplitXorTransition flow) throws NdVerificationException;
    public NdToken visit(NdJoinOrTransition flow) throws NdVerificationException;
    public NdToken visit(NdSplitOrTransition flow) throws NdVerificationException;
    /**
     * Loop joins and splits have their own overloads, separate from the XOR and OR variants.
     */
    public NdToken visit(NdJoinLoopTransition flow) throws NdVerificationException;
    public NdToken visit(NdSplitLoopTransition flow) throws NdVerificationException;
}
