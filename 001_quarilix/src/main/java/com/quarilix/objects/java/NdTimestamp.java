/*
 * Wraps one instant in milliseconds together with the time zone used for calendar arithmetic and
 * formatting. Equality, order and hashing look at the instant only, so the zone matters just for
 * add, format and toString.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdComparable;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A moment of the rule language: a date and a time of day, in a time zone.
 */
public class NdTimestamp extends NdCalendarValue
{
    private final TimeZone timeZone;
    private final long time;

    /**
     * The given moment, in the calendar's default time zone.
     */
    public NdTimestamp(NdCalendar calendar, Date date)
    {
        this(calendar, calendar.getDefaultTimeZone(), date);
    }

    NdTimestamp(NdCalendar calendar, TimeZone timeZone, Date date)
    {
        super(calendar);
        this.timeZone = timeZone;
        this.time = date.getTime();
    }

    public Date getJavaDate()
    {
        return new Date(time);
    }

    /**
     * Milliseconds since 1 January 1970, 00:00 GMT.
     */
    public long getMillisecondsSinceOrigin()
    {
        return time;
    }

    /**
     * The moment the duration later: its months, then its days, in the time zone, then its
     * milliseconds.
     */
    public NdTimestamp add(NdDuration duration)
    {
        Calendar result = calendar.newJavaCalendar(timeZone);
        result.setTime(new Date(time));
        // Months are added first so that day-of-month clamping happens before the days are added;
        // with a Gregorian calendar, 31 January plus 1 month gives the last day of February.
        result.add(Calendar.MONTH, duration.getMonths());
        result.add(Calendar.DATE, duration.getDays());
        // Milliseconds are added to the instant, not to the fields. Across a daylight saving
        // change, 1 day therefore keeps the clock time, while 24 hours adds exactly 86,400,000 ms.
        return new NdTimestamp(calendar, timeZone, new Date(result.getTimeInMillis() + duration.getMilliseconds()));
    }

    public NdTimestamp subtract(NdDuration duration)
    {
        return add(duration.invert());
    }

    /**
     * Writes the timestamp with a <code>SimpleDateFormat</code> pattern.
     */
    public String format(String pattern)
    {
        return calendar.newFormat(pattern, calendar.getLocale(), timeZone).format(new Date(time));
    }

    /**
     * The timestamp in its calendar's timestamp format, which the calendar reads back.
     */
    public String toString()
    {
        // floorMod keeps the millisecond part in 0 to 999 even for instants before 1970: time -1
        // gives 999.
        return format(calendar.timestampPattern((int) Math.floorMod(time, 1000L)));
    }

    public int compareTo(NdComparable other)
    {
        long otherTime = ((NdTimestamp) other).time;
        return time < otherTime ? -1 : (time == otherTime ? 0 : 1);
    }

    public boolean equals(Object other)
    {
        return other instanceof NdTimestamp && ((NdTimestamp) other).time == time;
    }

    public int hashCode()
    {
        return (int) (time ^ (time >>> 32));
    }
}
