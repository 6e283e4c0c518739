package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * A duration interval constraint on an interval variable.
 */
public class NdVariableDurationInterval extends NdAbstractIntervalConstraint
        implements NdShape {
    /**
     * Create a duration constraint.
     */
    public NdVariableDurationInterval(NdNamedTerm variable, NdDurationInterval interval) {
        super(1, variable, interval);
    }
    
    /**
     * Returns the left bound of this interval.
     * 
     * @return the left bound of this interval.
     */
    public NdConstantDuration getLeftBound() {
        // The cast holds because the constructor only accepts an NdDurationInterval; the other
        // getters below rely on the same.
        return ((NdDurationInterval) _interval).getLeftBound();
    }
    
    /**
     * Returns true if the left bound is open, i.e. exclusive, or false if the
     * left bound is closed, i.e. inclusive.
     * 
     * @return true if the left bound is open, i.e. exclusive, or false.
     */
    public boolean isLeftOpen() {
        return ((NdDurationInterval) _interval).isLeftOpen();
    }

    /**
     * Returns true if this interval has an infinite left bound.
     * 
     * @return true if this interval has an infinite left bound.
     */
    public boolean isLeftInfinite() {
        return ((NdDurationInterval) _interval).isLeftInfinite();
    }

    /**
     * Returns the right bound of this interval.
     * 
     * @return the right bound of this interval.
     */
    public NdConstantDuration getRightBound() {
        return ((NdDurationInterval) _interval).getRightBound();
    }
    
    /**
     * Returns true if the right bound is open, i.e. exclusive, or false if the
     * right bound is closed, i.e. inclusive.
     * 
     * @return true if the right bound is open, i.e. exclusive, or false.
     */
    public boolean isRightOpen() {
        return ((NdDurationInterval) _interval).isRightOpen();
    }
    
    /**
     * Returns true if this interval has an infinite right bound.
     * 
     * @return true if this interval has an infinite right bound.
     */
    public boolean isRightInfinite() {
        return ((NdDurationInterval) _interval).isRightInfinite();
    }
    
    /**
     * Double dispatch: the visitor's overload for this class is chosen.
     */
    public Object accept(NdShapeVisitor visitor, Object state)
            throws NdShapeException {
        return visitor.visit(this, state);
    }
    
    /**
     * Always null basis.
     */
    public NdBasis getBasis() {
        return null;
    }
    
    /**
     * A leaf shape with no sub-shapes.
     */
    public NdShape[] getElements() {
        return NO_ELEMENTS;
    }
}
