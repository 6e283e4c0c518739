/*
 * Models a time of day as milliseconds since midnight, plus the instant that clock reading has on
 * 1 January 1970 in a time zone. The constructor wraps the fields into millisOfDay, then uses a
 * Java calendar in that zone to find the instant. Only that instant decides equality, order and
 * hashing, while the accessors read from millisOfDay. Adding a duration works on millisOfDay,
 * wraps round midnight and builds a new time in the same zone.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdComparable;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time of day of the rule language, in a time zone. Its Java date is that time on
 * 1 January 1970; times are equal and ordered by that moment.
 */
public class NdTime extends NdCalendarValue
{
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final TimeZone timeZone;
    /**
     * This value always lies in 0 to 86,399,999 because of floorMod.
     */
    private final int millisOfDay;
    private final long time;

    /**
     * A time of the given hour, minute, second and millisecond, taken modulo a day. The zone and
     * daylight saving offsets (in milliseconds) replace those of the time zone when either is not
     * 0, as the fields of <code>java.util.Calendar</code> do.
     */
    public NdTime(NdCalendar calendar, int hour, int minute, int second, int millisecond,
        int zoneOffset, TimeZone timeZone, int dstOffset)
    {
        super(calendar);
        this.timeZone = timeZone;
        // The sum is taken in long, and floorMod wraps values out of range: hour 25 gives 01:00
        // and hour -1 gives 23:00.
        this.millisOfDay = (int) Math.floorMod(((hour * 60L + minute) * 60 + second) * 1000 + millisecond, MILLIS_PER_DAY);
        Calendar fields = calendar.newJavaCalendar(timeZone);
        // clear() drops the moment the calendar starts with, so no field that is left unset can
        // leak into the result.
        fields.clear();
        // The fields are read back from millisOfDay, so the wrapped values are set rather than the
        // raw arguments.
        fields.set(1970, Calendar.JANUARY, 1, getHour(), getMinute(), getSecond());
        fields.set(Calendar.MILLISECOND, getMilliseconds());
        if (zoneOffset != 0 || dstOffset != 0)
        {
            fields.set(Calendar.ZONE_OFFSET, zoneOffset);
            fields.set(Calendar.DST_OFFSET, dstOffset);
        }
        // Example: 12:00 in a zone one hour ahead of GMT gives 39,600,000.
        this.time = fields.getTimeInMillis();
    }

    /**
     * The time of day of the given moment in the time zone.
     */
    NdTime(NdCalendar calendar, TimeZone timeZone, Date date)
    {
        // The whole day's milliseconds can be passed as the millisecond argument because the main
        // constructor adds them and wraps them without limit.
        this(calendar, 0, 0, 0, millisOfDay(calendar, timeZone, date), 0, timeZone, 0);
    }

    private static int millisOfDay(NdCalendar calendar, TimeZone timeZone, Date date)
    {
        Calendar fields = calendar.newJavaCalendar(timeZone);
        fields.setTime(date);
        return ((fields.get(Calendar.HOUR_OF_DAY) * 60 + fields.get(Calendar.MINUTE)) * 60
            + fields.get(Calendar.SECOND)) * 1000 + fields.get(Calendar.MILLISECOND);
    }

    public int getHour()
    {
        // Example: millisOfDay 45,296,789 reads back as hour 12, minute 34, second 56 and
        // millisecond 789.
        return millisOfDay / (60 * 60 * 1000);
    }

    public int getMinute()
    {
        return millisOfDay / (60 * 1000) % 60;
    }

    public int getSecond()
    {
        return millisOfDay / 1000 % 60;
    }

    public int getMilliseconds()
    {
        return millisOfDay % 1000;
    }

    public Date getJavaDate()
    {
        return new Date(time);
    }

    /**
     * The time the duration later, wrapping around midnight. A duration with months or days is
     * refused.
     */
    public NdTime add(NdDuration duration) throws NdInvalidDurationException
    {
        if (duration.getMonths() != 0 || duration.getDays() != 0)
        {
            throw new NdInvalidDurationException(NdStrings.format("DurationNotTimeOfDay", duration));
        }
        // Example: 23:00 plus 2 hours is 90,000,000 ms, which wraps to 3,600,000, that is 01:00;
        // subtracting 2 hours from 01:00 wraps -3,600,000 to 23:00.
        long millis = Math.floorMod(millisOfDay + duration.getMilliseconds(), MILLIS_PER_DAY);
        // Zero offsets are passed, so the result takes the time zone's own offsets.
        return new NdTime(calendar, 0, 0, 0, (int) millis, 0, timeZone, 0);
    }

    public NdTime subtract(NdDuration duration) throws NdInvalidDurationException
    {
        return add(duration.invert());
    }

    /**
     * The time in its calendar's time format, which the calendar reads back.
     */
    public String toString()
    {
        return calendar.newFormat(calendar.timePattern(getMilliseconds()), calendar.getLocale(), timeZone).format(new Date(time));
    }

    public int compareTo(NdComparable other)
    {
        long otherTime = ((NdTime) other).time;
        return time < otherTime ? -1 : (time == otherTime ? 0 : 1);
    }

    public boolean equals(Object other)
    {
        // Compares instants, not clock readings: 12:00 in two different zones are unequal, and
        // equal instants in different zones are equal.
        return other instanceof NdTime && ((NdTime) other).time == time;
    }

    public int hashCode()
    {
        return (int) (time ^ (time >>> 32));
    }
}
