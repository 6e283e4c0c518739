/*
 * Holds the time stamp pieces of one variable in the list inherited from NdMultiInterval and
 * refines them as intervals arrive. insertInterval starts an empty list with the universal
 * interval. It then replaces each piece that overlaps a new interval, without lying inside it, by
 * the pieces that difference leaves, in the same place in the list. merge runs every piece of
 * another multi-interval through insertInterval in turn.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

/**
 * A multi-interval representing time stamps.
 */
public class NdTimeStampMultiInterval
        extends NdMultiInterval {

    public NdTimeStampMultiInterval(NdNamedTerm variable) {
        super(variable);
    }

    /**
     * Returns the interval type.
     * @see NdIntervalType#TIMESTAMP
     */
    public NdIntervalType getIntervalType() {
        return NdTimeStampInterval.TYPE;
    }

    public boolean isDegenerate() {
        return false;
    }

    /**
     * The copy gets a new list on the same variable, but the pieces in it are shared with this
     * one.
     */
    public NdInterval cloneMe() {
        NdMultiInterval interval = new NdTimeStampMultiInterval(variable);

        interval.intervals.addAll(intervals);
        return interval;
    }

    public void insertInterval(NdSingleInterval interval) {
        NdBaseObject.advAssert(interval.getIntervalType() ==
                NdTimeStampInterval.TYPE);
        NdTimeStampInterval newInterval = (NdTimeStampInterval) interval;
        int size = this.intervals.size();

        // An empty list stands for the whole time line, so the first insert splits the universal
        // interval; size is raised so the loop visits it.
        if (size == 0) {
            this.intervals.add(NdTimeStampInterval.makeUniversum());
            size++;
        }
        NdSingleInterval[] intervals = new NdSingleInterval[3];
        for (int i = 0; i < size; i++) {
            NdTimeStampInterval existing = (NdTimeStampInterval) this.intervals.
                get(i);

            // If the existing interval intersects with the new interval and
            // is not contained in it, subtract the new interval from the
            // existing interval and insert the resulting pieces.
            if (existing.intersects(newInterval) && !newInterval.contains(
                    existing)) {
                existing.difference(newInterval, intervals);
                for (int j = 0; j < intervals.length && intervals[j] != null;
                     j++) {
                    if (j == 0) {
                        this.intervals.set(i, intervals[j]);
                    } else {
                        // Later pieces go right after the one just replaced, and pre-incrementing
                        // i skips over them. For example, if piece 0 yields two pieces, index 1
                        // holds the second and the loop resumes at index 2.
                        this.intervals.add(++i, intervals[j]);
                        size++;
                    }
                }
            }
        }
    }

    public void merge(NdMultiInterval interval) {
        List intervals = interval.getIntervals();
        for (int i = 0, size = intervals.size(); i < size; i++) {
            insertInterval((NdTimeStampInterval) intervals.get(i));
        }
    }
}
