/*
 * Ties an enumerated type interval to one named variable as a leaf shape with no basis and no
 * child shapes.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;

/**
 * An enumerated type constraint on an interval variable.
 */
public class NdVariableEnumeratedTypeInterval
        extends NdAbstractIntervalConstraint
        implements NdShape {
    /**
     * Create an enumerated type constraint.
     */
    public NdVariableEnumeratedTypeInterval(NdNamedTerm variable, NdEnumeratedTypeInterval interval) {
        super(1, variable, interval);
    }

    /**
     * Casts the held interval to NdEnumeratedTypeInterval and returns the item array its getValue
     * gives.
     */
    public NdModelEnumeratedItemType[] getIntervalValue() {
        return ((NdEnumeratedTypeInterval) getInterval()).getValue();
    }

    public NdBasis getBasis() {
        return null;
    }

    /**
     * Double dispatch: the visit overload for this class is picked at compile time, and its result
     * is passed back as is.
     */
    public Object accept(NdShapeVisitor visitor, Object state)
            throws NdShapeException {
        return visitor.visit(this, state);
    }

    public NdShape[] getElements() {
        return NO_ELEMENTS;
    }
}
