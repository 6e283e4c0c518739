/*
 * Converts time-of-day values between a stored "HH:mm:ss" form, locale-formatted display text,
 * content-locale text and NdTime objects, and checks them against optional lower and upper bounds.
 * Bound text comes from getLowerBound and getUpperBound and is parsed with the shared static
 * isoTimeFormat. Display input is parsed with per-thread formats that initFormatsForLocale builds
 * for a locale, and displayLocale records which locale that was. reset sets the per-instance
 * defaults before setArgs applies the "output-format" and "literal" arguments. Design-time methods
 * describe and validate those arguments, and the default-value methods produce times one second
 * apart inside the bounds.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTime;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Per-instance state is only the display style and the literal flag; every format object is static
 * or thread-local.
 */
public class NdTimeProvider extends NdRangeProvider
  implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo
{
    private static final String OUTPUT_FORMAT_ARG = "output-format";
    private static final String SHORT_STYLE = "short";
    private static final String MEDIUM_STYLE = "medium";
    /**
     * Shared calendar source that provideUniqueDefaultValues uses to step through times one second
     * at a time.
     */
    private static CalendarHolder calendarSource = new CalendarHolder(true);
    /**
     * Supplies the calendar whose time(...) method turns text into NdTime objects in
     * convertToJavaObject.
     */
    private static NdCalendarHolder timeParserSource = new NdCalendarHolder(true);
    /**
     * Stored form "HH:mm:ss" in the persistent locale, built in the static block and used for
     * every stored-value parse and format.
     */
    private static SimpleDateFormat isoTimeFormat;
    /**
     * Locale this thread's four style formats were built for; it stays null until parseTime or
     * convertFromDisplayValue first fills them.
     */
    private static NdThreadLocal displayLocale;
    /**
     * Per-thread, non-lenient time formats for styles SHORT, MEDIUM, LONG and FULL, with zone
     * letters removed; an entry is null when stripping failed for that style.
     */
    private static NdThreadLocal shortFormat;
    private static NdThreadLocal mediumFormat;
    private static NdThreadLocal longFormat;
    private static NdThreadLocal fullFormat;
    /**
     * Fixed 24-hour patterns in the US locale, tried only after every locale style has failed to
     * parse.
     */
    private static DateFormatHolder hourMinuteSecondPattern = new DateFormatHolder("H:mm:ss", Locale.US);
    private static DateFormatHolder hourMinutePattern = new DateFormatHolder("H:mm", Locale.US);
    /**
     * When true, content values are passed through NdPromProviderUtil.convertToLiteralValue before
     * they are returned.
     */
    private boolean literalValues;
    private static Hashtable argDescriptors = null;
    /**
     * DateFormat style constant used for display: 3 is SHORT and 2 is MEDIUM.
     */
    private int timeFormatStyle;
    /**
     * Filled lazily by getValueClass.
     */
    static Class timeClass;

    /**
     * Looks the name up in the static table; an unknown name raises
     * NdUnsupportedProviderArgException and never returns null.
     */
    public NdProviderArgDescriptor getDescriptor(String argName)
      throws NdTemplateException
    {
        NdProviderArgDescriptor d = (NdProviderArgDescriptor)argDescriptors.get(argName);
        if (d == null)
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
        return d;
    }

    public String getProviderType(NdProviderContext fragCtx)
    {
        return "Time provider";
    }

    /**
     * Restores the defaults that setArgs may override: MEDIUM display style and the utility's
     * default literal flag.
     */
    public void reset(NdProviderContext fragCtx)
      throws NdTemplateException
    {
        super.reset(fragCtx);
        timeFormatStyle = 2;
        literalValues = NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE;
    }

    /**
     * Runs after the inherited arguments are applied. An absent or empty "literal" keeps the
     * current flag, and any text other than the true value turns it off. "output-format" is
     * matched case-insensitively, so "SHORT" gives style 3, and any other non-null text raises
     * NdTemplateException.
     */
    public void setArgs(NdProviderContext fragCtx, NdProviderStaticArg[] args)
      throws NdTemplateException
    {
        super.setArgs(fragCtx, args);
        for (int i = 0; i < args.length; i++)
        {
            String name = args[i].getName();
            if (name.equals("literal"))
            {
                String curVal = args[i].getValue();
                if ((curVal != null) && (curVal.length() != 0))
                    literalValues = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(curVal);
            }
            else if (name.equals("output-format"))
            {
                String curVal = args[i].getValue();
                if (curVal != null)
                {
                    if (curVal.equalsIgnoreCase("short"))
                        timeFormatStyle = 3;
                    else if (curVal.equalsIgnoreCase("medium"))
                        timeFormatStyle = 2;
                    else
                        throw new NdTemplateException(NdStrings.formatOne("InvalidTimeFormatType", name));
                }
            }
        }
    }

    /**
     * Trims the bound text and turns a null parse result into an exception that names the bound,
     * so callers never receive a null bound.
     */
    private Date parseBound(String id, String boundTxt, boolean isUserDisplay)
      throws NdTemplateException
    {
        Date bound = parseTime(boundTxt.trim(), isUserDisplay);
        if (bound == null)
            throw new NdTemplateException(NdStrings.formatTwo("InvalidTimeConstraint", id, boundTxt));
        return bound;
    }

    /**
     * Both bounds are read and parsed again from stored text on every call, and both ends are
     * inclusive.
     */
    private boolean isWithinBounds(Date timeDate, NdProviderContext fragCtx)
      throws NdTemplateException
    {
        Date lower = null;
        Date upper = null;
        String boundTxt = getLowerBound(fragCtx);
        if (boundTxt != null)
            lower = parseBound("lower-bound", boundTxt, false);
        boundTxt = getUpperBound(fragCtx);
        if (boundTxt != null)
            upper = parseBound("upper-bound", boundTxt, false);

        if ((lower != null) && (upper != null))
        {
            // An upper bound earlier than the lower one is treated as a range across midnight.
            // With lower 22:00:00 and upper 02:00:00, 23:30:00 passes because it is not before
            // lower, 01:00:00 passes because it is not after upper, and 12:00:00 fails both tests.
            if (upper.before(lower))
                return (!timeDate.before(lower)) || (!timeDate.after(upper));
            return (!timeDate.before(lower)) && (!timeDate.after(upper));
        }

        if (lower != null)
            return !timeDate.before(lower);

        if (upper != null)
            return !timeDate.after(upper);

        return true;
    }

    /**
     * A missing format is reported as a ParseException at offset 0, so callers handle it the same
     * way as text that cannot be parsed.
     */
    private Date parseOrThrow(String time, DateFormat fmt)
      throws ParseException
    {
        if (fmt == null)
            throw new ParseException(time, 0);
        return NdCalendar.safeParse(fmt, time);
    }

    /**
     * Returns null instead of throwing. A null format or a parse that leaves the position at 0
     * gives null; success is judged only by the position having advanced.
     */
    private Date tryParse(String time, DateFormat fmt)
    {
        if (fmt == null)
            return null;
        ParsePosition pp = new ParsePosition(0);
        Date date = NdCalendar.safeParse(fmt, time, pp);
        if (pp.getIndex() > 0)
            return date;
        return null;
    }

    private Date tryParseWith(String time, NdThreadLocal formatRef)
    {
        return tryParse(time, (DateFormat)formatRef.get());
    }

    /**
     * Parses with parseFmt and writes the result with outfmt; parse failures propagate to the
     * caller.
     */
    private String reformat(String time, DateFormat parseFmt, DateFormat outfmt)
      throws ParseException
    {
        Date date = parseOrThrow(time, parseFmt);
        return NdCalendar.safeFormat(outfmt, date);
    }

    // Removes every 'z' (time zone) letter from the pattern of the given format.
    private static SimpleDateFormat stripTimeZone(DateFormat format, Locale curLocale)
      throws NdTemplateException
    {
        // Only a SimpleDateFormat exposes a pattern; any other DateFormat fails the cast and is
        // reported as NdTemplateException.
        try
        {
            StringBuffer patternBuf = new StringBuffer(((SimpleDateFormat)format).toPattern());
            int idx = 0;
            boolean inQuote = false;
            while (idx < patternBuf.length())
            {
                switch (patternBuf.charAt(idx))
                {
                // idx is not advanced after a deletion, so a run such as "zzzz" is removed one
                // letter at a time. Nearby spaces stay: "h:mm:ss a z" becomes "h:mm:ss a ".
                case 'z':
                    int size = patternBuf.length();
                    char[] temp = new char[size - idx - 1];

                    if (idx + 1 < size)
                        patternBuf.getChars(idx + 1, size, temp, 0);
                    patternBuf.setLength(idx);
                    patternBuf.append(temp);
                    break;
                // An opening quote enters quoted text and a single quote ends it. A doubled quote
                // inside quoted text is an escaped quote and is skipped as a pair.
                case '\'':
                    if (!inQuote)
                    {
                        inQuote = true;
                        idx++;
                    }
                    else if ((idx == patternBuf.length() - 1) || (patternBuf.charAt(idx + 1) != '\''))
                    {
                        inQuote = false;
                        idx++;
                    }
                    else
                    {
                        idx += 2;
                    }
                    break;
                default:
                    idx++;
                }

            }

            // Builds a new format for the given locale from the edited pattern; callers set its
            // time zone.
            return NdCalendar.safeNewSimpleDateFormat(patternBuf.toString(), curLocale);
        }
        catch (ClassCastException err)
        {
            throw new NdTemplateException(NdStrings.getString("InvalidDateFormat"));
        }
    }

    /**
     * Builds the display format from the configured style in the display locale and display time
     * zone, then parses the stored value with isoTimeFormat and writes it in that format. A parse
     * failure falls through to the exception after the catch.
     */
    private String localizeTime(String isoTime)
      throws NdTemplateException
    {
        try
        {
            Locale curLoc = NdProviderContext.getDisplayLocale();
            DateFormat format = DateFormat.getTimeInstance(timeFormatStyle, curLoc);
            format = stripTimeZone(format, curLoc);
            TimeZone displayTz = TimeZoneProvider.getTimeZone();
            format.setTimeZone(displayTz);
            return reformat(isoTime, isoTimeFormat, format);
        }
        catch (ParseException pe)
        {
        }
        throw new NdTemplateException(NdStrings.formatTwo("InvalidTimeInLocale", isoTime, NdProviderContext.getDisplayLocale()));
    }

    private String convertLocaleTime(String isoTime, Locale newLocale)
      throws NdTemplateException
    {
        try
        {
            // This is a reference comparison, so only the very Locale instance returned as the
            // persistent locale skips reformatting. Any other locale has the value parsed again
            // and written as "HH:mm:ss" in that locale with the JVM default zone.
            if (newLocale != NdProviderContext.getPersistentLocale())
            {
                DateFormat format = NdCalendar.safeNewSimpleDateFormat("HH:mm:ss", newLocale);

                TimeZone defTz = NdCalendar.safeTimeZoneGetDefault();
                format.setTimeZone(defTz);
                isoTime = reformat(isoTime, isoTimeFormat, format);
            }
        }
        catch (ParseException pe)
        {
            throw new NdTemplateException(NdStrings.formatTwo("InvalidTimeInLocale", isoTime, newLocale));
        }

        // The literal conversion runs whether or not the value was reformatted.
        if (literalValues)
            isoTime = NdPromProviderUtil.convertToLiteralValue(this, isoTime);

        return isoTime;
    }

    /**
     * A value that fails to parse or lies outside the bounds goes to valueFailsRangeConstraint
     * before conversion to the content locale.
     */
    public String convertToContentValue(NdProviderContext fragCtx, String isoTime)
      throws NdTemplateException
    {
        if (!validateInstantiationValue(fragCtx, isoTime))
            valueFailsRangeConstraint("Time", isoTime);
        return convertLocaleTime(isoTime, NdProviderContext.getContentLocale());
    }

    public Object convertToDisplayValue(NdProviderContext fragCtx, String isoTime)
      throws NdTemplateException
    {
        return localizeTime(isoTime);
    }

    /**
     * Rebuilds this thread's formats when the display locale differs from the one they were made
     * for, then parses with the display chain and returns the stored "HH:mm:ss" form. Input that
     * is not a String fails the cast and is reported as an invalid time value.
     */
    public String convertFromDisplayValue(NdProviderContext fragCtx, Object displayValue)
      throws NdTemplateException
    {
        if (displayValue == null)
            throw new NdValueConversionException(NdStrings.formatOne("InvalidTimeValue", NdStrings.getString("Null")));
        try
        {
            Locale dispLocale = NdProviderContext.getDisplayLocale();
            if (!dispLocale.equals(displayLocale.get()))
            {
                initFormatsForLocale(dispLocale);
                displayLocale.set(dispLocale);
            }
            Date date = parseTime((String)displayValue, true);
            if (date != null)
                return NdCalendar.safeFormat(isoTimeFormat, date);
            throw new NdValueConversionException(NdStrings.formatOne("InvalidTimeValue", displayValue));
        }
        catch (ClassCastException e)
        {
            throw new NdValueConversionException(NdStrings.formatOne("InvalidTimeValue", displayValue != null ? displayValue.toString() : NdStrings.getString("Null")));
        }
    }

    /**
     * Display input builds formats for the JVM default locale the first time a thread needs them;
     * stored input uses only isoTimeFormat.
     */
    private Date parseTime(String time, boolean isUserDisplay)
    {
        time = time.trim();

        if ((isUserDisplay) && (displayLocale.get() == null))
        {
            Locale curLocale = Locale.getDefault();
            initFormatsForLocale(curLocale);
            displayLocale.set(curLocale);
        }
        Date d;
        // Styles are tried from FULL down to SHORT, then the fixed H:mm:ss and H:mm patterns, and
        // the first one that parses wins. So "9:05" still parses through H:mm when none of the
        // locale styles accepts it.
        if (isUserDisplay)
        {
            d = tryParseWith(time, fullFormat);
            if (d != null)
                return d;

            d = tryParseWith(time, longFormat);
            if (d != null)
                return d;

            d = tryParseWith(time, mediumFormat);
            if (d != null)
                return d;

            d = tryParseWith(time, shortFormat);
            if (d != null)
                return d;

            d = tryParse(time, hourMinuteSecondPattern.getDateFormat());
            if (d != null)
                return d;

            d = tryParse(time, hourMinutePattern.getDateFormat());
            if (d != null)
                return d;
        }
        else
        {
            d = tryParse(time, isoTimeFormat);
            if (d != null)
            {
                return d;
            }
        }

        return null;
    }

    /**
     * Builds all four styles for the locale in the display time zone. Each style is non-lenient,
     * so out-of-range field values are rejected. The styles are independent: a failure sets only
     * that style's thread-local to null, and tryParse then treats that style as no match.
     */
    private static void initFormatsForLocale(Locale loc)
    {
        TimeZone displayTz = TimeZoneProvider.getTimeZone();
        try
        {
            DateFormat format = DateFormat.getTimeInstance(3, loc);
            format = stripTimeZone(format, loc);
            format.setTimeZone(displayTz);
            format.setLenient(false);
            shortFormat.set(format);
        }
        catch (NdTemplateException te)
        {
            shortFormat.set(null);
        }

        try
        {
            DateFormat format = DateFormat.getTimeInstance(2, loc);
            format = stripTimeZone(format, loc);
            format.setTimeZone(displayTz);
            format.setLenient(false);
            mediumFormat.set(format);
        }
        catch (NdTemplateException te)
        {
            mediumFormat.set(null);
        }

        try
        {
            DateFormat format = DateFormat.getTimeInstance(1, loc);
            format = stripTimeZone(format, loc);
            format.setTimeZone(displayTz);
            format.setLenient(false);
            longFormat.set(format);
        }
        catch (NdTemplateException te)
        {
            longFormat.set(null);
        }

        try
        {
            DateFormat format = DateFormat.getTimeInstance(0, loc);
            format = stripTimeZone(format, loc);
            format.setTimeZone(displayTz);
            format.setLenient(false);
            fullFormat.set(format);
        }
        catch (NdTemplateException te)
        {
            fullFormat.set(null);
        }
    }

    /**
     * Trims the text and parses it with the shared parser calendar; a ParseException falls through
     * to an invalid-value exception.
     */
    public Object convertToJavaObject(NdProviderContext fragCtx, String txtValue)
      throws NdTemplateException
    {
        try
        {
            return timeParserSource.getCalendar().time(txtValue.trim());
        }
        catch (ParseException pe)
        {
        }
        throw new NdTemplateException(NdStrings.formatOne("InvalidTimeValue", txtValue));
    }

    /**
     * Any failure, including a null or non-NdTime argument, becomes NdTemplateException naming the
     * value or the localized word for null.
     */
    public String convertFromJavaObject(NdProviderContext fragCtx, Object javaValue)
      throws NdTemplateException
    {
        try
        {
            Date date = ((NdTime)javaValue).getJavaDate();
            return NdCalendar.safeFormat(isoTimeFormat, date);
        }
        catch (Exception e)
        {
            throw new NdTemplateException(NdStrings.formatOne("InvalidTimeValue", javaValue != null ? javaValue.toString() : NdStrings.getString("Null")));
        }
    }

    /**
     * Loads NdTime by name on first use and caches it in the static field.
     */
    public Class getValueClass(NdProviderContext fragCtx)
    {
        return timeClass == null ? (timeClass = loadClass("com.quarilix.objects.java.NdTime")) : timeClass;
    }

    /**
     * Null text is invalid. When the context turns validation off, any non-null text passes
     * without parsing. Otherwise the text must parse as "HH:mm:ss" and lie within the bounds, and
     * a parse failure gives false.
     */
    public boolean validateInstantiationValue(NdProviderContext fragCtx, String isoDate)
      throws NdTemplateException
    {
        if (isoDate == null)
            return false;
        if (!fragCtx.getValidate())
            return true;
        try
        {
            Date dateVal = parseOrThrow(isoDate, isoTimeFormat);
            return isWithinBounds(dateVal, fragCtx);
        }
        catch (ParseException e)
        {
        }
        return false;
    }

    /**
     * Compares the parsed millisecond values and returns only -1, 0 or 1; for example "08:00:00"
     * against "09:30:00" gives -1. Unparseable text raises NdTemplateException wrapping the
     * ParseException.
     */
    public int compareValues(String isoDateA, String isoDateB, NdProviderContext fragCtx)
      throws NdTemplateException
    {
        Date a = null;
        Date b = null;
        try
        {
            a = parseOrThrow(isoDateA, isoTimeFormat);
            b = parseOrThrow(isoDateB, isoTimeFormat);
        }
        catch (ParseException pe)
        {
            throw new NdTemplateException(pe);
        }

        long a_long = a.getTime();
        long b_long = b.getTime();

        if (a_long == b_long)
            return 0;
        return a_long > b_long ? 1 : -1;
    }

    /**
     * Prefers the lower bound, then the upper bound, then the current time, and returns the result
     * in stored form.
     */
    public String provideDefaultValue(NdProviderContext fragCtx)
      throws NdTemplateException
    {
        String boundTxt = getLowerBound(fragCtx);

        Date dateDefault = null;
        if (boundTxt != null)
            dateDefault = parseBound("lower-bound", boundTxt, false);
        else
        {
            boundTxt = getUpperBound(fragCtx);
            if (boundTxt != null)
                dateDefault = parseBound("upper-bound", boundTxt, false);
            else
                dateDefault = new Date();
        }
        return NdCalendar.safeFormat(isoTimeFormat, dateDefault);
    }

    /**
     * Produces up to numRequired distinct times one second apart. It walks forward from the lower
     * bound or the current time, or backward from the upper bound when only that bound is set.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext fragCtx, int numRequired)
      throws NdTemplateException
    {
        Vector valVector = new Vector();
        Date dateDefault = null;
        Date upperBound = null;
        boolean forward = true;
        int step = 1;

        String lowerTxt = getLowerBound(fragCtx);
        String upperTxt = getUpperBound(fragCtx);
        Calendar calendar = calendarSource.getCalendar();

        // With both bounds, the end is the earlier of lower plus numRequired seconds and the upper
        // bound. With lower 10:00:00, upper 10:00:02 and 5 requested, the end is 10:00:02, and the
        // result is 10:00:00, 10:00:01 and 10:00:02: three values, not five.
        if ((lowerTxt != null) && (upperTxt != null))
        {
            dateDefault = parseBound("lower-bound", lowerTxt, false);
            Date upBound = parseBound("upper-bound", upperTxt, false);
            calendar.setTime(dateDefault);
            calendar.add(13, numRequired);
            upperBound = calendar.getTime();
            if (upperBound.getTime() > upBound.getTime())
                upperBound = upBound;
        }
        else if (lowerTxt != null)
        {
            dateDefault = parseBound("lower-bound", lowerTxt, false);
        }
        else if (upperTxt != null)
        {
            dateDefault = parseBound("upper-bound", upperTxt, false);
            // Only an upper bound is known, so values count down from it; nothing limits how far
            // back they go.
            step = -1;
            forward = false;
        }
        else
        {
            dateDefault = new Date();
        }

        calendar.setTime(dateDefault);
        for (int i = 0; i < numRequired; i++)
        {
            // The loop only stops early when walking forward past upperBound. upperBound stays
            // null in the backward and unbounded cases, so those always return numRequired values.
            if ((upperBound != null) && (
              ((!forward) || (upperBound.getTime() < calendar.getTime().getTime())) && 
              ((forward) || (upperBound.getTime() > calendar.getTime().getTime()))))
            {
                break;
            }

            valVector.addElement(NdCalendar.safeFormat(isoTimeFormat, calendar.getTime()));
            // Calendar field 13 is Calendar.SECOND, so each value is one second after (or before)
            // the previous one.
            calendar.add(13, step);
        }

        String[] vals = new String[valVector.size()];
        valVector.copyInto(vals);
        return vals;
    }

    /**
     * Design-time check. Bound text is parsed with the display formats (isUserDisplay true), while
     * runtime bounds are parsed in stored form. "output-format" is compared case-sensitively here,
     * and any other argument name passes unchecked.
     */
    public void validateArgument(String name, String value)
      throws NdArgumentValidationException
    {
        if ((name.equals("lower-bound")) || (name.equals("upper-bound")))
        {
            try
            {
                parseBound(name, value, true);
            }
            catch (NdTemplateException ex)
            {
                throw new NdArgumentValidationException(name, value, ex.getMessage());
            }
        }
        else if ((name.equals("output-format")) && 
          (!value.equals("short")) && (!value.equals("medium")))
        {
            throw new NdArgumentValidationException(name, value, NdStrings.formatTwo("TimeProviderArgIsInvalid", name, value));
        }
    }

    /**
     * Checks each pair and remembers the last lower and upper bound seen. When both are present
     * and the lower one is later than the upper one, both are reported together.
     */
    public void validateAllArguments(String[] names, String[] values)
      throws NdArgumentValidationException
    {
        int lowerBoundIndex = -1;
        int upperBoundIndex = -1;
        Date lowerBound = null;
        Date upperBound = null;

        for (int i = 0; i < names.length; i++)
        {
            validateArgument(names[i], values[i]);

            if (names[i].equals("lower-bound"))
            {
                lowerBoundIndex = i;
                lowerBound = parseTime(values[i], true);
            }
            else if (names[i].equals("upper-bound"))
            {
                upperBoundIndex = i;
                upperBound = parseTime(values[i], true);
            }
        }

        if ((lowerBoundIndex != -1) && (upperBoundIndex != -1) && (
          (lowerBound.getTime() > upperBound.getTime())))
            throw new NdArgumentValidationException(new String[] { names[lowerBoundIndex], names[upperBoundIndex] }, new String[] { values[lowerBoundIndex], values[upperBoundIndex] }, NdStrings.getString("TimeProviderInvalidLowerLimit"));
    }

    public String getDisplayName(NdProviderContext fragCtx)
      throws NdTemplateException
    {
        return NdStrings.getString("TimeProviderDisplayName");
    }

    public String getDescription(NdProviderContext fragCtx)
      throws NdTemplateException
    {
        return NdStrings.getString("TimeProviderDescription");
    }

    public String getDisplayKey(NdProviderContext fragCtx)
      throws NdTemplateException
    {
        return "TimeProvider";
    }

    /**
     * Returns four descriptors: the first two range arguments, the style choice with "medium" as
     * default, and the optional literal flag.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext fragCtx)
      throws NdTemplateException
    {
        NdDesignProviderArg[] rangeArgs = getRangeArgumentDescriptors(6);

        NdDesignProviderSelectableArg timeFormatsArg = new NdDesignProviderSelectableArg("output-format");

        timeFormatsArg.setDisplayName(NdStrings.getString("TimeFormatArgDisplayName"));
        timeFormatsArg.setDescription(NdStrings.getString("TimeFormatArgDescription"));
        timeFormatsArg.setChoices(new String[] { "short", "medium" });
        timeFormatsArg.setDefaultValue("medium");
        timeFormatsArg.setMandatory(true);

        String shortDesc = null;
        String mediumDesc = null;
        Date testDate = new Date();
        // Formatting is done inside NdCalendar's lock when that flag requires it; both branches
        // build the same sample text.
        if (NdCalendar.isJSHARP_CALENDAR_LOCK_Needed)
        {
            synchronized (NdCalendar.JSHARP_CALENDAR_LOCK)
            {
                // Each choice label shows the current time in that style in the JVM default
                // locale, so the labels change from call to call.
                shortDesc = NdStrings.formatOne("TimeProviderDisplayFormatShort", DateFormat.getTimeInstance(3, Locale.getDefault()).format(testDate));

                mediumDesc = NdStrings.formatOne("TimeProviderDisplayFormatMedium", DateFormat.getTimeInstance(2, Locale.getDefault()).format(testDate));
            }
        }
        else
        {
            shortDesc = NdStrings.formatOne("TimeProviderDisplayFormatShort", DateFormat.getTimeInstance(3, Locale.getDefault()).format(testDate));

            mediumDesc = NdStrings.formatOne("TimeProviderDisplayFormatMedium", DateFormat.getTimeInstance(2, Locale.getDefault()).format(testDate));
        }

        timeFormatsArg.setDisplayChoices(new String[] { shortDesc, mediumDesc });

        NdDesignProviderBooleanArg literalArg = new NdDesignProviderBooleanArg("literal", NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE);

        literalArg.setDisplayName(NdStrings.getString("LiteralValuesTypeArgDisplayName"));
        literalArg.setDescription(NdStrings.getString("LiteralValuesTypeArgDescription"));
        literalArg.setMandatory(false);

        NdDesignProviderArg[] allArgs = { rangeArgs[0], rangeArgs[1], timeFormatsArg, literalArg };

        return allArgs;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Creates the shared stored-form format and the argument table, registering "output-format"
     * and "literal" before the descriptors that addArgDescriptors adds. It then creates the empty
     * thread-local slots that initFormatsForLocale fills.
     */
    static
    {
        isoTimeFormat = NdCalendar.safeNewSimpleDateFormat("HH:mm:ss", NdProviderContext.getPersistentLocale());
        argDescriptors = new Hashtable(11, 1.0F);
        argDescriptors.put("output-format", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put("literal", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        addArgDescriptors(argDescriptors);

        displayLocale = NdThreadUtil.newThreadLocal();
        shortFormat = NdThreadUtil.newThreadLocal();
        mediumFormat = NdThreadUtil.newThreadLocal();
        longFormat = NdThreadUtil.newThreadLocal();
        fullFormat = NdThreadUtil.newThreadLocal();
    }
}
