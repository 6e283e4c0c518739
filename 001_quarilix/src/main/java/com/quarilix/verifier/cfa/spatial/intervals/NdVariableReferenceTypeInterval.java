/*
 * Ties a reference type interval to one named variable as a leaf shape with no basis and no child
 * shapes.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * A reference type interval constraint on an interval variable.
 */
public class NdVariableReferenceTypeInterval
        extends NdAbstractIntervalConstraint 
        implements NdShape {
    /**
     * Create a reference type constraint.
     */
    public NdVariableReferenceTypeInterval(NdNamedTerm ref, NdReferenceTypeInterval interval) {
        super(4, ref, interval);
    }
    
    /**
     * Compares by identity, so this is true only when the held interval is the shared
     * NdReferenceTypeInterval.NULL instance itself.
     */
    public boolean getValue() {
        return getInterval() == NdReferenceTypeInterval.NULL;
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
