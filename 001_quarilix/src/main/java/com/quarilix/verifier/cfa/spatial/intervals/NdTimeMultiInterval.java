/*
 * Keeps a list of time intervals for one variable that is refined piece by piece: inserting a time
 * interval splits every stored piece it partly overlaps, so later pieces line up with the inserted
 * interval's bounds. An empty list first becomes the universe, so the stored pieces start by
 * covering all time. Merging replays another multi-interval's pieces as inserts.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.List;

public class NdTimeMultiInterval
    extends
        NdMultiInterval {
    public NdTimeMultiInterval(NdNamedTerm variable) {
        super(variable);
    }

    public NdIntervalType getIntervalType() {
        return NdTimeInterval.TYPE;
    }

    public boolean isDegenerate() {
        return false;
    }

    /**
     * The new list holds the same interval objects as this one, not copies.
     */
    public NdInterval cloneMe() {
        final NdMultiInterval result = new NdTimeMultiInterval(variable);

        result.intervals.addAll(intervals);

        return result;
    }

    public void insertInterval(NdSingleInterval _si) {
        NdBaseObject.advAssert(_si.getIntervalType() == NdTimeInterval.TYPE);

        final NdTimeInterval si = (NdTimeInterval) _si;

        // ---- if there no previously set intervals, set universum
        int len = intervals.size();
        if (len == 0) {
            intervals.add(NdTimeInterval.makeUniversum());
            ++len;
        }

        // One array is reused for every split in the loop; splitBy takes whatever is left in it
        // and converts it back before use.
        final NdSingleInterval[] out = new NdSingleInterval[3];

        for (int i = 0; i < len; ++i) {
            final NdTimeInterval current = (NdTimeInterval) intervals.get(i);

            // ---- if intersects, remove intersected sub-intervals
            if (current.intersects(si)) {
                // ---- OPT: leave sub-interval as it is if no intersection or
                // new one
                // is completely inside it

                if (!si.contains(current)) {
                    // Pieces fully inside si or not touching it are kept; only a partly
                    // overlapping piece is replaced by the pieces splitBy writes to out, read
                    // until the first null slot.
                    current.splitBy(si, out);
                    int added = 0;
                    for (int j = 0; j < out.length && out[j] != null; ++j) {
                        if (j == 0) {
                            intervals.set(i, out[j]);
                        } else {
                            intervals.add(i + j, out[j]);
                            ++added;
                        }
                    }
                    // Skips the pieces just inserted so they aren't split again; for example
                    // splitting the universe into three pieces at i = 0 sets added = 2 and len =
                    // 3, so the loop moves on to index 3 and ends.
                    i += added;
                    len += added;
                }
            }
        }
    }

    /**
     * Each of b's intervals must be a time interval; inserting them in order refines this list at
     * each of their bounds.
     */
    public void merge(NdMultiInterval b) {
        final List other_intervals = b.getIntervals();
        final int size = other_intervals.size();

        for (int i = 0; i < size; ++i) {
            insertInterval((NdTimeInterval) other_intervals.get(i));
        }
    }
}
