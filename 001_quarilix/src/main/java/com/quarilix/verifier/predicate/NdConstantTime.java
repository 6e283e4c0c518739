/*
 * Time-of-day constant that keeps an NdTime plus a sign flag and caches the signed time as
 * milliseconds since midnight, which getValue returns and which drives isZero, isMin, isMax and
 * the NdIntegerTerm ordering in compareTo. Instances come from the constructors, from parse via
 * the shared calendar, or from fromMillis, which splits a count back into fields; negate builds a
 * sign-flipped copy over the same NdTime. MAX and MIN are parsed once from fixed patterns, and
 * ZERO is the same instance as MIN.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTime;
import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

import java.text.ParseException;

/**
 * Represents a time constant.
 */
public class NdConstantTime extends NdConstantTerm implements NdIntegerTerm, NdFormulaErrors {

    /**
     * NdModelType for time.
     */
    public final static NdModelType timeType = NdVerificationStaticContextImpl.getInstance().getTimeType();
    /**
     * Hash and equality depend only on time, so a constant and its negation compare equal and
     * share this hash.
     */
    private final int hash;
    private final long millis;
    public final NdTime time;
    public final boolean positive;

    /**
     * 23:59:59 gives 82,800,000 + 3,540,000 + 59,000 = 86,399,000 ms, the value isMax tests
     * against; a time with a nonzero millisecond part such as 23:59:59.500 is not max.
     */
    public final static NdConstantTime MAX = parseConstant("23:59:59");
    public final static NdConstantTime MIN = parseConstant("00:00:00");
    public final static NdConstantTime ZERO = MIN;

    /**
     * Creates a new constant.
     *
     * @param time value.
     * @param positive false for a negated time.
     */
    public NdConstantTime(NdTime time, boolean positive) {
        NdAssert.assertNotNull(time);
        this.time = time;
        this.hash = this.time.hashCode();
        this.positive = positive;
        // For 01:02:03.004 this is 3,600,000 + 120,000 + 3,000 + 4 = 3,723,004; the hour product
        // is computed in int before the widening cast.
        final long x = ((long) (this.time.getHour() * 60 * 60 * 1000)) +
                this.time.getMinute() * 60 * 1000 +
                this.time.getSecond() * 1000 +
                this.time.getMilliseconds();
        // A negated time keeps its fields and only the cached value changes sign, so -01:02:03.004
        // gives -3,723,004.
        this.millis = positive ? x : -x;
    }

    public NdConstantTime(NdTime time) {
        this(time, true);
    }

    private static NdConstantTime parseConstant(String pattern) {
        try {
            return new NdConstantTime(NdVerificationStaticContextImpl.getInstance().getCalendar().time(pattern));
        } catch (ParseException ex) {
            // If a fixed pattern still fails to parse, NdAssert.fail reports it and the constant
            // is null only if that call returns.
            NdAssert.fail("Unexpected time value");
            return null;
        }
    }

    /**
     * Constructs a NdConstantTime instance from a String representation.
     *
     * @param time the text to parse
     * @return the parsed constant
     * @throws NdFormulaException if the text cannot be parsed
     */
    public static NdConstantTime parse(String time) throws NdFormulaException {
        try {
            return new NdConstantTime(NdVerificationStaticContextImpl.getInstance().getCalendar().time(time));
        } catch (ParseException ex) {
            // The failing text becomes the single message argument and the ParseException the
            // cause.
            throw new NdFormulaException(TIME_ILLEGAL_FORMAT, time, ex);
        }
    }

    /**
     * Creates a time instance from a number of milliseconds.
     *
     * @param millis the number of millis
     * @return a new instance of the class type
     */
    public static NdConstantTime fromMillis(long millis) {
        final NdCalendar calendar = NdVerificationStaticContextImpl.getInstance().getCalendar();
        // Tracing 3,723,004: millis 4, seconds 3,004 / 1000 = 3, minutes 123,004 / 60,000 = 2,
        // hours 1; hours are not reduced modulo 24, a negative count yields negative fields
        // because Java's % keeps the dividend's sign, and the result is always flagged positive.
        final int millisI = (int) (millis % 1000);
        final int seconds = (int) ((millis % (1000 * 60))) / 1000;
        final int minutes = (int) ((millis % (1000 * 60 * 60))) / (1000 * 60);
        final int hours = (int) (millis / (1000 * 60 * 60));
        final NdTime t = new NdTime(calendar, hours, minutes, seconds, millisI, 0, calendar.getDefaultTimeZone(), 0);
        return new NdConstantTime(t);
    }

    public static NdConstantTime negate(NdConstantTime ndConstantTime) {
        return new NdConstantTime(ndConstantTime.time, !ndConstantTime.positive);
    }

    public Object accept(NdFormulaVisitor visitor, Object data) throws NdFormulaException {
        return visitor.visit(this, data);
    }

    public boolean isMax() {
        return getValue() == MAX.getValue();
    }

    public NdConstantTerm max() {
        return MAX;
    }

    /**
     * isMin and isZero test the same value 0, and a negated 00:00:00 also gives 0, so it counts as
     * both.
     */
    public boolean isMin() {
        return getValue() == 0;
    }

    public NdConstantTerm min() {
        return MIN;
    }

    public NdConstantTerm zero() {
        return MIN;
    }

    public boolean isZero() {
        return getValue() == 0;
    }

    public Object getObjectValue() {
        return time;
    }

    public long getValue() {
        return millis;
    }

    public NdTime getTime() {
        return time;
    }

    public NdModelType getType() {
        return timeType;
    }

    public String toString() {
        return positive ? time.toString() : "-" + time.toString();
    }

    public boolean equals(Object that) {
        return that == this || (that != null && (that instanceof NdConstantTime) && ((NdConstantTime) that).time.equals(this.time));
    }

    public int hashCode() {
        return hash;
    }
}
