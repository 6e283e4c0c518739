/*
 * Converts timestamp values between a stored text form (a shared GMT formatter built from the
 * persistent locale), a localized display form and the content locale, and enforces optional lower
 * and upper bounds inherited from the range provider. Display input is parsed by trying per-thread
 * strict DateFormat styles from full to short, then four fixed US patterns. Those per-thread
 * formatters live in NdThreadLocal slots and are rebuilt when the display locale changes. Callers
 * are expected to call reset before setArgs, since setArgs only overwrites the output style and
 * literal flag when the matching argument is present.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTimestamp;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Adds default values, design-time argument descriptors and argument validation to the bound
 * handling of NdRangeProvider.
 */
public class NdLocalizedTimestampProvider extends NdRangeProvider
    implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdProviderArgInfo
{
    /**
     * Argument name and the four style keywords it accepts; setArgs matches the keywords ignoring
     * case, but validateArgument requires exact lower case.
     */
    private static final String OUTPUT_FORMAT_ARG = "output-format";
    private static final String SHORT_FORMAT  = "short";
    private static final String MEDIUM_FORMAT = "medium";
    private static final String LONG_FORMAT   = "long";
    private static final String FULL_FORMAT   = "full";

    /**
     * Calendar reused by provideUniqueDefaultValues to step through timestamps one second at a
     * time.
     */
    private static CalendarHolder calendarCache = new CalendarHolder(true);
    /**
     * Source of the calendar whose timestamp method turns stored strings into NdTimestamp objects
     * in convertToJavaObject.
     */
    private static NdCalendarHolder timestampFactory = new NdCalendarHolder(true);

    /**
     * Persistent format: every stored value, default value and converted Java object is written
     * with it, and bounds are normally read with it.
     */
    private static SimpleDateFormat defaultFormat;
    static
    {
        // Fixing the zone to GMT keeps stored text independent of the server's default zone.
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        defaultFormat = NdCalendar.safeNewSimpleDateFormat (
            "d-MMM-yyyy HH:mm:ss z", NdProviderContext.getPersistentLocale());
        defaultFormat.setTimeZone(gmt);
    }

    /**
     * Locale the current thread's four style formatters were built for; a null value means they
     * have not been built yet on this thread.
     */
    private static NdThreadLocal threadLocale        = NdThreadUtil.newThreadLocal();
    /**
     * Per-thread DateFormat instances, one per DateFormat style, filled by initLocaleFormats and
     * read by parseTimestamp.
     */
    private static NdThreadLocal shortFormatLocal    = NdThreadUtil.newThreadLocal();
    private static NdThreadLocal mediumFormatLocal   = NdThreadUtil.newThreadLocal();
    private static NdThreadLocal longFormatLocal     = NdThreadUtil.newThreadLocal();
    private static NdThreadLocal fullFormatLocal     = NdThreadUtil.newThreadLocal();

    /**
     * Last-resort US-locale patterns that parseTimestamp tries in the order seconds with zone,
     * seconds, minutes with zone, minutes.
     */
    private static DateFormatHolder dateTimeSecondsFormat    = new DateFormatHolder("dd-MMM-yyyy H:mm:ss", Locale.US);
    private static DateFormatHolder dateTimeSecondsZoneFormat = new DateFormatHolder("dd-MMM-yyyy H:mm:ss z", Locale.US);
    private static DateFormatHolder dateTimeMinutesFormat    = new DateFormatHolder("dd-MMM-yyyy H:mm", Locale.US);
    private static DateFormatHolder dateTimeMinutesZoneFormat = new DateFormatHolder("dd-MMM-yyyy H:mm z", Locale.US);

    private static Hashtable argDescriptors;

    static
    {
        // Initial capacity 11 with load factor 1.0 holds this provider's two names plus the range
        // arguments without rehashing.
        argDescriptors = new Hashtable(11, 1.0f);
        argDescriptors.put(OUTPUT_FORMAT_ARG, new NdProviderArgDescriptor (
            NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put("literal", new NdProviderArgDescriptor (
            NdProviderArgDescriptor.SINGLE_VALUE, false));
        // Adds the range provider's own argument descriptors so that getDescriptor also recognizes
        // the bound arguments.
        NdRangeProvider.addArgDescriptors(argDescriptors);
    }

    /**
     * DateFormat style constant used for both the date and the time parts of the display string;
     * reset sets it to MEDIUM.
     */
    private int     outputStyle;
    /**
     * When true, convertToContentValue passes the normalized value through
     * NdPromProviderUtil.convertToLiteralValue.
     */
    private boolean literalValues;

    public NdLocalizedTimestampProvider()
    {
    }

    /**
     * Looks the name up in the shared table; any name missing from it is rejected with
     * NdUnsupportedProviderArgException instead of returning null.
     */
    public NdProviderArgDescriptor getDescriptor(String argName)
        throws NdTemplateException
    {
        NdProviderArgDescriptor result =
            (NdProviderArgDescriptor)argDescriptors.get(argName);
        if (result == null)
        {
            String msg = NdStrings.formatTwo(
                "InvalidArgumentName", argName, getClass().getName());
            throw new NdUnsupportedProviderArgException(msg);
        }
        return result;
    }

    public String getProviderType(NdProviderContext context)
    {
        return "Localized timestamp provider";
    }

    /**
     * Restores the defaults, because setArgs leaves a setting unchanged when its argument is
     * absent or, for literal, empty.
     */
    public void reset(NdProviderContext context) throws NdTemplateException
    {
        super.reset(context);
        outputStyle = DateFormat.MEDIUM;
        literalValues = NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        // The parent handles its own arguments first; this loop then looks only at the two names
        // it recognizes and ignores the rest.
        super.setArgs(context, args);
        for (int i=0; i<args.length; i++)
        {
            String argName = args[i].getName();
            if (argName.equals("literal"))
            {
                String literalValuesType = args[i].getValue();
                // A null or empty value keeps the current flag; any other value gives true only
                // when it equals NdBooleanProvider.DEFAULT_TRUE_VALUE, so any other text gives
                // false.
                if (literalValuesType != null && literalValuesType.length() != 0)
                {
                    literalValues =
                        (NdBooleanProvider.DEFAULT_TRUE_VALUE.equals
                         (literalValuesType));
                }
            }
            else if (argName.equals(OUTPUT_FORMAT_ARG))
            {
                String formatType = args[i].getValue();
                // A null value keeps the current style; "LONG" or "long" both select
                // DateFormat.LONG, and an unrecognized keyword throws.
                if (formatType != null)
                {
                    if (formatType.equalsIgnoreCase(SHORT_FORMAT))
                        outputStyle = DateFormat.SHORT;
                    else if (formatType.equalsIgnoreCase(MEDIUM_FORMAT))
                        outputStyle = DateFormat.MEDIUM;
                    else if (formatType.equalsIgnoreCase(LONG_FORMAT))
                        outputStyle = DateFormat.LONG;
                    else if (formatType.equalsIgnoreCase(FULL_FORMAT))
                        outputStyle = DateFormat.FULL;
                    else
                    {
                        throw new NdTemplateException(NdStrings.formatOne(
                            "InvalidLocalizedTimestampFormatType", argName));
                    }
                }
            }
        }
    }

    /**
     * Turns a null result from parseTimestamp into an exception naming the bound and its text;
     * costlyValidate true tries the whole format cascade, false only the persistent format.
     */
    private Date parseBound(String argName, String argValue, boolean costlyValidate)
        throws NdTemplateException
    {
        Date result = parseTimestamp(argValue, costlyValidate);
        if (result == null)
        {
            throw new NdTemplateException(NdStrings.formatTwo(
                "InvalidLocalizedTimestampConstraint", argName, argValue));
        }
        return result;
    }

    /**
     * Bounds are read again on every call and parsed with the persistent format only; a missing
     * bound leaves that side open, and a value equal to a bound counts as inside.
     */
    private boolean isWithinBounds(Date strVal, NdProviderContext context)
        throws NdTemplateException
    {
        String lowerArg = getLowerBound(context);
        Date lowerLimit = null;
        if (lowerArg != null)
        {
            lowerLimit = parseBound("lower-bound", lowerArg, false);
        }
        String upperArg = getUpperBound(context);
        Date upperLimit = null;
        if (upperArg != null)
        {
            upperLimit = parseBound("upper-bound", upperArg, false);
        }

        boolean result = true;
        if (lowerLimit != null && strVal.getTime() < lowerLimit.getTime())
            result = false;
        else if (upperLimit != null && strVal.getTime() > upperLimit.getTime())
            result = false;
        return result;
    }

    /**
     * Convenience function to simplify exception hndling for calls to
     * {@link DateFormat#parse(String)}.
     */
    private Date parseWithFormat(String argument, DateFormat formatter)
        throws ParseException
    {
        // A missing formatter is reported as a parse failure at offset 0, so callers handle it
        // exactly like unparsable text.
        if (formatter == null)
            throw new ParseException(argument, 0);
        return NdCalendar.safeParse(formatter, argument);
    }

    /**
     * Convenience function to simplify exception hndling for calls to
     * {@link DateFormat#parse(String)}.
     */
    private Date parseWithLocalFormat(String argument, NdThreadLocal local)
        throws ParseException
    {
        return parseWithFormat(argument, (DateFormat)local.get());
    }

    /**
     * Parses with the source format and renders the resulting instant with the target format; a
     * ParseException from the parse step reaches the caller unchanged.
     */
    private String reformatDate(String argument, DateFormat fromFormat,
                                DateFormat toFormat)
        throws ParseException
    {
        Date dateValue = parseWithFormat(argument, fromFormat);
        return NdCalendar.safeFormat(toFormat,dateValue);
    }

    private String convertToDisplayString(String internalValue)
        throws NdTemplateException
    {
        // A new formatter is built on every call from the configured style, the display locale and
        // the zone from TimeZoneProvider, so it always follows the current locale and zone.
        DateFormat displayFormat = DateFormat.getDateTimeInstance (
            outputStyle, outputStyle, NdProviderContext.getDisplayLocale());
        displayFormat.setTimeZone(TimeZoneProvider.getTimeZone());
        try
        {
            // The stored GMT text is parsed back to an instant and re-rendered in the display
            // zone, so the wall-clock time shown can differ from the stored one.
            internalValue = reformatDate(internalValue, defaultFormat, displayFormat);
        }
        catch (ParseException e)
        {
            throw new NdTemplateException(NdStrings.formatTwo(
                "InvalidLocalizedTimestampInLocale",
                internalValue, NdProviderContext.getDisplayLocale()));
        }
        return internalValue;
    }

    /**
     * Normalize the date against the specified locale.
     *
     *@exception NdTemplateException with a localized message if the date
     *cannot be parsed.
     */
    private String normalizeForLocale(String date, Locale fromLocale)
        throws NdTemplateException
    {
        try {
            // Locales are compared by reference, so only the very same persistent locale instance
            // leaves the text unchanged; any other locale, even an equal one, goes through
            // reformatting.
            if (fromLocale != NdProviderContext.getPersistentLocale()) {
                String genericLocaleFormat =  "dd-MMM-yyyy HH:mm:ss z";
                DateFormat genericLocaleFormatter =
                    NdCalendar.safeNewSimpleDateFormat (
                        genericLocaleFormat, fromLocale);
				// The rewritten text keeps the stored pattern's layout but uses month names from
				// the content locale and the JVM default zone in place of GMT.
				genericLocaleFormatter.setTimeZone
                    (NdCalendar.safeTimeZoneGetDefault());
                date = reformatDate
                    (date, defaultFormat, genericLocaleFormatter);
            }
        }
        catch (ParseException e) {
            // The message shows the original text, because date is only reassigned after a
            // successful reformat.
            throw new NdTemplateException(NdStrings.formatTwo(
                "InvalidLocalizedTimestampInLocale", date, fromLocale));
        }
        return date;
    }


    /**
     * Checks the value against the bounds first, then rewrites it for the content locale, and
     * finally applies literal conversion when the literal argument enabled it.
     */
    public String convertToContentValue(NdProviderContext context, String internalValue)
        throws NdTemplateException
    {
        if (!validateInstantiationValue(context, internalValue))
        {
            valueFailsRangeConstraint("Localized Timestamp", internalValue);
        }
        String result = normalizeForLocale(internalValue,
            NdProviderContext.getContentLocale());
        if (literalValues)
            result = NdPromProviderUtil.convertToLiteralValue(this, result);
        return result;
    }

    public Object convertToDisplayValue(NdProviderContext context, String internalValue)
        throws NdTemplateException
    {
        return convertToDisplayString(internalValue);
    }

    public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
        throws NdTemplateException
    {
        // Null is rejected up front; a non-String value fails the cast below and is reported the
        // same way through the ClassCastException handler.
        if (displayValue == null)
            throw new NdValueConversionException(NdStrings.formatOne("InvalidLocalizedTimestampValue", NdStrings.getString("Null")));
        try
        {
            // If the request's locale has changed since handling the last
            // request, re-initialize the formats.
            Locale desiredLocale = NdProviderContext.getDisplayLocale();
            // Locale.equals returns false for a null thread value, so a thread's first call also
            // builds its formatters.
            if (!desiredLocale.equals(threadLocale.get())) {
                initLocaleFormats(desiredLocale);
                threadLocale.set(desiredLocale);
            }

            // Passing true makes parseTimestamp try all localized styles and the US fallbacks, so
            // anything a user might type in the display locale is accepted.
            Date returnVal = parseTimestamp((String)displayValue, true);
            if (returnVal == null)
            {
                throw new NdValueConversionException(
                    NdStrings.formatOne("InvalidLocalizedTimestampValue", displayValue));
            }

            /* The timestamp is stored in the persistent format. */
            return NdCalendar.safeFormat(defaultFormat, returnVal);
        }
        catch (ClassCastException e)
        {
            throw new NdValueConversionException(NdStrings.formatOne(
                "InvalidLocalizedTimestampValue", (displayValue!=null) ?
                displayValue.toString() : NdStrings.getString("Null")));
        }
    }

    /**
     * Parse the supplied date using one of several date formats.
     */
    private Date parseTimestamp(String argument, boolean trimValue)
    {
    	// The input is always trimmed; the boolean only chooses between the format cascade and the
    	// persistent format alone.
    	String date = argument.trim();

        // Initialize the formats for this thread with the default locale
        // on first use.
        if(threadLocale.get() == null) {
			// A thread reaching here without formatters gets them built for the JVM default locale
			// rather than the display locale used by convertFromDisplayValue.
			Locale desiredLocale = Locale.getDefault();
			initLocaleFormats(desiredLocale);
			threadLocale.set(desiredLocale);
		}

		// The first format that parses wins, so when text fits more than one style the fuller
		// style takes precedence.
		if(trimValue == true)  {
			try {
				return parseWithLocalFormat(date,fullFormatLocal);
			} catch (ParseException fullFormatException) {
			}

			try {
				return parseWithLocalFormat(date,longFormatLocal);
			}
			catch (ParseException longFormatException) {
			}

			try {
				return parseWithLocalFormat(date,mediumFormatLocal);
			}
			catch (ParseException mediumFormatException) { }

			try {
				return parseWithLocalFormat(date,shortFormatLocal);
			}
			catch (ParseException shortFormatException) { }

			try {
				return	parseWithFormat(date,dateTimeSecondsZoneFormat.getDateFormat());
			}
			catch (ParseException gmtDateTimeSecondsException) { }

			try {
				return	parseWithFormat(date,dateTimeSecondsFormat.getDateFormat());
			}
			catch (ParseException dateTimeSecondsException) { }

			try	{
				return parseWithFormat(date,dateTimeMinutesZoneFormat.getDateFormat());
			}
			catch (ParseException gmtDateTimeMinutesException) { }

			try {
				return parseWithFormat(date,dateTimeMinutesFormat.getDateFormat());
			}
			catch (ParseException dateTimeMinutesException) { }

			// Null tells callers that no format accepted the text; parseBound and
			// convertFromDisplayValue turn that into exceptions.
			return null;
		} // end trimValue
		else {
			try {
				// Bounds and stored values take this branch, so they must be in the persistent
				// form, for example "d-MMM-yyyy HH:mm:ss z" with a GMT zone.
				return parseWithFormat(date,defaultFormat);
			} catch (ParseException e) {  }

			return null;
		}
    }

    /**
     * Builds new formatters for the calling thread only, so each thread gets its own instances;
     * callers update threadLocale afterwards.
     */
    private static void initLocaleFormats(Locale localeToUse)
    {
        // Short, Medium, Long and Full are styles (constants) defined
        // in the DateFormat class.

        TimeZone timeZoneToUse = TimeZoneProvider.getTimeZone();

        DateFormat formatter;

        formatter = DateFormat.getDateTimeInstance
            (DateFormat.SHORT,DateFormat.SHORT,localeToUse);
        formatter.setTimeZone(timeZoneToUse);
        // Strict parsing rejects out-of-range fields such as a 25th hour instead of rolling them
        // into the next day, which lets the cascade move on to the next format.
        formatter.setLenient(false);
        shortFormatLocal.set(formatter);

        formatter = DateFormat.getDateTimeInstance
            (DateFormat.MEDIUM,DateFormat.MEDIUM,localeToUse);
        formatter.setTimeZone(timeZoneToUse);
        formatter.setLenient(false);
        mediumFormatLocal.set(formatter);

        formatter = DateFormat.getDateTimeInstance
            (DateFormat.LONG,DateFormat.LONG,localeToUse);
        formatter.setTimeZone(timeZoneToUse);
        formatter.setLenient(false);
        longFormatLocal.set(formatter);

        formatter = DateFormat.getDateTimeInstance
            (DateFormat.FULL,DateFormat.FULL,localeToUse);
        formatter.setTimeZone(timeZoneToUse);
        formatter.setLenient(false);
        fullFormatLocal.set(formatter);
    }

    public Object convertToJavaObject(NdProviderContext context, String internalValue)
        throws NdTemplateException
    {
        try
        {
            // Trims the stored text and lets the timestamp factory's calendar parse it; its
            // ParseException is rewrapped with the offending value.
            return timestampFactory.getCalendar().timestamp(internalValue.trim());
        }
        catch (ParseException e)
        {
            throw new NdTemplateException(NdStrings.formatOne(
                "InvalidLocalizedTimestampValue", internalValue));
        }
    }

    public String convertFromJavaObject(NdProviderContext context, Object javaObject)
        throws NdTemplateException
    {
        try
        {
            // A null object fails at getJavaDate and a non-NdTimestamp fails the cast; both are
            // caught below and reported with the object's text or the localized word for null.
            NdTimestamp timestamp = (NdTimestamp)javaObject;
            Date date=timestamp.getJavaDate();
            return NdCalendar.safeFormat(defaultFormat,date);
        }
        catch (Exception e)
        {
            throw new NdTemplateException(NdStrings.formatOne(
                "InvalidLocalizedTimestampValue", (javaObject!=null) ?
                javaObject.toString() : NdStrings.getString("Null")));
        }
    }

    private static Class timestampClass;

    public Class getValueClass(NdProviderContext context)
    {
        // The Class object is loaded by name on first use and kept in the static field for later
        // calls.
        return (timestampClass == null) ?
            (timestampClass =
                classForName ("com.quarilix.objects.java.NdTimestamp")) :
                timestampClass;
    }

    public boolean validateInstantiationValue
        (NdProviderContext context, String strVal)
        throws NdTemplateException
    {
        // Null is always invalid; with validation switched off in the context any other string is
        // accepted without parsing.
        if (strVal == null)
            return false;
        if (!context.getValidate())
            return true;
        try
        {
            // The value must be in the persistent format and within the bounds; a parse failure
            // falls through to false.
            return isWithinBounds(parseWithFormat(strVal, defaultFormat), context);
        }
        catch (ParseException e)
        {
        }

        return false;
    }

    public int compareValues (String value1, String value2,
                              NdProviderContext context)
        throws NdTemplateException
    {
        try
        {
            // When parseTimestamp returns null the value is parsed again directly, so the
            // ParseException surfaces and is wrapped as NdTemplateException.
            Date date1 = parseTimestamp(value1, false);
            if (date1 == null)
            {
                date1 = parseWithFormat(value1, defaultFormat);
            }
            Date date2 = parseTimestamp(value2, false);
            if (date2 == null)
            {
                date2 = parseWithFormat(value2, defaultFormat);
            }
            long t1 = date1.getTime();
            long t2 = date2.getTime();
            // Compares milliseconds: two values one second apart give -1 when the first is earlier
            // and 1 when it is later.
            if (t1 == t2)
            {
                return 0;
            }
            else if (t1 > t2)
                return 1;
            else
                return -1;
        }
        catch(ParseException e)
        {
            throw new NdTemplateException(e);
        }
    }


    /**
     *  Select a default value.
     */
    public String provideDefaultValue(NdProviderContext context)
        throws NdTemplateException
    {
        // Picks the lower bound if present, otherwise the upper bound, otherwise the current time,
        // and always returns it in the persistent GMT form.
        String lowerBound = getLowerBound(context);
        Date dataValue;
        if (lowerBound != null)
        {
            dataValue = parseBound("lower-bound", lowerBound, false);
        }
        else
        {
            String upperBound = getUpperBound(context);
            if (upperBound != null)
            {
                dataValue = parseBound("upper-bound", upperBound, false);
            }
            else
            {
                dataValue = new Date();
            }
        }
        return NdCalendar.safeFormat(defaultFormat, dataValue);
    }

    /**
     * assume there is a lower and an upper bound...if not, or if a lower bound
     * not set, just use the default.
     */
    public String[] provideUniqueDefaultValues (NdProviderContext context,
                                                int howMany)
        throws NdTemplateException
    {
        // Produces up to howMany timestamps one second apart: ascending from the lower bound or
        // from now, and descending from the upper bound when it is the only bound.
        Vector results = new Vector();
        Date startDate  = null;
        String startVal = getLowerBound(context);
        String endVal   = getUpperBound(context);
        boolean addToDate = false;
        int direction = 0;
        Date endDate = null;
        Calendar tmp = calendarCache.getCalendar();
        // The end date is set only when both bounds exist, so the one-bound and no-bound cases are
        // limited only by howMany.
        if (startVal == null || endVal == null)
        {
            if (startVal != null)
            {
                startDate = parseBound("lower-bound", startVal, false);
                endDate = null;
                addToDate = true;
                direction = 1;
            }
            else if (endVal != null)
            {
                startDate = parseBound("upper-bound", endVal, false);
                endDate = null;
                direction  = -1;
            }
            else
            {
                startDate = new java.util.Date();
                addToDate = true;
                direction = 1;
                endDate = null;
            }
        }
        else
        {
            startDate = parseBound("lower-bound", startVal, false);
            endDate   = parseBound("upper-bound", endVal, false);
            tmp.setTime(startDate);
            // With both bounds the end is the earlier of lower plus howMany seconds and the upper
            // bound; for lower 10:00:00, upper 10:00:02 and howMany 5 the end is 10:00:02.
            tmp.add(Calendar.SECOND, howMany);
            Date dayToTest = tmp.getTime();
            if (dayToTest.getTime() > endDate.getTime())
            {
                dayToTest  = endDate;
            }
            endDate = dayToTest;
            addToDate = true;
            direction = 1;
        }

        tmp.setTime(startDate);

        // The loop stops after howMany values or once the calendar passes the end date; in the
        // example above it yields 10:00:00, 10:00:01 and 10:00:02.
        for (int i=0; i<howMany &&
             !(endDate != null
               &&
               ((addToDate && tmp.getTime().getTime() > endDate.getTime())
                ||
                (!addToDate && tmp.getTime().getTime() < endDate.getTime())
               ));
            i++)
        {
            results.addElement(NdCalendar.safeFormat(defaultFormat,tmp.getTime()));
            tmp.add(Calendar.SECOND, direction);
        }
        // The returned array can be shorter than howMany when the bounds leave fewer distinct
        // seconds.
        String[] result = new String[results.size()];
        results.copyInto(result);
        return result;
    }

    /**
     * Validates the bound arguments by parsing them and checks that the
     * output format is one of the supported styles.
     */
    public void validateArgument(String argName, String argValue)
        throws NdArgumentValidationException
    {
        // Bounds are parsed with the full cascade, so any localized or fallback format passes here
        // even though isWithinBounds later reads bounds in the persistent format only.
        if (argName.equals("lower-bound")
            || argName.equals("upper-bound"))
        {
            try
            {
                parseBound(argName, argValue, true);
            }
            catch (NdTemplateException template)
            {
                throw new NdArgumentValidationException (
                    argName, argValue, template.getMessage());
            }
        }
        else if (argName.equals(OUTPUT_FORMAT_ARG) &&
            !(argValue.equals(SHORT_FORMAT)  ||
              argValue.equals(MEDIUM_FORMAT) ||
              argValue.equals(LONG_FORMAT)   ||
              argValue.equals(FULL_FORMAT)))
        {
            throw new NdArgumentValidationException(argName, argValue,
                NdStrings.formatTwo("LocalizedTimestampProviderArgIsInvalid",
                argName, argValue));
        }
    }

    /**
     * Each argument is first validated alone, so a malformed bound throws before the two bounds
     * are compared.
     */
    public void validateAllArguments (String[] argNames, String[] argValues)
        throws NdArgumentValidationException
    {
        Date lowerLimit = null;
        int lowerLimIndex = -1;
        Date upperLimit = null;
        int upperLimIndex = -1;

        // validate each argument and note the index and value of each
        // time boundary.  Handles case where both are specified, but
        // upper is less than lower.
        int numArgs = argNames.length;
        for (int i=0; i < numArgs; i++)
        {
            validateArgument(argNames[i], argValues[i]);
            if (argNames[i].equals("lower-bound"))
            {
                lowerLimIndex = i;
                // If a bound appears more than once, the last occurrence is the one compared.
                lowerLimit = parseTimestamp(argValues[i], true);
            }
            else if (argNames[i].equals("upper-bound"))
            {
                upperLimIndex = i;
                upperLimit = parseTimestamp(argValues[i], true);
            }
        }
        if (lowerLimIndex != -1 && upperLimIndex != -1)
        {
            // Only a lower bound strictly later than the upper bound is rejected; equal bounds are
            // allowed, and the error names both arguments.
            if (lowerLimit.getTime() > upperLimit.getTime())
            {
                throw new NdArgumentValidationException (
                    new String[]{ argNames[lowerLimIndex],
                        argNames[upperLimIndex] },
                    new String[]{ argValues[lowerLimIndex],
                        argValues[upperLimIndex] },
                    NdStrings.getString
                        ("LocalizedTimestampProviderInvalidLowerLimit"));
            }
        }
    }

    public String getDisplayName(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getString("LocalizedTimestampProviderDisplayName");
    }


    public String getDescription(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getString("LocalizedTimestampProviderDescription");
    }


    public String getDisplayKey(NdProviderContext context)
        throws NdTemplateException
    {
        return "LocalizedTimestampProvider";
    }


    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        // The range helper's first two descriptors are kept as the bound arguments in the returned
        // list.
        NdDesignProviderArg results[] =
            getRangeArgumentDescriptors(9);

        NdDesignProviderSelectableArg outputFormArg =
            new NdDesignProviderSelectableArg (OUTPUT_FORMAT_ARG);

        outputFormArg.setDisplayName(
            NdStrings.getString("LocalizedTimestampFormatArgDisplayName"));
        outputFormArg.setDescription(
            NdStrings.getString("LocalizedTimestampFormatArgDescription"));
        outputFormArg.setChoices(new String[]{
                SHORT_FORMAT,
                MEDIUM_FORMAT,
                LONG_FORMAT,
                FULL_FORMAT
            });
        outputFormArg.setDefaultValue(MEDIUM_FORMAT);

        // The current time is rendered in each style with the JVM default locale so designers see
        // an example of each choice.
        Date date = new Date();

		String shortDisplay;
		String mediumDisplay;
		String longDisplay;
		String fullDisplay;


		// Both branches produce the same four strings; they differ only in whether the formatting
		// runs while holding NdCalendar.JSHARP_CALENDAR_LOCK.
		if (NdCalendar.isJSHARP_CALENDAR_LOCK_Needed) {
			synchronized(NdCalendar.JSHARP_CALENDAR_LOCK) {
				shortDisplay =
					NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatShort",
						DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
											   Locale.getDefault()).format(date));
				mediumDisplay =
					NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatMedium",
					DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
											   Locale.getDefault()).format(date));
				longDisplay =
					NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatLong",
					DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
											   Locale.getDefault()).format(date));
				fullDisplay =
					NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatFull",
					DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL,
											   Locale.getDefault()).format(date));
			}
		}
		else {
			shortDisplay =
				NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatShort",
					DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
											   Locale.getDefault()).format(date));
			mediumDisplay =
				NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatMedium",
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
											   Locale.getDefault()).format(date));
			longDisplay =
			   NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatLong",
				DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
											   Locale.getDefault()).format(date));
			fullDisplay =
			   NdStrings.formatOne("LocalizedTimestampProviderDisplayFormatFull",
				DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL,
											   Locale.getDefault()).format(date));
		}

		// Display choices are listed in the same order as setChoices, so each example lines up
		// with its keyword by index.
		outputFormArg.setDisplayChoices(new String[]{
			shortDisplay,
			mediumDisplay,
			longDisplay,
			fullDisplay
		});

        // The literal argument defaults to NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE, the same
        // value reset assigns.
        NdDesignProviderBooleanArg literal =
            new NdDesignProviderBooleanArg(
                "literal",
                NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE);
        literal.setDisplayName(
            NdStrings.getString("LiteralValuesTypeArgDisplayName"));
        literal.setDescription(
            NdStrings.getString("LiteralValuesTypeArgDescription"));
        literal.setMandatory(false);

        // Argument order for design tools: the two bound arguments, then output-format, then
        // literal.
        return new NdDesignProviderArg[]
        {
            results[0],
            results[1],
            outputFormArg,
            literal
        };
    }

    /**
     Loads the named class, reporting a missing class as
     NoClassDefFoundError.
     */
    static java.lang.Class classForName(String klassname)
    {
        try
        {
            java.lang.Class clazz = java.lang.Class.forName(klassname);
            return clazz;
        }
        catch (ClassNotFoundException exception)
        {
            // Rethrows as an Error so that callers such as getValueClass need no checked-exception
            // handling.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }


}
