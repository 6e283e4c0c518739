package com.quarilix.verifier.cfa.spatial;

/**
 * Domain objects represent ordered disjoint style domains in a state
 *
 */
public interface NdDomain {
}
