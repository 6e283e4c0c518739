/*
 * Represents a duration as three separate signed parts plus an optional unit that only changes how
 * it is written. The constructors fill the parts either from a count of one unit, using the three
 * per-unit tables, or directly. The arithmetic methods always build new instances, so a value
 * never changes once made. Overflowing arithmetic throws ArithmeticException from the Math exact
 * methods instead of wrapping. toString first checks whether the remembered unit still divides the
 * duration exactly, and only then writes a single pair.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdComparable;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * A duration of the rule language: a number of months, a number of days and a number of
 * milliseconds, kept apart because a month and a day have no fixed length. The parts of a
 * negative duration are all negative.
 * <p>
 * Durations are equal when their three parts are. They are ordered by their length with a month
 * counted as 31 days, and durations of the same length by months, then days.
 * <p>
 * A duration written in one unit ({@link #NdDuration(NdCalendar, int, long)}) remembers it, and
 * its text counts in that unit while the duration is a whole number of it; otherwise the text
 * counts in years, months, days, hours, minutes, seconds and milliseconds. The text is
 * <code>count unit</code> pairs, the form the duration providers read back.
 */
public class NdDuration extends NdCalendarValue
{
    private static final long MILLIS_PER_SECOND = 1000;
    private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    /**
     * A month counts as 31 days only for ordering and for carrying a month remainder in divide;
     * the month part itself is never turned into days.
     */
    private static final long DAYS_PER_MONTH = 31;

    private final int months;
    private final int days;
    private final long milliseconds;
    /**
     * Holds 0 when there is no unit; equals, compareTo and hashCode ignore this field.
     */
    private final int unit;

    /**
     * A duration of the given count of one unit (see {@link NdCalendar} for the unit numbers).
     */
    public NdDuration(NdCalendar calendar, int unit, long count)
    {
        super(calendar);
        NdCalendar.checkUnit(unit);
        // Example: 3 weeks (Calendar.WEEK_OF_YEAR) gives 0 months, 21 days and 0 milliseconds; a
        // count too large for the int parts throws ArithmeticException.
        this.months = Math.toIntExact(Math.multiplyExact(count, monthsPerUnit(unit)));
        this.days = Math.toIntExact(Math.multiplyExact(count, daysPerUnit(unit)));
        this.milliseconds = Math.multiplyExact(count, millisPerUnit(unit));
        this.unit = unit;
    }

    /**
     * A duration of the given parts, written in the given unit, or 0 for none.
     */
    public NdDuration(NdCalendar calendar, int months, int days, long milliseconds, int unit)
    {
        super(calendar);
        // Unit 0 is accepted without the check because it marks a duration with no unit, which is
        // what add produces when the two units differ.
        if (unit != 0)
        {
            NdCalendar.checkUnit(unit);
        }
        this.months = months;
        this.days = days;
        this.milliseconds = milliseconds;
        this.unit = unit;
    }

    private static int monthsPerUnit(int unit)
    {
        switch (unit)
        {
            case Calendar.YEAR:
                return 12;
            case Calendar.MONTH:
                return 1;
            case NdCalendar.QUARTER:
                return 3;
            case NdCalendar.DECADE:
                return 120;
            default:
                return 0;
        }
    }

    private static int daysPerUnit(int unit)
    {
        switch (unit)
        {
            case Calendar.WEEK_OF_YEAR:
                return 7;
            case Calendar.DATE:
                return 1;
            default:
                return 0;
        }
    }

    private static long millisPerUnit(int unit)
    {
        switch (unit)
        {
            case Calendar.HOUR:
                return MILLIS_PER_HOUR;
            case Calendar.MINUTE:
                return MILLIS_PER_MINUTE;
            case Calendar.SECOND:
                return MILLIS_PER_SECOND;
            case Calendar.MILLISECOND:
                return 1;
            default:
                return 0;
        }
    }

    public int getMonths()
    {
        return months;
    }

    public int getDays()
    {
        return days;
    }

    public long getMilliseconds()
    {
        return milliseconds;
    }

    public NdDuration add(NdDuration other)
    {
        // Example: 2 hours plus 30 minutes gives 9,000,000 ms with unit 0, so it is written as 2
        // hours 30 minutes.
        return new NdDuration(calendar, Math.addExact(months, other.months), Math.addExact(days, other.days),
            Math.addExact(milliseconds, other.milliseconds), unit == other.unit ? unit : 0);
    }

    public NdDuration subtract(NdDuration other)
    {
        return add(other.invert());
    }

    public NdDuration multiply(long factor)
    {
        // Each int part is widened to long before multiplyExact so the product is checked, and
        // toIntExact throws if it leaves int range; a multiple of a whole unit is still one, so
        // the unit is kept.
        return new NdDuration(calendar, Math.toIntExact(Math.multiplyExact((long) months, factor)),
            Math.toIntExact(Math.multiplyExact((long) days, factor)), Math.multiplyExact(milliseconds, factor), unit);
    }

    /**
     * Divides each part, carrying what is left of the months to the days (31 to a month) and what
     * is left of the days to the milliseconds; the milliseconds are cut to whole ones.
     */
    public NdDuration divide(long divisor)
    {
        if (divisor == 0)
        {
            throw new ArithmeticException(NdStrings.get("DivisionByZero"));
        }
        // Java's % keeps the dividend's sign, so the remainders of a negative duration are
        // negative too. Example: 1 month 3 days / 2 leaves a 1-month remainder, giving 34 days and
        // so 17 days. Example: 3 days / 2 gives 1 day with 1 day left over, which is carried as
        // 86,400,000 ms and halved to 43,200,000 ms.
        long monthRest = months % divisor;
        long totalDays = days + monthRest * DAYS_PER_MONTH;
        long dayRest = totalDays % divisor;
        return new NdDuration(calendar, (int) (months / divisor), (int) (totalDays / divisor),
            (milliseconds + dayRest * MILLIS_PER_DAY) / divisor, unit);
    }

    /**
     * The same duration the other way.
     */
    public NdDuration invert()
    {
        return new NdDuration(calendar, -months, -days, -milliseconds, unit);
    }

    /**
     * The duration as <code>count unit</code> pairs joined by the separator, for example
     * <code>1 year 2 months</code>.
     */
    public String toString(String separator)
    {
        StringBuffer text = new StringBuffer();
        // Example: 14 months written in years is not a whole number of years, so it falls through
        // to 1 year 2 months; the plural is chosen by the count's absolute value, so -1 year is
        // singular.
        if (unit != 0 && isWholeNumberOf(unit))
        {
            long count = count(unit);
            return count + " " + calendar.getUnitName(unit, Math.abs(count) != 1);
        }
        // Months fold into years, but days never fold into months and hours never fold into days:
        // 90,061,001 ms is written as 25 hours 1 minute 1 second 1 millisecond. Integer division
        // truncates toward zero, so each part of a negative duration gives a negative count, and
        // zero counts are skipped.
        append(text, separator, months / 12, Calendar.YEAR);
        append(text, separator, months % 12, Calendar.MONTH);
        append(text, separator, days, Calendar.DATE);
        append(text, separator, milliseconds / MILLIS_PER_HOUR, Calendar.HOUR);
        append(text, separator, milliseconds % MILLIS_PER_HOUR / MILLIS_PER_MINUTE, Calendar.MINUTE);
        append(text, separator, milliseconds % MILLIS_PER_MINUTE / MILLIS_PER_SECOND, Calendar.SECOND);
        append(text, separator, milliseconds % MILLIS_PER_SECOND, Calendar.MILLISECOND);
        // When every part is zero the buffer stays empty, so the zero duration is written as 0
        // with the plural second name.
        if (text.length() == 0)
        {
            text.append("0 ").append(calendar.getUnitName(Calendar.SECOND, true));
        }
        return text.toString();
    }

    public String toString()
    {
        return toString(" ");
    }

    /**
     * The duration as the rule language writes it: its pairs joined by <code>and</code>.
     */
    public String toSRL()
    {
        return toString(" and ");
    }

    /**
     * Finds the table the unit belongs to, then requires the other two parts to be zero and the
     * matching part to be a multiple of the unit's factor.
     */
    private boolean isWholeNumberOf(int unit)
    {
        if (monthsPerUnit(unit) != 0)
        {
            return days == 0 && milliseconds == 0 && months % monthsPerUnit(unit) == 0;
        }
        if (daysPerUnit(unit) != 0)
        {
            return months == 0 && milliseconds == 0 && days % daysPerUnit(unit) == 0;
        }
        return months == 0 && days == 0 && milliseconds % millisPerUnit(unit) == 0;
    }

    private long count(int unit)
    {
        if (monthsPerUnit(unit) != 0)
        {
            return months / monthsPerUnit(unit);
        }
        if (daysPerUnit(unit) != 0)
        {
            return days / daysPerUnit(unit);
        }
        return milliseconds / millisPerUnit(unit);
    }

    private void append(StringBuffer text, String separator, long count, int unit)
    {
        if (count != 0)
        {
            if (text.length() != 0)
            {
                text.append(separator);
            }
            text.append(count).append(' ').append(calendar.getUnitName(unit, Math.abs(count) != 1));
        }
    }

    /**
     * The length with a month counted as 31 days, in milliseconds.
     */
    private BigInteger length()
    {
        // BigInteger is used because months × 31 × 86,400,000 plus the milliseconds can exceed the
        // range of long.
        return BigInteger.valueOf(months).multiply(BigInteger.valueOf(DAYS_PER_MONTH))
            .add(BigInteger.valueOf(days)).multiply(BigInteger.valueOf(MILLIS_PER_DAY))
            .add(BigInteger.valueOf(milliseconds));
    }

    public int compareTo(NdComparable other)
    {
        NdDuration duration = (NdDuration) other;
        // Equal length, months and days force equal milliseconds, so this returns 0 exactly when
        // equals is true. Example: 1 month and 31 days have the same length, and 1 month orders
        // after because it has more months.
        int result = length().compareTo(duration.length());
        if (result == 0 && months != duration.months)
        {
            result = months < duration.months ? -1 : 1;
        }
        if (result == 0 && days != duration.days)
        {
            result = days < duration.days ? -1 : 1;
        }
        return result;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof NdDuration))
        {
            return false;
        }
        NdDuration duration = (NdDuration) other;
        return months == duration.months && days == duration.days && milliseconds == duration.milliseconds;
    }

    public int hashCode()
    {
        // Combines the same three parts as equals and leaves out the unit, so equal durations hash
        // alike.
        return (months * 31 + days) * 31 + (int) (milliseconds ^ (milliseconds >>> 32));
    }
}
