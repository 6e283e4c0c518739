package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * A time stamp interval.
 * 
 * @see NdConstantTimeStamp
 * @see NdIntervalType#TIMESTAMP
 */
public class NdTimeStampInterval
        implements NdSingleInterval {
    /**
     * OPEN and CLOSED name the boolean flag given for each bound: true excludes the bound value,
     * false includes it.
     */
    protected static final boolean OPEN = true;
    protected static final boolean CLOSED = false;

    public static final NdIntervalType TYPE = NdIntervalType.TIMESTAMP;
    /**
     * Open at both ends from MIN to MAX; makeUniversum returns this shared instance and
     * isUniversum compares against it.
     */
    public static final NdTimeStampInterval UNIVERSUM = new NdTimeStampInterval(
        OPEN, NdConstantTimeStamp.MIN, NdConstantTimeStamp.MAX, OPEN);
    /**
     * Built from the integer EMPTY, so its bound stamps come from that interval's longs through
     * stampOf.
     */
    public static final NdTimeStampInterval EMPTY = new NdTimeStampInterval(
        NdIntegerInterval.EMPTY);

    /**
     * Comparisons, splits, subtraction, equality and hashing all work on this integer interval of
     * stamp values; leftBound and rightBound are kept only for the getters and toAnalyticalString.
     */
    private final NdIntegerInterval interval;
    private final NdConstantTimeStamp leftBound;
    private final NdConstantTimeStamp rightBound;

    /**
     * Turns a long from the integer interval back into a stamp with fromMillis, so those longs are
     * read as milliseconds.
     */
    private NdConstantTimeStamp stampOf(long value) {
        return NdConstantTimeStamp.fromMillis(value);
    }

    /**
     * Wraps results computed on the integer form; both bound stamps are rebuilt from its longs.
     */
    private NdTimeStampInterval(NdIntegerInterval interval) {
        this.interval = interval;
        this.rightBound = stampOf(interval.getRightBound());
        this.leftBound = stampOf(interval.getLeftBound());
    }

    /**
     * Create a constant time stamp interval.
     * @param leftOpen
     * @param leftBound
     * @param rightBound
     * @param rightOpen
     */
    public NdTimeStampInterval(boolean leftOpen, NdConstantTimeStamp leftBound,
                          NdConstantTimeStamp rightBound, boolean rightOpen) {
        // Null bounds are rejected here, before getValue is called on them.
        NdBaseObject.advAssertNonNull(leftBound);
        NdBaseObject.advAssertNonNull(rightBound);
        this.interval = new NdIntegerInterval(
            leftOpen, leftBound.getValue(),
            rightBound.getValue(),
            rightOpen);
        this.leftBound = leftBound;
        this.rightBound = rightBound;
    }

    /**
     * Create a constant time stamp interval.
     * @param leftOpenChar
     * @param leftBound
     * @param rightBound
     * @param rightOpenChar
     */
    public NdTimeStampInterval(char leftOpenChar, NdConstantTimeStamp leftBound,
                          NdConstantTimeStamp rightBound, char rightOpenChar) {
        NdBaseObject.advAssertNonNull(leftBound);
        NdBaseObject.advAssertNonNull(rightBound);
        this.interval = new NdIntegerInterval(
            leftOpenChar,
            leftBound.getValue(),
            rightBound.getValue(),
            rightOpenChar);
        this.leftBound = leftBound;
        this.rightBound = rightBound;
    }

    /**
     * Replaces each non-null entry, which must be an NdIntegerInterval or the cast throws
     * ClassCastException, by a wrapper; null entries are unused slots and stay null.
     */
    private void wrapIntervals(NdInterval[] intervals) {
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] != null) {
                intervals[i] = new NdTimeStampInterval(
                        (NdIntegerInterval) intervals[i]);
            }
        }
    }

    /**
     * Inverse of wrapIntervals: every non-null entry must already be an NdTimeStampInterval.
     */
    private void unwrapIntervals(NdInterval[] intervals) {
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] != null) {
                intervals[i] = ((NdTimeStampInterval) intervals[i]).interval;
            }
        }
    }

    /**
     * Returns the interval type.
     *
     * @return the interval type.
     * @see NdIntervalType#TIMESTAMP
     */
    public NdIntervalType getIntervalType() {
        return TYPE;
    }

    /**
     * Intersects this interval with another interval.
     *
     * @param interval the interval.
     * @return the intersection.
     */
    public NdSingleInterval intersect(NdSingleInterval interval) {
        // Any other interval type throws ClassCastException here.
        NdTimeStampInterval other = (NdTimeStampInterval) interval;
        NdIntegerInterval result = (NdIntegerInterval) this.interval
                .intersect(other.interval);
        // Always a new wrapper, even when the intersection is empty, so callers test isEmpty
        // rather than comparing with EMPTY.
        return new NdTimeStampInterval(result);
    }

    public static NdTimeStampInterval makeUniversum() {
        return UNIVERSUM;
    }

    public boolean isEmpty() {
        // Compares integer forms with equivalent because intersect and the splits return new
        // objects, never EMPTY itself.
        return interval.equivalent(EMPTY.interval);
    }

    public boolean isUniversum() {
        return interval.equivalent(UNIVERSUM.interval);
    }

    public NdShape makeShape(NdNamedTerm variable) {
        return new NdVariableTimeStampInterval(variable, this);
    }

    public boolean isDegenerate() {
        return false;
    }

    /**
     * True only for one point closed at both ends, such as [t, t]; (t, t] and [t, t) do not count.
     */
    public boolean isEquality() {
        return ((interval.getLeftBound() == interval.getRightBound())
                && !interval.isLeftOpen() && !interval.isRightOpen());
    }

    /**
     * For [a, b) and expression x this gives "(x >= a) and (x < b)"; a single point gives "(x =
     * a)". Bounds print in the stamp's string form, not as raw longs.
     */
    public String toAnalyticalString(String expression) {
        StringBuffer buffer = new StringBuffer();
        boolean leftOpen = interval.isLeftOpen();
        boolean rightOpen = interval.isRightOpen();
        buffer.append('(').append(expression);
        if (isEquality()) {
            buffer.append(" = ");
            buffer.append(leftBound);
        } else {
            buffer.append(leftOpen ? " > " : " >= ").append(leftBound);
            buffer.append(") and (").append(expression);
            buffer.append(rightOpen ? " < " : " <= ").append(rightBound);
        }
        buffer.append(')');
        return buffer.toString();
    }
    
    /**
     * Check if this interval contains the specified interval.
     * @param interval
     * @return true if <code>interval</code> is contained; otherwise false.
     */
    public boolean contains(NdTimeStampInterval interval) {
        return this.interval.contains(interval.interval);
    }
    
    /**
     * Check if this interval equals the specified stamp.
     * @param stamp
     * @return true if <code>stamp</code> is equal to this interval.
     */
    public boolean eq(NdConstantTimeStamp stamp) {
        // The stamp must not be null; getValue is called on it unchecked, here and in the other
        // comparison methods.
        return interval.eq(stamp.getValue());
    }
    
    /**
     * Check if this interval equals the specified stamp, then split the interval
     * if necessary.
     * @param stamp
     * @param intervals
     * @return true if the interval equals or splits; otherwise false.
     */
    public boolean eqSplit(NdConstantTimeStamp stamp,
                               NdInterval[] intervals) {
        boolean eqSplit;
        
        // The split pieces arrive as integer intervals and are wrapped before returning, so
        // callers only see NdTimeStampInterval entries; the other split methods do the same.
        eqSplit = interval.eqSplit(stamp.getValue(), intervals);
        wrapIntervals(intervals);
        return eqSplit;
    }
    
    public boolean equivalent(NdTimeStampInterval interval) {
        return this.interval.equivalent(interval.interval);
    }
    
    /**
     * Returns the left bound of this interval.
     * 
     * @return the left bound of this interval.
     */
    public NdConstantTimeStamp getLeftBound() {
        return leftBound;
    }
    
    /**
     * Returns the right bound of this interval.
     * 
     * @return the right bound of this interval.
     */
    public NdConstantTimeStamp getRightBound() {
        return rightBound;
    }

    /**
     * Check if this interval is greater than the specified stamp.
     * @param stamp
     * @return true if this interval is greater then the stamp; otherwise false.
     */
    public boolean gt(NdConstantTimeStamp stamp) {
        return interval.gt(stamp.getValue());
    }
    
    /**
     * Check if this interval is greater than or equal to the specified stamp.
     * @param stamp
     * @return true if this interval is greater than or equal to the stamp.
     */
    public boolean gte(NdConstantTimeStamp stamp) {
        return interval.gte(stamp.getValue());
    }
    
    /**
     * Check if this interval is greater than or equal to the specified stamp,
     * then split if necessary.
     * @param stamp
     * @param intervals
     * @return true if this interval is greater than or equal to the stamp.
     */
    public boolean gteSplit(NdConstantTimeStamp stamp,
                                NdInterval[] intervals) {
        boolean split;
        
        split =  interval.gteSplit(stamp.getValue(), intervals);
        wrapIntervals(intervals); 
        return split;
    }
    
    /**
     * Check if this interval is greater than the specified stamp, then split
     * if necessary.
     * @param stamp
     * @param intervals
     * @return true if this interval is greater then the stamp.
     */
    public boolean gtSplit(NdConstantTimeStamp stamp, 
                               NdInterval[] intervals) {
        boolean split;
        
        split = interval.gtSplit(stamp.getValue(), intervals);
        wrapIntervals(intervals);
        return split;
    }
    
    public boolean intersects(NdTimeStampInterval interval) {
        return this.interval.intersects(interval.interval);
    }
    
    void difference(NdTimeStampInterval interval, NdInterval[] intervals) {
        // insertInterval reuses one array for every call, so it may still hold wrapped pieces from
        // an earlier call; unwrapping first gives subtractInterval integer intervals only, and
        // wrapping after restores the stamp form.
        unwrapIntervals(intervals);
        this.interval.subtractInterval(interval.interval, intervals);
        wrapIntervals(intervals);
    }
    
    /**
     * Returns true if this interval has an infinite left bound.
     */
    public boolean isLeftInfinite() {
        return interval.isLeftInfinite();
    }
    
    /**
     * Returns true if the left bound is open, i.e. exclusive, or false if the
     * left bound is closed, i.e. inclusive.
     * 
     * @return true if the left bound is open, i.e. exclusive, or false.
     */
    public boolean isLeftOpen() {
        return interval.isLeftOpen();
    }
    
    /**
     * Returns true if this interval has an infinite right bound.
     */
    public boolean isRightInfinite() {
        return interval.isRightInfinite();
    }
    
    /**
     * Returns true if the right bound is open, i.e. exclusive, or 
     * false if the right bound is closed, i.e. inclusive.
     * 
     * @return true if the right bound is open, i.e. exclusive, or false.
     */
    public boolean isRightOpen() {
        return interval.isRightOpen();
    }

    /**
     * Check if this interval is less than the specified stamp.
     * @param stamp
     * @return true if this interval is less then the stamp; otherwise false.
     */
    public boolean lt(NdConstantTimeStamp stamp) {
        return interval.lt(stamp.getValue());
    }
    
    /**
     * Check if this interval is less than or equal to the specified stamp.
     * @param stamp
     * @return true if this interval is less than or equal to the stamp.
     */
    public boolean lte(NdConstantTimeStamp stamp) {
        return interval.lte(stamp.getValue());
    }
    
    /**
     * Check if this interval is less than or equal to the specified stamp,
     * then split if necessary.
     * @param stamp
     * @param intervals
     * @return true if this interval is less than or equal to the stamp.
     */
    public boolean lteSplit(NdConstantTimeStamp stamp, 
                                NdInterval[] intervals) {
        boolean split;
        
        split = interval.lteSplit(stamp.getValue(), intervals);
        wrapIntervals(intervals);
        return split;
    }    
    
    /**
     * Check if this interval is less than the specified stamp, then split
     * if necessary.
     * @param stamp
     * @param intervals
     * @return true if this interval is less then the stamp.
     */
    public boolean ltSplit(NdConstantTimeStamp stamp, NdInterval[] intervals) {
        boolean split;
        
        split = interval.ltSplit(stamp.getValue(), intervals);
        wrapIntervals(intervals);
        return split;
    }

    /**
     * Equality and hash use only the integer interval, so two instances with the same stamp values
     * are equal whatever bound objects they hold.
     */
    public boolean equals(Object object) {
        boolean result = false;
        
        if (this == object) {
            result = true;
        } else if ((object != null) 
                && (object instanceof NdTimeStampInterval)) {
            NdTimeStampInterval that = (NdTimeStampInterval) object;
                    
            result = this.interval.equals(that.interval);
        }
        return result;
    }
    
    public int hashCode() {
        return this.interval.hashCode();
    }
}
