/*
 * Holds the set of string values one variable may take, as a sorted set of StringValue objects,
 * each a concrete string, null, or the one complement marker. Set operations copy the element set
 * into a new TreeSet, apply retainAll, addAll or remove, and wrap the result in a new interval
 * bound to this interval's domain. Concrete values come from the shared factory, so one string
 * always maps to the same StringValue object. The complement marker is an ordinary element during
 * set operations and is never expanded into the domain's strings.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class NdStringInterval
    implements
        NdSingleInterval {
    private static final NdStringIntervalFactory factory =
        NdStringIntervalFactory.getInstance();

    public static final NdIntervalType TYPE = NdIntervalType.STRING;

    /**
     * A single element. isComplement marks the one value that stands apart from every concrete
     * string; otherwise value carries the string, which may be null.
     */
    public static class StringValue
        implements
            Comparable {

        public final String value;
        public final boolean isComplement;

        /**
         * Read only by getComplementValues, which lists every value currently in the domain's
         * cached interval.
         */
        private NdStringIntervalDomain domain;

        StringValue(NdStringIntervalDomain domain, String value) {
            this.value = value;
            isComplement = false;
            this.domain = domain;
        }

        StringValue(NdStringIntervalDomain domain) {
            value = null;
            isComplement = true;
            this.domain = domain;
        }

        public StringValue[] getComplementValues() {
            NdBaseObject.advAssertNonNull(domain);
            return domain.getInterval().getElements();
        }

        /**
         * Agrees with equals: every complement marker hashes to 1, a null string hashes to 0, and
         * any other string uses its own hash.
         */
        public int hashCode() {
            return isComplement ? 1 : value == null ? 0 : value.hashCode();
        }

        public boolean equals(Object o) {
            final StringValue other = (StringValue) o;

            return this == other ? true
                : isComplement
                    ? other.isComplement
                    : value == null
                        ? other.value == null
                        : value.equals(other.value);
        }

        /**
         * Gives the order null < concrete strings (lexicographic) < complement, so in a TreeSet
         * the marker sorts last; for example null, "a", "b", <complement>. TreeSet uses this order
         * for membership as well.
         */
        public int compareTo(Object o) {
            final StringValue other = (StringValue) o;
            final int result = this == other ? 0
                : isComplement
                    ? other.isComplement
                        ? 0
                        : 1
                    : other.isComplement
                        ? -1
                        : value == null
                            ? other.value == null
                                ? 0
                                : -1
                            : other.value == null
                                ? 1
                                : value == other.value
                                    ? 0
                                    : value.compareTo(other.value);
            return result;
        }

        public String toString() {
            return isComplement
                ? "<complement>"
                : value == null
                    ? "null"
                    : "\"" + value + "\"";
        }
    }

    private final SortedSet elements;

    private final NdStringIntervalDomain domain;

    private int cachedHash;

    private void resetCachedHash() {
        cachedHash = 0;
    }

    /**
     * The given set is stored without copying; every caller in these files passes a freshly built
     * set, so no two intervals share one.
     */
    NdStringInterval(NdStringIntervalDomain domain, SortedSet elements) {
        NdBaseObject.advAssertNonNull(elements);
        NdBaseObject.advAssertNonNull(domain);

        this.domain = domain;

        this.elements = elements;

        resetCachedHash();
    }

    NdStringInterval(NdStringIntervalDomain domain, String element) {
        NdBaseObject.advAssertNonNull(domain);

        this.elements = new TreeSet();
        this.elements.add(factory.getValue(domain, element));

        this.domain = domain;

        resetCachedHash();
    }

    NdStringInterval(NdStringIntervalDomain domain) {
        NdBaseObject.advAssertNonNull(domain);

        this.elements = new TreeSet();
        this.domain = domain;

        resetCachedHash();
    }

    /**
     * Both sets are TreeSets, so membership is decided by StringValue.compareTo; intersecting
     * {<complement>} with {"a"} gives an empty interval because the marker never matches a
     * concrete string.
     */
    public NdSingleInterval intersect(NdSingleInterval other) {
        final NdStringInterval otherInterval = (NdStringInterval) other;

        final SortedSet intersection = new TreeSet(this.elements);
        intersection.retainAll(otherInterval.elements);
        return new NdStringInterval(domain, intersection);
    }

    public NdSingleInterval union(NdSingleInterval other) {
        NdBaseObject.advAssertNonNull(other);

        final NdStringInterval otherInterval = (NdStringInterval) other;

        final SortedSet newElements = new TreeSet(this.elements);

        newElements.addAll(otherInterval.elements);

        return new NdStringInterval(domain, newElements);
    }

    public NdStringInterval cloneMe() {
        return new NdStringInterval(domain, new TreeSet(this.elements));
    }

    /**
     * Looks up the shared value for the string and removes it from a copy; a string not present
     * leaves the copy equal to this interval.
     */
    public NdStringInterval subtract(String string) {
        final SortedSet set = new TreeSet(this.elements);

        set.remove(factory.getValue(domain, string));

        return new NdStringInterval(domain, set);
    }

    public NdStringInterval subtract(NdStringInterval other) {
        final SortedSet set = new TreeSet(this.elements);

        set.removeAll(other.elements);

        return new NdStringInterval(domain, set);
    }

    public boolean isEmpty() {
        return this.elements.size() == 0;
    }

    public boolean isUniversum() {
        NdBaseObject.advAssert(false);
        return false;
    }

    public NdShape makeShape(NdNamedTerm variable) {
        return new NdVariableStringInterval(variable, this);
    }

    public NdIntervalType getIntervalType() {
        return TYPE;
    }

    /**
     * Elements come out in the set's sorted order, with the complement marker last if present.
     */
    public NdStringInterval.StringValue[] getElements() {
        final StringValue[] result =
            new NdStringInterval.StringValue[this.elements.size()];

        int i = 0;
        for (final Iterator it = this.elements.iterator(); it.hasNext();) {
            result[i++] = (StringValue) it.next();
        }
        return result;
    }

    public boolean isDegenerate() {
        return false;
    }

    /**
     * cachedHash is set to 0 by every constructor and never changed here, so the first test always
     * holds and the result rests on comparing the element sets.
     */
    public boolean eq(NdInterval other) {
        final NdStringInterval intervalToCompare = (NdStringInterval) other;
        return this.cachedHash == intervalToCompare.cachedHash
            && this.elements.equals(intervalToCompare.elements);
    }

    /**
     * True only if that exact string is an element; the complement marker does not count, so
     * eq("a") on {<complement>} is false.
     */
    public boolean eq(String string) {
        return this.elements.contains(factory.getValue(domain, string));
    }

    public boolean equals(Object other) {
        return this == other
            ? true
            : other == null
                ? false
                : other instanceof NdStringInterval
                    ? eq((NdStringInterval) other)
                    : false;
    }

    public int hashCode() {
        return this.cachedHash;
    }

    public String toString() {
        final StringBuffer result = new StringBuffer();
        result.append("{");
        for (final Iterator it = this.elements.iterator(); it.hasNext();) {
            result.append(it.next());
            if (it.hasNext()) {
                result.append(", ");
            }
        }
        result.append("}");
        return result.toString();
    }

    /**
     * For variable x and elements "a" and null this yields (x in {"a", null}) with null first,
     * following the sort order.
     */
    public String toAnalyticalString(String variable) {
        final StringBuffer result = new StringBuffer();
        result.append('(').append(variable).append(" in {");
        for (final Iterator it = this.elements.iterator(); it.hasNext();) {
            result.append(it.next());
            if (it.hasNext()) {
                result.append(", ");
            }
        }
        result.append("})");
        return result.toString();
    }
}
