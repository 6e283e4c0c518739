package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The calendar of the rule language: it makes the language's dates, times and timestamps from
 * text and from Java dates, in its default time zone and locale, and names the units durations
 * are counted in.
 * <p>
 * Text is read and written in the calendar's default format when one is set
 * ({@link #setDefaultDateFormat}), else in the calendar's own, the form content is stored in:
 * <code>d-MMM-yyyy</code> (with the month's short name in the calendar's locale) for dates,
 * <code>HH:mm:ss</code> (with <code>.SSS</code> when there are milliseconds) for times, and the two
 * joined by a space for timestamps; a time zone may follow a time when it is read. The whole text must match, and the year must lie
 * between {@link #getMinimumYear} and {@link #getMaximumYear}.
 * <p>
 * Duration units are the <code>java.util.Calendar</code> field numbers of year (1), month (2),
 * week (3), day (5), hour (10), minute (12), second (13) and millisecond (14), and this calendar's
 * own quarter (15, three months) and decade (16, ten years).
 * <p>
 * Calendar type 1 is the proleptic Gregorian calendar (ISO 8601); any other type switches to the
 * Julian calendar before 15 October 1582, as <code>java.util.GregorianCalendar</code> does.
 */
public class NdCalendar implements Serializable
{
    /**
     * The lock that the J# runtime of .NET needs held around calendar and date format work.
     */
    public static final Object JSHARP_CALENDAR_LOCK = new Object();

    /**
     * Whether {@link #JSHARP_CALENDAR_LOCK} must be held: only where the program runs on .NET.
     */
    public static final boolean isJSHARP_CALENDAR_LOCK_Needed = NdDotNETLib.isDotNETSupportEnabled();

    static final int QUARTER = 15;
    static final int DECADE = 16;

    private static final int[] UNITS = { Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DATE,
        Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND, QUARTER, DECADE };

    private static final String DATE_PATTERN = "d-MMM-yyyy";
    private static final String TIME_PATTERN = "HH:mm:ss";
    private static final String TIME_MILLIS_PATTERN = "HH:mm:ss.SSS";
    private static final String[] TIME_PATTERNS = { TIME_PATTERN, TIME_MILLIS_PATTERN, TIME_PATTERN + " z",
        TIME_MILLIS_PATTERN + " z" };
    private static final Pattern XML_SCHEMA_DATE = Pattern.compile("(\\d{4,})-(\\d{2})-(\\d{2})(Z|[+-]\\d{2}:\\d{2})?");

    private final Locale locale;
    private final int calendarType;
    private TimeZone defaultTimeZone;
    private String defaultDateFormat;
    private boolean lenient = true;

    public NdCalendar(TimeZone timeZone, Locale locale, int calendarType)
    {
        this.defaultTimeZone = timeZone;
        this.locale = locale;
        this.calendarType = calendarType;
    }

    public NdCalendar(TimeZone timeZone, Locale locale)
    {
        this(timeZone, locale, 0);
    }

    // ------------------------------------------------------------------------------------------
    // Date formats and calendars used safely by the whole program
    // ------------------------------------------------------------------------------------------

    /**
     * Formats a date with a format that other threads may share.
     */
    public static String safeFormat(DateFormat format, Date date)
    {
        synchronized (lockFor(format))
        {
            return format.format(date);
        }
    }

    /**
     * Parses text with a format that other threads may share.
     */
    public static Date safeParse(DateFormat format, String text) throws ParseException
    {
        synchronized (lockFor(format))
        {
            return format.parse(text);
        }
    }

    /**
     * Parses from the position on; null when nothing matched.
     */
    public static Date safeParse(DateFormat format, String text, ParsePosition position)
    {
        synchronized (lockFor(format))
        {
            return format.parse(text, position);
        }
    }

    private static Object lockFor(DateFormat format)
    {
        return isJSHARP_CALENDAR_LOCK_Needed ? JSHARP_CALENDAR_LOCK : format;
    }

    public static SimpleDateFormat safeNewSimpleDateFormat(String pattern, Locale locale)
    {
        return new SimpleDateFormat(pattern, locale);
    }

    public static DateFormat safeNewDefaultDateFormat(int dateStyle, int timeStyle, Locale locale)
    {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
    }

    public static Calendar safeCalendarGetInstance()
    {
        return Calendar.getInstance();
    }

    public static Calendar safeCalendarGetInstance(TimeZone timeZone, Locale locale)
    {
        return Calendar.getInstance(timeZone, locale);
    }

    /**
     * The default time zone of the virtual machine, as a copy the caller may change.
     */
    public static TimeZone safeTimeZoneGetDefault()
    {
        return TimeZone.getDefault();
    }

    /**
     * The time zone of the system the program runs on.
     */
    public static TimeZone getSystemTimeZone()
    {
        return TimeZone.getDefault();
    }

    /**
     * The time zone of the given ID; GMT for an ID that is not known.
     */
    public static TimeZone getTimeZone(String id)
    {
        return TimeZone.getTimeZone(id);
    }

    // ------------------------------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------------------------------

    /**
     * Whether text with fields out of range (a 32nd of January) is read by rolling them over
     * rather than refused. On by default.
     */
    public void setLenient(boolean lenient)
    {
        this.lenient = lenient;
    }

    /**
     * The <code>SimpleDateFormat</code> pattern that dates, times and timestamps are read and
     * written in; null for the calendar's own formats.
     */
    public void setDefaultDateFormat(String pattern)
    {
        this.defaultDateFormat = pattern;
    }

    public TimeZone getDefaultTimeZone()
    {
        return defaultTimeZone;
    }

    public void setDefaultTimeZone(TimeZone timeZone)
    {
        this.defaultTimeZone = timeZone;
    }

    public void setDefaultTimeZoneFromString(String id)
    {
        setDefaultTimeZone(getTimeZone(id));
    }

    public int getMinimumYear()
    {
        return 1;
    }

    public int getMaximumYear()
    {
        return 9999;
    }

    // ------------------------------------------------------------------------------------------
    // Duration units
    // ------------------------------------------------------------------------------------------

    /**
     * The units durations are counted in.
     */
    public int[] getUnits()
    {
        return UNITS.clone();
    }

    /**
     * The name of a unit, for one of it or for several.
     */
    public String getUnitName(int unit, boolean plural)
    {
        checkUnit(unit);
        return NdStrings.get((plural ? "UnitPlural." : "Unit.") + unit);
    }

    static void checkUnit(int unit)
    {
        for (int i = 0; i < UNITS.length; i++)
        {
            if (UNITS[i] == unit)
            {
                return;
            }
        }
        throw new IllegalArgumentException(NdStrings.format("UnknownUnit", String.valueOf(unit)));
    }

    // ------------------------------------------------------------------------------------------
    // Dates, times and timestamps
    // ------------------------------------------------------------------------------------------

    /**
     * Reads a date in the calendar's date format.
     */
    public NdDate date(String text) throws ParseException
    {
        return date(text, datePattern());
    }

    /**
     * Reads a date in the given <code>SimpleDateFormat</code> pattern.
     */
    public NdDate date(String text, String pattern) throws ParseException
    {
        return new NdDate(this, defaultTimeZone, parse(text, pattern));
    }

    /**
     * The date of the given moment in the default time zone.
     */
    public NdDate date(Date date)
    {
        return new NdDate(this, defaultTimeZone, date);
    }

    /**
     * The date of the given year, month (1 to 12) and day of the month, at midnight.
     */
    public NdDate date(int year, int month, int day)
    {
        Calendar calendar = newJavaCalendar(defaultTimeZone);
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new NdDate(this, defaultTimeZone, calendar.getTime());
    }

    public NdDate currentDate()
    {
        return date(new Date());
    }

    /**
     * Reads a date in the XML Schema form <code>yyyy-MM-dd</code>, with an optional time zone that
     * does not change the date.
     */
    public NdDate xmlSchemaDate(String text) throws ParseException
    {
        Matcher matcher = XML_SCHEMA_DATE.matcher(text.trim());
        if (!matcher.matches())
        {
            throw new ParseException(NdStrings.format("InvalidXmlSchemaDate", text), 0);
        }
        int year = Integer.parseInt(matcher.group(1));
        int month = Integer.parseInt(matcher.group(2));
        int day = Integer.parseInt(matcher.group(3));
        Calendar calendar = newJavaCalendar(defaultTimeZone);
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month - 1, day);
        try
        {
            Date date = calendar.getTime();
            checkYear(text, date);
            return new NdDate(this, defaultTimeZone, date);
        }
        catch (IllegalArgumentException e)
        {
            throw new ParseException(NdStrings.format("InvalidXmlSchemaDate", text), 0);
        }
    }

    /**
     * Reads a time of day in the calendar's time format.
     */
    public NdTime time(String text) throws ParseException
    {
        return new NdTime(this, defaultTimeZone, parseTime(text, ""));
    }

    /**
     * The time of day of the given moment in the default time zone.
     */
    public NdTime time(Date date)
    {
        return new NdTime(this, defaultTimeZone, date);
    }

    /**
     * Reads a timestamp in the calendar's timestamp format.
     */
    public NdTimestamp timestamp(String text) throws ParseException
    {
        return new NdTimestamp(this, defaultTimeZone, parseTime(text, datePattern() + " "));
    }

    /**
     * Reads text in the default format when one is set, else in the prefix followed by the time
     * format, with or without milliseconds and a time zone.
     */
    private Date parseTime(String text, String prefix) throws ParseException
    {
        if (defaultDateFormat != null)
        {
            return parse(text, defaultDateFormat);
        }
        ParseException failure = null;
        for (int i = 0; i < TIME_PATTERNS.length; i++)
        {
            try
            {
                return parse(text, prefix + TIME_PATTERNS[i]);
            }
            catch (ParseException e)
            {
                failure = failure == null ? e : failure;
            }
        }
        throw failure;
    }

    public NdTimestamp timestamp(Date date)
    {
        return new NdTimestamp(this, defaultTimeZone, date);
    }

    // ------------------------------------------------------------------------------------------
    // Shared with the value classes
    // ------------------------------------------------------------------------------------------

    Locale getLocale()
    {
        return locale;
    }

    String datePattern()
    {
        return defaultDateFormat != null ? defaultDateFormat : DATE_PATTERN;
    }

    String timePattern(int milliseconds)
    {
        if (defaultDateFormat != null)
        {
            return defaultDateFormat;
        }
        return milliseconds != 0 ? TIME_MILLIS_PATTERN : TIME_PATTERN;
    }

    String timestampPattern(int milliseconds)
    {
        if (defaultDateFormat != null)
        {
            return defaultDateFormat;
        }
        return datePattern() + " " + timePattern(milliseconds);
    }

    /**
     * A Java calendar of this calendar's type in the given time zone.
     */
    Calendar newJavaCalendar(TimeZone timeZone)
    {
        GregorianCalendar calendar = new GregorianCalendar(timeZone, locale);
        if (calendarType == 1)
        {
            calendar.setGregorianChange(new Date(Long.MIN_VALUE));
        }
        calendar.setLenient(lenient);
        return calendar;
    }

    /**
     * A date format of this calendar's type, locale and leniency in the given time zone.
     */
    SimpleDateFormat newFormat(String pattern, Locale formatLocale, TimeZone timeZone)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, formatLocale);
        format.setCalendar(newJavaCalendar(timeZone));
        format.setLenient(lenient);
        return format;
    }

    private Date parse(String text, String pattern) throws ParseException
    {
        SimpleDateFormat format = newFormat(pattern, locale, defaultTimeZone);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length())
        {
            int offset = position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex();
            throw new ParseException(NdStrings.format("Unparseable", text, pattern), offset);
        }
        checkYear(text, date);
        return date;
    }

    private void checkYear(String text, Date date) throws ParseException
    {
        Calendar calendar = newJavaCalendar(defaultTimeZone);
        calendar.setTime(date);
        int year = calendar.get(Calendar.ERA) == GregorianCalendar.BC ? 1 - calendar.get(Calendar.YEAR)
            : calendar.get(Calendar.YEAR);
        if (year < getMinimumYear() || year > getMaximumYear())
        {
            throw new ParseException(NdStrings.format("YearOutOfRange", text,
                String.valueOf(getMinimumYear()), String.valueOf(getMaximumYear())), 0);
        }
    }
}
