/*
 * Splits a reference variable's range into two cells, not null and null.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdReferenceTypeMultiInterval extends NdMultiInterval {

    public NdReferenceTypeMultiInterval(NdNamedTerm tc) {
        super(tc);
    }

    public NdIntervalType getIntervalType() {
        return NdReferenceTypeInterval.TYPE;
    }

    public boolean isDegenerate() {
        return false;
    }

    public NdInterval cloneMe() {
        NdMultiInterval nmi = new NdReferenceTypeMultiInterval(variable);
        nmi.intervals.addAll(intervals);
        return nmi;
    }

    public void merge(NdMultiInterval t) {
    }

    /**
     * On the first call adds NOT_NULL then NULL whatever the argument; once the list has entries,
     * later calls change nothing.
     */
    public void insertInterval(NdSingleInterval interval) {
        if (intervals.size() == 0) {
            intervals.add(NdReferenceTypeInterval.NOT_NULL);
            intervals.add(NdReferenceTypeInterval.NULL);
        }
    }

}
