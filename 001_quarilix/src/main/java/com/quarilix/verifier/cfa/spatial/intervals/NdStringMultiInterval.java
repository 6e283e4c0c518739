/*
 * Multi-interval for a string variable that holds at most one string interval at index 0 of the
 * inherited list. Inserting or merging unions the new values into that single interval instead of
 * adding entries, and cloning copies only that entry.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdStringMultiInterval
    extends
        NdMultiInterval {

    /**
     * Used only by cloneMe, so the clone starts with exactly one entry.
     */
    private NdStringMultiInterval(NdNamedTerm variable, NdStringInterval si) {
        super(variable);

        intervals.add(si);
    }

    public NdStringMultiInterval(NdNamedTerm variable) {
        super(variable);
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType()
     */
    public NdIntervalType getIntervalType() {
        return NdStringInterval.TYPE;
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isDegenerate()
     */
    public boolean isDegenerate() {
        return false;
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#cloneMe()
     */
    public NdInterval cloneMe() {
        // Reads index 0, so cloning a multi-interval that has never had an interval inserted fails
        // on the list access.
        return new NdStringMultiInterval(variable,
            ((NdStringInterval) intervals.get(0)).cloneMe());
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#merge(com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval)
     */
    public void merge(NdMultiInterval other) {
        NdBaseObject.advAssertNonNull(other);

        // Takes only the other multi-interval's first entry, which is its whole content because
        // insertInterval never keeps more than one.
        insertInterval((NdStringInterval) other.intervals.get(0));
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdMultiInterval#insertInterval(NdSingleInterval)
     */
    public void insertInterval(NdSingleInterval si) {
        NdBaseObject.advAssertNonNull(si);

        // The first insert stores the interval itself; each later one replaces the entry with a
        // new union, for example {"a"} then {"b"} gives {"a", "b"}.
        if (intervals.size() == 0) {
            intervals.add(si);
        } else {
            final NdStringInterval current =
                (NdStringInterval) intervals.get(0);

            final NdStringInterval toInsert = (NdStringInterval) si;

            intervals.set(0, current.union(toInsert));
        }
    }

    public NdStringInterval getStringInterval() {
        return (NdStringInterval) intervals.get(0);
    }
}
