package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;

/**
 * Abstract base class for all transitions
 */
public abstract class NdTransitionBase implements NdTransitionVertex {
    /**
     * Set by subclasses during flow evaluation; null until then.
     */
    protected NdToken token = null;
    private final int id;

    /**
     * Constructs a transition
     *
     * @param id the id of the vertex
     */
    NdTransitionBase(int id) {
        this.id = id;
    }


    /**
     * @param id            the id of the vertex
     * @param transitionNum the transition number
     * @param outArcSize    the number of outputs
     */
    NdTransitionBase(int id, int transitionNum, int outArcSize) {
        this.id = id;
    }

    public boolean hasSucc() {
        return getSuccSize() > 0;
    }

    public boolean hasPred() {
        return getPredSize() > 0;
    }

    public NdToken getToken(NdStrategy strategy) {
        return token;
    }

    /**
     * Unlike reset, this also drops the token reference, so getToken returns null afterwards.
     */
    public void cleanTokens() {
        if (token != null) {
            token.reset();
            token = null;
        }
    }

    public void reset(NdStrategy strategy) {
        if (token != null) {
            token.reset();
        }
    }

    /**
     * gets the id of the transition vertex
     *
     * @return the id of the transition vertex
     */
    public int getId() {
        return id;
    }
}
