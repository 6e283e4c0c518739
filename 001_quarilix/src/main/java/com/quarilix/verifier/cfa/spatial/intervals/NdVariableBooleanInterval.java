/*
 * Ties a Boolean interval to one named variable as a leaf shape with no basis and no child shapes.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * A Boolean interval constraint on an interval variable.
 */
public class NdVariableBooleanInterval
        extends NdAbstractIntervalConstraint
        implements NdShape {

    /**
     * Create a boolean constraint.
     * @param ref the reference.
     * @param interval the interval.
     */
    public NdVariableBooleanInterval(NdNamedTerm ref, NdBooleanInterval interval) {
        super(4, ref, interval);
    }
    
    /**
     * Compares by identity, so only the shared NdBooleanInterval.TRUE instance counts as true; an
     * equal but separate interval object yields false.
     */
    public boolean getValue() {
        return getInterval() == NdBooleanInterval.TRUE;
    }
    
    public NdBasis getBasis() {
        return null;
    }
 
    /**
     * Hands itself to the visitor, whose result is returned unchanged.
     */
    public Object accept(NdShapeVisitor visitor, Object state)
            throws NdShapeException {
        return visitor.visit(this,  state);
    }
    
    public NdShape[] getElements() {
        return NO_ELEMENTS;
    }
}
