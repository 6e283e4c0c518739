/*
 * Exposes the constrained variable, its name and the single interval bounding its values.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdConstraint;
import com.quarilix.verifier.predicate.NdNamedTerm;

public interface NdIntervalConstraint extends NdConstraint {
   public NdNamedTerm getVariable();
   public String getVariableName();
   public NdSingleInterval getInterval();
}
