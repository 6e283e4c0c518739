/*
 * Ties an integer interval to one named variable as a leaf shape with no basis and no child
 * shapes, and exposes the interval's bounds and their open and infinite flags.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * An integer interval constraint on an interval variable.
 */
public class NdVariableIntegerInterval extends NdAbstractIntervalConstraint
        implements NdShape {
    /**
     * Create an integer constraint.
     */
    public NdVariableIntegerInterval(NdNamedTerm variable, NdIntegerInterval interval) {
        super(1, variable, interval);
    }
    
    public NdBasis getBasis() {
        return null;
    }

    /**
     * Each bound query casts the stored _interval to NdIntegerInterval and forwards to it, so
     * bounds come back as long values.
     */
    public long getLeftBound() {
        return ((NdIntegerInterval) _interval).getLeftBound();
    }

    public boolean isLeftOpen() {
        return ((NdIntegerInterval) _interval).isLeftOpen();
    }

    /**
     * The interval itself reports whether a side is unbounded; nothing here derives that from the
     * bound value.
     */
    public boolean isLeftInfinite() {
        return ((NdIntegerInterval) _interval).isLeftInfinite();
    }

    public long getRightBound() {
        return ((NdIntegerInterval) _interval).getRightBound();
    }

    public boolean isRightOpen() {
        return ((NdIntegerInterval) _interval).isRightOpen();
    }

    public boolean isRightInfinite() {
        return ((NdIntegerInterval) _interval).isRightInfinite();
    }

    /**
     * Double dispatch: the visitor's overload for this class handles it, and its result is
     * returned unchanged.
     */
    public Object accept(NdShapeVisitor visitor, Object state)
            throws NdShapeException {
        return visitor.visit(this, state);
    }

    public NdShape[] getElements() {
        return NO_ELEMENTS;
    }
}
