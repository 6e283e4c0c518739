/*
 * Contract for one interval of any type: its kind, empty and whole-range flags, intersection, and
 * wrapping as a shape for a variable.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;

public interface NdSingleInterval extends NdInterval {

    NdShape makeShape(NdNamedTerm variable);

    NdIntervalType getIntervalType();

    boolean isEmpty();

    boolean isUniversum();

    NdSingleInterval intersect(NdSingleInterval interval);

}
