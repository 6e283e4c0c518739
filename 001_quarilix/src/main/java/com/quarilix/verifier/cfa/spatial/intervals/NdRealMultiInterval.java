/*
 * Keeps a variable's real range as a list of disjoint intervals that starts as the whole line and
 * is refined so that each inserted interval becomes a union of list entries. insertInterval seeds
 * the list with UNIVERSUM, then splits every entry that the new interval covers only in part.
 * merge replays another list's entries through insertInterval.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

public class NdRealMultiInterval extends NdMultiInterval {

    public NdRealMultiInterval(NdNamedTerm tc) {
        super(tc);
    }

    public NdIntervalType getIntervalType() {
        return NdRealInterval.TYPE;
    }

    public boolean isDegenerate() {
        return false;
    }

    /**
     * Copies the list but shares the interval objects, whose fields are all final.
     */
    public NdInterval cloneMe() {
        NdMultiInterval nmi = new NdRealMultiInterval(variable);
        nmi.intervals.addAll(intervals);
        return nmi;
    }

    public void merge(NdMultiInterval t) {
        List otherIntervals = t.getIntervals();
        int otherIntervalCount = otherIntervals.size();
        for(int i = 0; i < otherIntervalCount; ++i) {
            insertInterval((NdRealInterval)otherIntervals.get(i));
        }
    }

    public void insertInterval(NdSingleInterval interval) {
        NdBaseObject.advAssert(interval.getIntervalType() == NdRealInterval.TYPE);
        NdRealInterval newInterval = (NdRealInterval)interval;
        int size = intervals.size();
        if(size == 0) {
            intervals.add(newInterval.makeUniversum());
            ++size;
        }
        // Three slots match what splitBy writes; this local name hides the field, hence
        // this.intervals below.
        NdRealInterval[] intervals = new NdRealInterval[3];
        for(int i = 0; i < size; ++i) {
            NdRealInterval existingInterval = (NdRealInterval)this.intervals.get(i);
            if(existingInterval.intersects(newInterval) && !newInterval.contains(existingInterval)) {
                existingInterval.splitBy(newInterval, intervals);
                // Piece 0 replaces the entry and later pieces go right after it, growing size. The
                // loop then visits those pieces, but each one lies inside the new interval or
                // outside it, so none is split again. Inserting [0, 5] into [(-inf, +inf)] yields
                // (-inf, 0), [0, 5], (5, +inf).
                for(int k = 0; k < intervals.length; ++k) {
                    if(intervals[k] != null) {
                        if(k == 0) {
                            this.intervals.set(i, intervals[k]);
                        }
                        else {
                            this.intervals.add(i + k, intervals[k]);
                            ++size;
                        }
                    }
                    else {
                        break;
                    }
                }
            }
        }
    }
}
