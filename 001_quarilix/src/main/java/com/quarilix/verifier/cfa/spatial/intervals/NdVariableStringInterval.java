/*
 * Ties a string interval to one named variable as a leaf shape with no basis and no child shapes.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * A string interval constraint on an interval variable.
 */
public class NdVariableStringInterval
        extends NdAbstractIntervalConstraint 
        implements NdShape {
    /**
     * Create a string constraint.
     */
    public NdVariableStringInterval(NdNamedTerm ref, NdStringInterval interval) {
        super(4, ref, interval);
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
    
    /**
     * Renders as the variable's name, then " = ", then the interval's own text; for a variable
     * named x this gives "x = " followed by that text.
     */
    public String toString() {
        return new StringBuffer().append(getVariable().getName()).append(" = ").
				append(getInterval()).toString();
    }
}
