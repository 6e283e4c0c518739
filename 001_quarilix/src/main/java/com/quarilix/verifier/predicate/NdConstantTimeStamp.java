/*
 * Timestamp constant that wraps an NdTimestamp with a sign flag; getValue derives the signed
 * milliseconds since origin on every call rather than caching them. parse reads text through the
 * shared calendar, fromMillis builds from a java.util.Date, and the MIN, MAX and ZERO bounds come
 * from fromMillis at Long.MIN_VALUE, Long.MAX_VALUE and 0. Equality and hashing use only the
 * wrapped timestamp.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

import java.text.ParseException;
import java.util.Date;

/**
 * Represents a timestamp constant.
 */
public class NdConstantTimeStamp extends NdConstantTerm implements NdIntegerTerm, NdFormulaErrors {
    // NdModelType for timestamp
    public final static NdModelType timestampType = NdVerificationStaticContextImpl.getInstance().getTimestampType();
    private final static long MAX_MILLIS = Long.MAX_VALUE;
    /**
     * Built during class initialization through fromMillis, so the calendar of the static context
     * has to be available when this class loads.
     */
    public final static NdConstantTimeStamp MAX = NdConstantTimeStamp.fromMillis(MAX_MILLIS);
    public final static NdConstantTimeStamp MIN = NdConstantTimeStamp.fromMillis(Long.MIN_VALUE);
    public final static NdConstantTimeStamp ZERO = NdConstantTimeStamp.fromMillis(0);
    private final int hash;
    private final NdTimestamp timestamp;
    private final boolean positive;

    /**
     * Creates a new constant.
     *
     * @param timestamp value.
     * @param positive false for a negated timestamp.
     */
    public NdConstantTimeStamp(NdTimestamp timestamp, boolean positive) {
        NdBaseObject.advAssertNonNull(timestamp);
        this.timestamp = timestamp;
        // Hash and equals ignore positive, so negate returns a constant equal to its input.
        this.hash = this.timestamp.hashCode();
        this.positive = positive;
    }

    public NdConstantTimeStamp(NdTimestamp timestamp) {
        this(timestamp, true);
    }

    public static NdConstantTimeStamp parse(String timestamp) throws NdFormulaException {
        try {
            return new NdConstantTimeStamp(NdVerificationStaticContextImpl.getInstance().getCalendar().timestamp(timestamp));
        } catch (ParseException ex) {
            throw new NdFormulaException(TIMESTAMP_ILLEGAL_FORMAT, timestamp, ex);
        }
    }

    public static NdConstantTimeStamp negate(NdConstantTimeStamp ndConstantTimeStamp) {
        // The new constant shares the same NdTimestamp instance and only the flag flips, so
        // negating twice restores the original value.
        return new NdConstantTimeStamp(ndConstantTimeStamp.timestamp, !ndConstantTimeStamp.isPositive());
    }

    public boolean isPositive() {
        return positive;
    }

    public NdConstantTerm max() {
        return MAX;
    }

    /**
     * Tests the signed value from getValue against Long.MIN_VALUE, the count MIN is built from.
     */
    public boolean isMin() {
        return getValue() == Long.MIN_VALUE;
    }

    public NdConstantTerm min() {
        return MIN;
    }

    public boolean isZero() {
        return getValue() == 0;
    }

    public NdConstantTerm zero() {
        return ZERO;
    }

    public Object accept(NdFormulaVisitor visitor, Object data) throws NdFormulaException {
        return visitor.visit(this, data);
    }

    public static NdConstantTimeStamp fromMillis(final long millis) {
        return new NdConstantTimeStamp(new NdTimestamp(NdVerificationStaticContextImpl.getInstance().getCalendar(), new Date(millis)));
    }

    public Object getObjectValue() {
        return timestamp;
    }

    public NdTimestamp getTimestamp() {
        return timestamp;
    }

    public long getValue() {
        // A timestamp 5,000 ms after origin gives 5,000, or -5,000 when negated.
        return positive ? timestamp.getMillisecondsSinceOrigin() : -timestamp.getMillisecondsSinceOrigin();
    }


    public NdModelType getType() {
        return timestampType;
    }

    public String toString() {
        // The sign flag does not appear in the text, so a negated timestamp prints the same as its
        // positive form.
        return "'" + timestamp.toString() + "'";
    }

    public boolean equals(Object that) {
        return that == this || (that != null && (that instanceof NdConstantTimeStamp) && ((NdConstantTimeStamp) that).timestamp.equals(this.timestamp));
    }

    public int hashCode() {
        return hash;
    }
}
