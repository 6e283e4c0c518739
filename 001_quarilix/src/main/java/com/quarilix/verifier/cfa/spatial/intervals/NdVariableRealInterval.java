/*
 * Ties a real interval to one named variable as a leaf shape with no basis and no child shapes,
 * and exposes the interval's bounds and their open and infinite flags.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * A real interval constraint on an interval variable.
 */
public class NdVariableRealInterval extends NdAbstractIntervalConstraint
                                  implements NdShape {
    /**
     * Create a real constraint.
     */
    public NdVariableRealInterval(NdNamedTerm variable, NdRealInterval interval) {
        super(1, variable, interval);
    }

    /**
     * Each bound query casts the stored _interval to NdRealInterval and forwards to it, so bounds
     * come back as double values.
     */
    public double getLeftBound() {
        return ((NdRealInterval) _interval).getLeftBound();
    }

    public boolean isLeftOpen() {
        return ((NdRealInterval) _interval).isLeftOpen();
    }

    /**
     * The interval's own flag says whether a side is unbounded; nothing here compares the bound
     * with an infinity.
     */
    public boolean isLeftInfinite() {
        return ((NdRealInterval) _interval).isLeftInfinite();
    }
    
    public double getRightBound() {
        return ((NdRealInterval) _interval).getRightBound();
    }
    
    public boolean isRightOpen() {
        return ((NdRealInterval) _interval).isRightOpen();
    }
    
    public boolean isRightInfinite() {
        return ((NdRealInterval) _interval).isRightInfinite();
    }
    
    /**
     * Double dispatch: the visitor's overload for this class handles it, and its result is
     * returned unchanged.
     */
    public Object accept(NdShapeVisitor visitor, Object state)
            throws NdShapeException {
        return visitor.visit(this, state);
    }
    
    public NdBasis getBasis() {
        return null;
    }
 
    public NdShape[] getElements() {
        return NO_ELEMENTS;
    }
}
