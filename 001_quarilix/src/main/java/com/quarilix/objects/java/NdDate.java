package com.quarilix.objects.java;

import com.quarilix.util.NdComparable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date of the rule language: a day of its calendar, in the time zone it was made in. It keeps
 * the moment it was made from, which {@link #getJavaDate} gives back and the format methods
 * write; two dates are equal and ordered by their day alone.
 */
public class NdDate extends NdCalendarValue
{
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final TimeZone timeZone;
    private final long time;
    private final int year;
    private final int month;
    private final int monthDay;

    /**
     * The date of the given moment in the calendar's default time zone.
     */
    public NdDate(NdCalendar calendar, Date date)
    {
        this(calendar, calendar.getDefaultTimeZone(), date);
    }

    NdDate(NdCalendar calendar, TimeZone timeZone, Date date)
    {
        super(calendar);
        this.timeZone = timeZone;
        this.time = date.getTime();
        Calendar fields = calendar.newJavaCalendar(timeZone);
        fields.setTime(date);
        this.year = fields.get(Calendar.YEAR);
        this.month = fields.get(Calendar.MONTH) + 1;
        this.monthDay = fields.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear()
    {
        return year;
    }

    /**
     * The month, from 1 for January to 12.
     */
    public int getMonth()
    {
        return month;
    }

    public int getMonthDay()
    {
        return monthDay;
    }

    public Date getJavaDate()
    {
        return new Date(time);
    }

    /**
     * The date the duration later. The duration's months are added first, then its days; a part
     * smaller than a day is refused.
     */
    public NdDate add(NdDuration duration) throws NdInvalidDurationException
    {
        if (duration.getMilliseconds() % MILLIS_PER_DAY != 0)
        {
            throw new NdInvalidDurationException(NdStrings.format("DurationNotWholeDays", duration));
        }
        Calendar result = calendar.newJavaCalendar(timeZone);
        result.setTime(new Date(time));
        result.add(Calendar.MONTH, duration.getMonths());
        result.add(Calendar.DATE, (int) (duration.getDays() + duration.getMilliseconds() / MILLIS_PER_DAY));
        return new NdDate(calendar, timeZone, result.getTime());
    }

    public NdDate subtract(NdDuration duration) throws NdInvalidDurationException
    {
        return add(duration.invert());
    }

    /**
     * The timestamp of the given time of day on this date.
     */
    public NdTimestamp add(NdTime time)
    {
        Calendar result = calendar.newJavaCalendar(timeZone);
        result.clear();
        result.set(year, month - 1, monthDay, time.getHour(), time.getMinute(), time.getSecond());
        result.set(Calendar.MILLISECOND, time.getMilliseconds());
        return new NdTimestamp(calendar, timeZone, result.getTime());
    }

    /**
     * Writes the date with a <code>SimpleDateFormat</code> pattern, in the given locale.
     */
    public String format(String pattern, Locale locale)
    {
        return calendar.newFormat(pattern, locale, timeZone).format(new Date(time));
    }

    public String format(String pattern)
    {
        return format(pattern, calendar.getLocale());
    }

    /**
     * The date in its calendar's date format, which the calendar reads back.
     */
    public String toString()
    {
        return format(calendar.datePattern());
    }

    public int compareTo(NdComparable other)
    {
        NdDate date = (NdDate) other;
        if (year != date.year)
        {
            return year < date.year ? -1 : 1;
        }
        if (month != date.month)
        {
            return month < date.month ? -1 : 1;
        }
        return monthDay < date.monthDay ? -1 : (monthDay == date.monthDay ? 0 : 1);
    }

    public boolean equals(Object other)
    {
        return other instanceof NdDate && compareTo((NdDate) other) == 0;
    }

    public int hashCode()
    {
        return (year * 13 + month) * 32 + monthDay;
    }
}
