/*
 * Keeps a calendar and two bounds, and tests values against them. matches takes a date as it is,
 * or turns text into a date through the calendar's parser, then compares the date with both
 * bounds. The String factory parses the bounds once, when the matcher is made, so a bad bound
 * fails at that point. A bad value given later only fails to match.
 */
package com.quarilix.patterns;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;

import java.text.ParseException;

/**
 * Matches dates from a start date to an end date, both included. A value is a date, or the
 * text of a date in the calendar's default format; a value that is neither does not match.
 */
public class NdDateRangeMatcher extends NdMatcher
{
    private final NdCalendar calendar;
    private final NdDate startDate;
    private final NdDate endDate;

    private NdDateRangeMatcher(NdCalendar calendar, NdDate startDate, NdDate endDate)
    {
        this.calendar = calendar;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public static NdMatcher getMatcherInstance(NdCalendar calendar, NdDate startDate, NdDate endDate)
    {
        return new NdDateRangeMatcher(calendar, startDate, endDate);
    }

    /**
     * Makes the matcher from the text of the two dates.
     *
     * @throws IllegalArgumentException if a text is not a date of the calendar
     */
    public static NdMatcher getMatcherInstance(NdCalendar calendar, String startDate, String endDate)
    {
        try
        {
            // Both bounds are parsed here. A text the calendar cannot read comes out as
            // IllegalArgumentException, carrying the parser's message and cause.
            return new NdDateRangeMatcher(calendar, calendar.date(startDate), calendar.date(endDate));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public boolean matches(Object value)
    {
        NdDate date;
        if (value instanceof NdDate)
        {
            date = (NdDate) value;
        }
        else if (value instanceof String)
        {
            try
            {
                date = calendar.date((String) value);
            }
            catch (ParseException e)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        // Both ends are inclusive: a value equal to a bound compares as 0 and matches. When the
        // start is after the end, no value passes both tests.
        return date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0;
    }
}
