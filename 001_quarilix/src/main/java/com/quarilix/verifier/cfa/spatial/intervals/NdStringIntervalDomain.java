/*
 * Collects every string value seen for a variable and hands out two lazily built, cached
 * intervals: one holding all collected values and one holding only the complement marker. add and
 * union grow the collected set, while getInterval fixes its snapshot on the first call.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;

import java.util.TreeSet;

public class NdStringIntervalDomain {
    private static final NdStringIntervalFactory factory =
        NdStringIntervalFactory.getInstance();

    /**
     * Holds StringValue objects from the shared factory, ordered by StringValue.compareTo.
     */
    private final TreeSet values = new TreeSet();

    NdStringInterval interval;
    NdStringInterval complement;

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "{" + values + "}";
    }

    public void add(String value) {
        this.values.add(factory.getValue(this, value));
    }

    public void union(NdStringIntervalDomain other) {
        NdBaseObject.advAssertNonNull(other);
        if (this.values != other.values) {
            this.values.addAll(other.values);
        }
    }

    /**
     * Copies values on the first call only; later add or union calls don't change the interval
     * already returned.
     */
    public NdStringInterval getInterval() {
        if (interval == null) {
            interval = new NdStringInterval(this, new TreeSet(values));
        }

        return interval;
    }

    /**
     * Builds a one-element interval holding a fresh complement marker bound to this domain, once,
     * and reuses it afterwards.
     */
    public NdStringInterval getComplement() {
        if (complement == null) {
            final TreeSet elements = new TreeSet();

            elements.add(new NdStringInterval.StringValue(this));

            complement = new NdStringInterval(this, elements);
        }
        return complement;
    }
}
