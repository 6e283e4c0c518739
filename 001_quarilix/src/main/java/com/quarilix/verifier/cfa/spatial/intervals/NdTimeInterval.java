/*
 * Time interval that keeps its arithmetic in an integer interval over the times' numeric values
 * and adds the time objects for display. Comparisons, splits, containment and equality all
 * delegate to the wrapped integer interval. Split results come back as integer intervals in a
 * caller's array and are rewrapped in place as time intervals. Results built from integer
 * intervals rebuild their bound times through NdConstantTime.fromMillis.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdTimeInterval
    implements
        NdSingleInterval {

    protected static final boolean OPEN = true;

    protected static final boolean CLOSED = false;

    public static final NdIntervalType TYPE = NdIntervalType.TIME;

    /**
     * Spans NdConstantTime.MIN to MAX with both ends open; isUniversum compares against this
     * interval's integer form.
     */
    public static final NdTimeInterval UNIVERSUM =
        new NdTimeInterval(true, NdConstantTime.MIN, NdConstantTime.MAX, true);

    /**
     * Built from the integer empty interval, so its bound times come from fromMillis of that
     * interval's bounds.
     */
    public static final NdTimeInterval EMPTY =
        new NdTimeInterval(NdIntegerInterval.EMPTY);

    private final NdIntegerInterval integerInterval;

    private final NdConstantTime leftTime;

    private final NdConstantTime rightTime;

    private NdConstantTime toTime(long ms) {
        return NdConstantTime.fromMillis(ms);
    }

    /**
     * Used for every result produced by integer operations; the time bounds are derived, so they
     * need not be the objects the caller first passed in.
     */
    private NdTimeInterval(NdIntegerInterval interval) {
        this.integerInterval = interval;
        this.rightTime = toTime(interval.getRightBound());
        this.leftTime = toTime(interval.getLeftBound());
    }

    public NdTimeInterval(boolean leftOpen, NdConstantTime leftBound,
        NdConstantTime rightBound, boolean rightOpen) {
        NdBaseObject.advAssertNonNull(leftBound);
        NdBaseObject.advAssertNonNull(rightBound);

        this.integerInterval =
            new NdIntegerInterval(leftOpen, leftBound.getValue(), rightBound
                .getValue(), rightOpen);
        this.leftTime = leftBound;
        this.rightTime = rightBound;
    }

    /**
     * The bracket characters are handed unchanged to the integer interval, while the given times
     * are kept as the displayed bounds.
     */
    public NdTimeInterval(char l, NdConstantTime hresult, NdConstantTime sresult, char r) {
        NdBaseObject.advAssertNonNull(hresult);
        NdBaseObject.advAssertNonNull(sresult);

        this.integerInterval =
            new NdIntegerInterval(l,
                hresult.getValue(), sresult.getValue(), r);
        this.leftTime = hresult;
        this.rightTime = sresult;
    }

    /**
     * Replaces each non-null integer interval in the array with a time interval wrapping it; null
     * slots stay null.
     */
    private void wrapIntervals(NdInterval[] intervals) {
        for (int i = 0; i < intervals.length; ++i) {
            if (intervals[i] != null) {
                intervals[i] =
                    new NdTimeInterval((NdIntegerInterval) intervals[i]);
            }
        }
    }

    /**
     * Turns time intervals back into their integer intervals so that integer code sees only
     * integer entries.
     */
    private void unwrapIntervals(NdInterval[] intervals) {
        for (int i = 0; i < intervals.length; ++i) {
            if (intervals[i] != null) {
                intervals[i] = ((NdTimeInterval) intervals[i]).integerInterval;
            }
        }
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#getIntervalType()
     */
    public NdIntervalType getIntervalType() {
        return TYPE;
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval#intersect(NdSingleInterval)
     */
    public NdSingleInterval intersect(NdSingleInterval _other) {
        final NdTimeInterval other = (NdTimeInterval) _other;

        final NdIntegerInterval intervalResult =
            (NdIntegerInterval) integerInterval.intersect(other.integerInterval);

        return new NdTimeInterval(intervalResult);
    }

    public static NdTimeInterval makeUniversum() {
        return UNIVERSUM;
    }

    /**
     * Compares with equivalent rather than equals, so any interval the integer code treats as
     * equivalent to the empty one counts as empty.
     */
    public boolean isEmpty() {
        return integerInterval.equivalent(EMPTY.integerInterval);
    }

    public boolean isUniversum() {
        return integerInterval.equivalent(UNIVERSUM.integerInterval);
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#makeShape(com.quarilix.verifier.predicate.NdNamedTerm)
     */
    public NdShape makeShape(NdNamedTerm variable) {
        return new NdVariableTimeInterval(variable, this);
    }

    /**
     * @see com.quarilix.verifier.cfa.spatial.intervals.NdInterval#isDegenerate()
     */
    public boolean isDegenerate() {
        return false;
    }

    /**
     * A single instant: equal bounds and both ends closed, as in [t].
     */
    public boolean isEquality() {
        return integerInterval.getLeftBound() == integerInterval
            .getRightBound()
            && !integerInterval.isLeftOpen()
            && !integerInterval.isRightOpen();
    }

    /**
     * For variable t this yields (t = a) for a single instant, otherwise (t > a) and (t <= b) for
     * a left-open, right-closed interval.
     */
    public String toAnalyticalString(String variable) {
        final StringBuffer result = new StringBuffer();

        final boolean left_open = integerInterval.isLeftOpen();
        final boolean right_open = integerInterval.isRightOpen();

        result.append('(').append(variable);

        if (isEquality()) {
            result.append(" = ");
            result.append(leftTime);
        } else {
            result.append(left_open ? " > " : " >= ");
            result.append(leftTime);
            result.append(") and (").append(variable);
            result.append(right_open ? " < " : " <= ");

            result.append(rightTime);
        }
        result.append(')');

        return result.toString();
    }

    /**
     * A single instant prints as [a]; otherwise brackets follow openness, as in (a; b].
     */
    public String toString() {
        final StringBuffer buff = new StringBuffer();

        final long left_bound = integerInterval.getLeftBound();
        final long right_bound = integerInterval.getRightBound();
        final boolean left_open = integerInterval.isLeftOpen();
        final boolean right_open = integerInterval.isRightOpen();

        if (left_bound == right_bound && !left_open && !right_open) {
            buff.append("[").append(leftTime).append("]");
        } else {
            buff.append(left_open ? "(" : "[");
            buff.append(leftTime);
            buff.append("; ");
            buff.append(rightTime);
            buff.append(right_open ? ")" : "]");
        }

        return buff.toString();
    }

    public boolean contains(NdTimeInterval b) {
        return integerInterval.contains(b.integerInterval);
    }

    public boolean eq(NdConstantTime anchor) {
        return integerInterval.eq(anchor.getValue());
    }

    /**
     * The integer split fills out with integer intervals; wrapping afterwards means callers only
     * ever read time intervals from out.
     */
    public boolean eqSplit(NdConstantTime anchor, NdInterval[] out) {
        final boolean result = integerInterval.eqSplit(anchor.getValue(), out);

        wrapIntervals(out);

        return result;
    }

    public boolean equivalent(NdTimeInterval b) {
        return integerInterval.equivalent(b.integerInterval);
    }

    public NdConstantTime getLeftBound() {
        return leftTime;
    }

    public NdConstantTime getRightBound() {
        return rightTime;
    }

    public boolean gt(NdConstantTime anchor) {
        return integerInterval.gt(anchor.getValue());
    }

    public boolean gte(NdConstantTime anchor) {
        return integerInterval.gte(anchor.getValue());
    }

    public boolean gteSplit(NdConstantTime anchor, NdInterval[] out) {
        final boolean result = integerInterval.gteSplit(anchor.getValue(), out);

        wrapIntervals(out);

        return result;
    }

    public boolean gtSplit(NdConstantTime anchor, NdInterval[] out) {
        final boolean result = integerInterval.gtSplit(anchor.getValue(), out);

        wrapIntervals(out);

        return result;
    }

    public boolean intersects(NdTimeInterval b) {
        return integerInterval.intersects(b.integerInterval);
    }

    /**
     * out may still hold time intervals from an earlier call, since NdTimeMultiInterval reuses one
     * array, so they are unwrapped before subtractInterval sees the array and rewrapped
     * afterwards.
     */
    void splitBy(NdTimeInterval b, NdInterval[] out) {
        unwrapIntervals(out);
        integerInterval.subtractInterval(b.integerInterval, out);
        wrapIntervals(out);
    }

    public boolean isLeftInfinite() {
        return integerInterval.isLeftInfinite();
    }

    /**
     * True only when the left bound is the minimum time and closed; the open universe returns
     * false.
     */
    public boolean isLeftMin() {
        return leftTime.isMin() && !integerInterval.isLeftOpen();
    }

    public boolean isRightMax() {
        return rightTime.isMax() && !integerInterval.isRightOpen();
    }

    public boolean isLeftOpen() {
        return integerInterval.isLeftOpen();
    }

    public boolean isRightInfinite() {
        return integerInterval.isRightInfinite();
    }

    public boolean isRightOpen() {
        return integerInterval.isRightOpen();
    }

    public boolean lt(NdConstantTime anchor) {
        return integerInterval.lt(anchor.getValue());
    }

    public boolean lte(NdConstantTime anchor) {
        return integerInterval.lte(anchor.getValue());
    }

    public boolean lteSplit(NdConstantTime anchor, NdInterval[] out) {
        final boolean result = integerInterval.lteSplit(anchor.getValue(), out);

        wrapIntervals(out);
        return result;
    }

    public boolean ltSplit(NdConstantTime anchor, NdInterval[] out) {
        final boolean result = integerInterval.ltSplit(anchor.getValue(), out);

        wrapIntervals(out);

        return result;
    }

    /**
     * Only the integer intervals are compared, so two intervals with equal numeric bounds are
     * equal even if built from different time objects; hashCode matches this.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o instanceof NdTimeInterval) {
            final NdTimeInterval timeInterval = (NdTimeInterval) o;

            return integerInterval.equals(timeInterval.integerInterval);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return integerInterval.hashCode();
    }
}
