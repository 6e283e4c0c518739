/*
 * Converts timestamps between three forms: a canonical stored text form ("d-MMM-yyyy HH:mm:ss" in
 * the persistent locale), display text in the display locale, and NdTimestamp objects. It also
 * checks values against optional lower and upper bounds. Stored text goes to display through
 * formatForDisplayLocale. Display text comes back through convertFromDisplayValue, which tries
 * per-thread full, long, medium and short formats, then two fixed US patterns. initLocaleFormats
 * builds those per-thread formats and threadLocale records their locale; parseAnyFormat builds
 * them for the JVM default locale on a thread's first use. reset and then setArgs set each
 * instance's output style and literal flag.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.dotnet.NdDotNETLib;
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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class NdTimestampProvider extends NdRangeProvider implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo {
    private static final String OUTPUT_FORMAT_ARG = "output-format";
    private static final String SHORT_STYLE = "short";
    private static final String MEDIUM_STYLE = "medium";
    /**
     * Shared calendar that provideUniqueDefaultValues resets with setTime before each use, then
     * steps one second at a time.
     */
    private static CalendarHolder calendars = new CalendarHolder(true);
    /**
     * Supplies the calendar whose timestamp method turns trimmed stored text into an NdTimestamp
     * in convertToJavaObject.
     */
    private static NdCalendarHolder timestampFactory = new NdCalendarHolder(true);
    /**
     * Canonical pattern for stored values, for example "5-Mar-2021 14:07:09". Every strict parse,
     * comparison and default value goes through it.
     */
    private static SimpleDateFormat defaultFormat;
    /**
     * Per-thread record of the locale that the four style slots below were last built for.
     * convertFromDisplayValue compares it with the display locale to decide whether to rebuild
     * them.
     */
    private static NdThreadLocal threadLocale;
    private static NdThreadLocal shortFormats;
    private static NdThreadLocal mediumFormats;
    private static NdThreadLocal longFormats;
    private static NdThreadLocal fullFormats;
    /**
     * The seconds pattern is tried before the minutes pattern in parseAnyFormat.
     */
    private static DateFormatHolder dateTimeSecondsFormat = new DateFormatHolder("dd-MMM-yyyy H:mm:ss", Locale.US);
    private static DateFormatHolder dateTimeMinutesFormat = new DateFormatHolder("dd-MMM-yyyy H:mm", Locale.US);
    private static Hashtable argDescriptors = null;
    /**
     * A DateFormat style constant: 2 is MEDIUM, 3 is SHORT. It picks the display style in
     * formatForDisplayLocale.
     */
    private int formatStyle;
    private boolean isLiteral;
    static Class timestampClass;

    static {
        defaultFormat = NdCalendar.safeNewSimpleDateFormat("d-MMM-yyyy HH:mm:ss", NdProviderContext.getPersistentLocale());
        // Holds one descriptor per accepted argument name; getDescriptor rejects any name that is
        // not in this table.
        argDescriptors = new Hashtable(11, 1.0f);
        argDescriptors.put("output-format", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put("literal", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        NdRangeProvider.addArgDescriptors(argDescriptors);
        threadLocale = NdThreadUtil.newThreadLocal();
        shortFormats = NdThreadUtil.newThreadLocal();
        mediumFormats = NdThreadUtil.newThreadLocal();
        longFormats = NdThreadUtil.newThreadLocal();
        fullFormats = NdThreadUtil.newThreadLocal();
    }

    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor d = (NdProviderArgDescriptor)argDescriptors.get(name);
        if (d == null) {
            // An unknown argument name is an error rather than being ignored, so a misspelt
            // argument fails here.
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));
        }
        return d;
    }

    public String getProviderType(NdProviderContext cntx) {
        return "Timestamp provider";
    }

    public void reset(NdProviderContext cntx) throws NdTemplateException {
        super.reset(cntx);
        // Medium style (DateFormat.MEDIUM) is the default until setArgs sees output-format=short.
        formatStyle = 2;
        isLiteral = NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE;
    }

    public void setArgs(NdProviderContext cntx, NdProviderStaticArg[] args) throws NdTemplateException {
        // The superclass reads its range arguments first; the loop below only acts on literal and
        // output-format and skips all other names.
        super.setArgs(cntx, args);
        for (int i = 0; i < args.length; ++i) {
            String name = args[i].getName();
            if (name.equals("literal")) {
                String value = args[i].getValue();
                // A null or empty literal value keeps the current flag. Any other value that is
                // not the true value sets it to false.
                if (value != null && value.length() != 0) {
                    isLiteral = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(value);
                    continue;
                }
                continue;
            }
            if (name.equals("output-format")) {
                String value = args[i].getValue();
                // A null value keeps the style; any text other than short or medium in any letter
                // case is rejected.
                if (value == null) continue;
                if (value.equalsIgnoreCase("short")) {
                    formatStyle = 3;
                    continue;
                }
                if (value.equalsIgnoreCase("medium")) {
                    formatStyle = 2;
                    continue;
                }
                throw new NdTemplateException(NdStrings.formatOne("InvalidTimestampFormatType", name));
            }
        }
    }

    private Date parseBound(String argName, String dateValue, boolean displayLocale) throws NdTemplateException {
        // nonContentValue is true when called from validateArgument, so design-time bounds may use
        // any locale format. The other callers pass false, which restricts bounds to
        // defaultFormat.
        Date bound = this.parseAnyFormat(dateValue.trim(), displayLocale);
        if (bound == null) {
            throw new NdTemplateException(NdStrings.formatTwo("InvalidTimestampConstraint", argName, dateValue));
        }
        return bound;
    }

    private boolean isWithinBounds(Date textDate, NdProviderContext cntx) throws NdTemplateException {
        Date lower = null;
        Date upper = null;
        // Both bounds are parsed again on every call, and either one may be missing.
        String tempBound = this.getLowerBound(cntx);
        if (tempBound != null) {
            lower = this.parseBound("lower-bound", tempBound, false);
        }
        if ((tempBound = this.getUpperBound(cntx)) != null) {
            upper = this.parseBound("upper-bound", tempBound, false);
        }
        boolean textDateIsWithinBounds = true;
        // Bounds are inclusive: a value equal to a bound in milliseconds passes.
        if (lower != null && textDate.getTime() < lower.getTime()) {
            textDateIsWithinBounds = false;
        } else if (upper != null && textDate.getTime() > upper.getTime()) {
            textDateIsWithinBounds = false;
        }
        return textDateIsWithinBounds;
    }

    private Date parseStrict(String dateValue, DateFormat format) throws ParseException {
        Date returnDate = null;
        if (format == null) {
            // With no format, the call fails as a parse error at offset 0 so that callers handle
            // it the same way as a bad value.
            throw new ParseException(dateValue, 0);
        }
        returnDate = NdCalendar.safeParse(format, dateValue);
        return returnDate;
    }

    private Date parseLenient(String dateValue, DateFormat format) {
        if (format == null) {
            return null;
        }
        Date parsedDate = null;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // When .NET support is enabled, three trailing spaces are added before parsing.
            // Parsing from a position stops where the pattern ends, so trailing text is never
            // read.
            dateValue = dateValue + "   ";
        }
        ParsePosition parsePos = new ParsePosition(0);
        parsedDate = NdCalendar.safeParse(format, dateValue, parsePos);
        // The index only advances when some leading text matched. Trailing characters are ignored,
        // so "01-Jan-2020 9:30:15" read with the minutes pattern gives 9:30:00.
        if (parsePos.getIndex() > 0) {
            return parsedDate;
        }
        return null;
    }

    private Date parseWithFormats(String dateValue, NdThreadLocal formatList) {
        // The slot may hold null when building that style failed; parseLenient treats that as no
        // match.
        return this.parseLenient(dateValue, (DateFormat)formatList.get());
    }

    private String reformat(String dateValue, DateFormat formatSource, DateFormat formatDest) throws ParseException {
        // Reads with the source pattern and writes with the destination pattern, so the time zones
        // and locales of the two formats decide the shift applied.
        return NdCalendar.safeFormat(formatDest, this.parseStrict(dateValue, formatSource));
    }

    // Builds a format from the given one's pattern with the time zone letters removed.
    private static SimpleDateFormat createLocalizedFormat(DateFormat inFormat, Locale locale) throws NdTemplateException {
        // Only a SimpleDateFormat exposes a pattern. Any other DateFormat fails the cast and
        // becomes an InvalidDateFormat error.
        try {
            StringBuffer displayPattern = new StringBuffer(((SimpleDateFormat)inFormat).toPattern());
            boolean inQuote = false;
            int i = 0;
            while (i < displayPattern.length()) {
                switch (displayPattern.charAt(i)) {
                    // A quote starts or ends a literal run; inside a run, a doubled quote is
                    // stepped over as one escaped quote character.
                    case '\'': {
                        if (!inQuote) {
                            inQuote = true;
                            ++i;
                            break;
                        }
                        if (i != displayPattern.length() - 1 && displayPattern.charAt(i + 1) == '\'') {
                            i += 2;
                            break;
                        }
                        inQuote = false;
                        ++i;
                        break;
                    }
                    case 'z': {
                        // Each 'z' is cut out by moving the rest of the pattern left. i is not
                        // advanced, so a run such as "zzzz" is removed letter by letter, and
                        // "h:mm:ss a z" becomes "h:mm:ss a ".
                        int prop_len = displayPattern.length();
                        char[] tempBuff = new char[prop_len - i - 1];
                        if (i + 1 < prop_len) {
                            displayPattern.getChars(i + 1, prop_len, tempBuff, 0);
                        }
                        displayPattern.setLength(i);
                        displayPattern.append(tempBuff);
                        break;
                    }
                    default: {
                        ++i;
                    }
                }
            }
            return NdCalendar.safeNewSimpleDateFormat(displayPattern.toString(), locale);
        }
        catch (ClassCastException e) {
            throw new NdTemplateException(NdStrings.getString("InvalidDateFormat"));
        }
    }

    private String formatForDisplayLocale(String dateValue) throws NdTemplateException {
        try {
            Locale displayLocale = NdProviderContext.getDisplayLocale();
            // A new format is built on every call from the JDK date-time instance for the current
            // formatStyle in the display locale, with zone letters removed.
            SimpleDateFormat dateFmt = NdTimestampProvider.createLocalizedFormat(DateFormat.getDateTimeInstance(this.formatStyle, this.formatStyle, displayLocale), displayLocale);
            dateFmt.setTimeZone(TimeZoneProvider.getTimeZone());
            // The stored value must match defaultFormat strictly; the output uses the provider
            // time zone from TimeZoneProvider.
            dateValue = this.reformat(dateValue, defaultFormat, dateFmt);
        }
        catch (ParseException e) {
            throw new NdTemplateException(NdStrings.formatTwo("InvalidTimestampInLocale", dateValue, NdProviderContext.getDisplayLocale()));
        }
        return dateValue;
    }

    private String normalizeContentValue(String dateValue, Locale locale) throws NdTemplateException {
        try {
            // Compares locales by identity. When the content locale is a different object, the
            // value is rewritten in the same pattern but with that locale's month names and the
            // JVM default time zone.
            if (locale != NdProviderContext.getPersistentLocale()) {
                DateFormat contentFormat = NdCalendar.safeNewSimpleDateFormat("d-MMM-yyyy HH:mm:ss", locale);
                contentFormat.setTimeZone(NdCalendar.safeTimeZoneGetDefault());
                dateValue = this.reformat(dateValue, defaultFormat, contentFormat);
            }
        }
        catch (ParseException e) {
            throw new NdTemplateException(NdStrings.formatTwo("InvalidTimestampInLocale", dateValue, locale));
        }
        if (this.isLiteral) {
            // Literal conversion runs last, on text that has already been localised.
            dateValue = NdPromProviderUtil.convertToLiteralValue(this, dateValue);
        }
        return dateValue;
    }

    public String convertToContentValue(NdProviderContext cntx, String dateValue) throws NdTemplateException {
        // A null value, a parse failure or an out-of-range value is handed to
        // valueFailsRangeConstraint before normalizing.
        if (!this.validateInstantiationValue(cntx, dateValue)) {
            this.valueFailsRangeConstraint("Timestamp", dateValue);
        }
        return this.normalizeContentValue(dateValue, NdProviderContext.getContentLocale());
    }

    public Object convertToDisplayValue(NdProviderContext cntx, String dateValue) throws NdTemplateException {
        return this.formatForDisplayLocale(dateValue);
    }

    public String convertFromDisplayValue(NdProviderContext cntx, Object dateValue) throws NdTemplateException {
        if (dateValue == null)
            throw new NdValueConversionException(NdStrings.formatOne("InvalidTimestampValue", NdStrings.getString("Null")));
        try {
            Locale locale = NdProviderContext.getDisplayLocale();
            // Rebuilds this thread's style formats when the display locale differs from the one
            // they were built for, or when the provider time zone no longer matches
            // defaultFormat's zone.
            if (!locale.equals(threadLocale.get()) || !defaultFormat.getTimeZone().equals(TimeZoneProvider.getTimeZone())) {
                NdTimestampProvider.initLocaleFormats(locale);
                threadLocale.set(locale);
            }
            // A non-String argument fails this cast and is reported through the ClassCastException
            // handler below.
            Date localeDate = this.parseAnyFormat((String)dateValue, true);
            if (localeDate == null) {
                throw new NdValueConversionException(NdStrings.formatOne("InvalidTimestampValue", dateValue));
            }
            // Returns the canonical stored form, so display text in any accepted style round-trips
            // back to "d-MMM-yyyy HH:mm:ss".
            return NdCalendar.safeFormat(defaultFormat, localeDate);
        }
        catch (ClassCastException e) {
            throw new NdValueConversionException(NdStrings.formatOne("InvalidTimestampValue", dateValue != null ? dateValue.toString() : NdStrings.getString("Null")));
        }
    }

    private Date parseAnyFormat(String dateValue, boolean nonContentValue) {
        Date returnDate = null;
        dateValue = dateValue.trim();
        // On a thread's first parse, the style slots are built for the JVM default locale so that
        // they are never read unset.
        if (threadLocale.get() == null) {
            Locale defaultLocale = Locale.getDefault();
            NdTimestampProvider.initLocaleFormats(defaultLocale);
            threadLocale.set(defaultLocale);
        }
        // Display and design-time text tries the styles from most to least detailed. The first
        // format that reads any leading text wins, so this order decides how a string is
        // interpreted.
        if (nonContentValue) {
            if ((returnDate = this.parseWithFormats(dateValue, fullFormats)) != null) {
                return returnDate;
            }
            if ((returnDate = this.parseWithFormats(dateValue, longFormats)) != null) {
                return returnDate;
            }
            if ((returnDate = this.parseWithFormats(dateValue, mediumFormats)) != null) {
                return returnDate;
            }
            if ((returnDate = this.parseWithFormats(dateValue, shortFormats)) != null) {
                return returnDate;
            }
            // Seconds come before minutes because the minutes pattern would accept "01-Jan-2020
            // 9:30:15" as 9:30 and drop the seconds. The seconds pattern fails on "01-Jan-2020
            // 9:30", which falls through to the minutes pattern.
            if ((returnDate = this.parseLenient(dateValue, dateTimeSecondsFormat.getDateFormat())) != null) {
                return returnDate;
            }
            if ((returnDate = this.parseLenient(dateValue, dateTimeMinutesFormat.getDateFormat())) != null) {
                return returnDate;
            }
        } else {
            // Stored content is only read with the canonical pattern.
            returnDate = this.parseLenient(dateValue, defaultFormat);
            if (returnDate != null) {
                return returnDate;
            }
        }
        return null;
    }

    private static void initLocaleFormats(Locale locale) {
        SimpleDateFormat dateFmt;
        // All four styles share the provider time zone and strict (non-lenient) field checking.
        TimeZone timeZone = TimeZoneProvider.getTimeZone();
        try {
            // Style constants 3, 2, 1 and 0 are DateFormat SHORT, MEDIUM, LONG and FULL. Each
            // format's zone letters are removed so that display text without a zone can still be
            // parsed.
            dateFmt = NdTimestampProvider.createLocalizedFormat(DateFormat.getDateTimeInstance(3, 3, locale), locale);
            dateFmt.setTimeZone(timeZone);
            dateFmt.setLenient(false);
            shortFormats.set(dateFmt);
        }
        catch (NdTemplateException nte) {
            // A failed style leaves null in its slot, which parseLenient skips as no match, so one
            // bad locale pattern does not block the others.
            shortFormats.set(null);
        }
        try {
            dateFmt = NdTimestampProvider.createLocalizedFormat(DateFormat.getDateTimeInstance(2, 2, locale), locale);
            dateFmt.setTimeZone(timeZone);
            dateFmt.setLenient(false);
            mediumFormats.set(dateFmt);
        }
        catch (NdTemplateException nte) {
            mediumFormats.set(null);
        }
        try {
            dateFmt = NdTimestampProvider.createLocalizedFormat(DateFormat.getDateTimeInstance(1, 1, locale), locale);
            dateFmt.setTimeZone(timeZone);
            dateFmt.setLenient(false);
            longFormats.set(dateFmt);
        }
        catch (NdTemplateException nte) {
            longFormats.set(null);
        }
        try {
            dateFmt = NdTimestampProvider.createLocalizedFormat(DateFormat.getDateTimeInstance(0, 0, locale), locale);
            dateFmt.setTimeZone(timeZone);
            dateFmt.setLenient(false);
            fullFormats.set(dateFmt);
        }
        catch (NdTemplateException nte) {
            fullFormats.set(null);
        }
    }

    public Object convertToJavaObject(NdProviderContext cntx, String repValue) throws NdTemplateException {
        try {
            // The value is trimmed before parsing, and any ParseException becomes an
            // InvalidTimestampValue template error.
            return timestampFactory.getCalendar().timestamp(repValue.trim());
        }
        catch (ParseException pe) {
            throw new NdTemplateException(NdStrings.formatOne("InvalidTimestampValue", repValue));
        }
    }

    public String convertFromJavaObject(NdProviderContext cntx, Object javaValue) throws NdTemplateException {
        try {
            // A null or non-NdTimestamp argument throws here. The catch below turns it into an
            // error that names the value or the localized "Null" text.
            Date localeDate = ((NdTimestamp)javaValue).getJavaDate();
            return NdCalendar.safeFormat(defaultFormat, localeDate);
        }
        catch (Exception e) {
            throw new NdTemplateException(NdStrings.formatOne("InvalidTimestampValue", javaValue != null ? javaValue.toString() : NdStrings.getString("Null")));
        }
    }

    public Class getValueClass(NdProviderContext cntx) {
        // The class is loaded reflectively once and cached in the static field. A
        // ClassNotFoundException is rethrown by classForName as NoClassDefFoundError.
        if (NdTimestampProvider.timestampClass == null) {
            timestampClass = NdTimestampProvider.classForName("com.quarilix.objects.java.NdTimestamp");
        }
        return timestampClass;
    }

    public boolean validateInstantiationValue(NdProviderContext cntx, String textValue) throws NdTemplateException {
        if (textValue == null) {
            return false;
        }
        // With validation switched off, any non-null text is accepted without parsing.
        if (!cntx.getValidate()) {
            return true;
        }
        boolean isValid = true;
        try {
            // A value must match the canonical pattern and also fall inside the inclusive bounds.
            Date textDate = this.parseStrict(textValue, defaultFormat);
            isValid = this.isWithinBounds(textDate, cntx);
        }
        catch (ParseException pe) {
            isValid = false;
        }
        return isValid;
    }

    public int compareValues(String value1, String value2, NdProviderContext cntx) throws NdTemplateException {
        Date parsedDate2;
        Date parsedDate1;
        try {
            parsedDate1 = this.parseStrict(value1, defaultFormat);
            parsedDate2 = this.parseStrict(value2, defaultFormat);
        }
        catch (ParseException pe) {
            // Either value failing the canonical pattern aborts the comparison with a wrapped
            // ParseException.
            throw new NdTemplateException(pe);
        }
        long time1 = parsedDate1.getTime();
        long time2 = parsedDate2.getTime();
        if (time1 == time2) {
            return 0;
        }
        // Compares the millisecond values directly instead of returning their difference, which
        // could overflow an int.
        return time1 > time2 ? 1 : -1;
    }

    public String provideDefaultValue(NdProviderContext cntx) throws NdTemplateException {
        Date date;
        String bound;
        // The lower bound takes priority, then the upper bound, then the current time. The result
        // is always in the canonical pattern.
        if ((bound = this.getLowerBound(cntx)) != null) {
            date = this.parseBound("lower-bound", bound, false);
        } else {
            bound = this.getUpperBound(cntx);
            if (bound != null) {
                date = this.parseBound("upper-bound", bound, false);
            } else {
                date = new Date();
            }
        }
        return NdCalendar.safeFormat(defaultFormat, date);
    }

    public String[] provideUniqueDefaultValues(NdProviderContext cntx, int count) throws NdTemplateException {
        Vector<String> v = new Vector<String>();
        String lowerBound = this.getLowerBound(cntx);
        String upperBound = this.getUpperBound(cntx);
        Date endDate = null;
        Date startDate = null;
        int directionSign = 1;
        boolean increasing = true;
        String[] retValue = null;
        Calendar caldr = calendars.getCalendar();
        // With both bounds, the end is the start plus count seconds (Calendar field 13 is SECOND),
        // capped at the upper bound. With lower 00:00:00, upper 00:00:02 and count 5, the end is
        // 00:00:02 and three values are returned.
        if (lowerBound != null && upperBound != null) {
            startDate = this.parseBound("lower-bound", lowerBound, false);
            Date ubDate = this.parseBound("upper-bound", upperBound, false);
            caldr.setTime(startDate);
            caldr.add(13, count);
            endDate = caldr.getTime();
            if (endDate.getTime() > ubDate.getTime()) {
                endDate = ubDate;
            }
            directionSign = 1;
            increasing = true;
        } else if (lowerBound != null) {
            startDate = this.parseBound("lower-bound", lowerBound, false);
            endDate = null;
            directionSign = 1;
            increasing = true;
        } else if (upperBound != null) {
            // With only an upper bound, values count backward from it one second at a time, and no
            // end limit applies.
            startDate = this.parseBound("upper-bound", upperBound, false);
            endDate = null;
            directionSign = -1;
            increasing = false;
        } else {
            startDate = new Date();
            endDate = null;
            directionSign = 1;
            increasing = true;
        }
        caldr.setTime(startDate);
        // Stops after count values or, when an end exists, once the calendar passes it. A count of
        // zero or less gives an empty array.
        for (int i = 0; i < count && (endDate == null || (!increasing || endDate.getTime() >= caldr.getTime().getTime()) && (increasing || endDate.getTime() <= caldr.getTime().getTime())); ++i) {
            Date calDate = caldr.getTime();
            v.addElement(NdCalendar.safeFormat(defaultFormat, calDate));
            // Steps one second forward or backward, so every returned value differs from the
            // others.
            caldr.add(13, directionSign);
        }
        retValue = new String[v.size()];
        v.copyInto(retValue);
        return retValue;
    }

    public void validateArgument(String argName, String argVal) throws NdArgumentValidationException {
        if (argName.equals("lower-bound") || argName.equals("upper-bound")) {
            try {
                // Bounds given at design time may use any display style, because parseBound passes
                // true through to parseAnyFormat.
                this.parseBound(argName, argVal, true);
            }
            catch (NdTemplateException ne) {
                throw new NdArgumentValidationException(argName, argVal, ne.getMessage());
            }
        } else if (argName.equals("output-format")) {
            // This check is an exact, case-sensitive match, while setArgs accepts either word in
            // any case. Any argument name not listed here passes.
            if (!argVal.equals("short") && !argVal.equals("medium")) {
                throw new NdArgumentValidationException(argName, argVal, NdStrings.formatTwo("TimestampProviderArgIsInvalid", argName, argVal));
            }
        }
    }

    public void validateAllArguments(String[] argNames, String[] argValues) throws NdArgumentValidationException {
        int lowerBoundIndex = -1;
        int upperBoundIndex = -1;
        Date lowerBoundDate = null;
        Date upperBoundDate = null;
        for (int i = 0; i < argNames.length; ++i) {
            // Each argument is checked first, so a bound that cannot be parsed throws before the
            // date below is read. A lower or upper index is only set when its date was parsed
            // successfully.
            this.validateArgument(argNames[i], argValues[i]);
            if (argNames[i].equals("lower-bound")) {
                lowerBoundIndex = i;
                // If a name appears more than once, the last occurrence sets both the index and
                // the date.
                lowerBoundDate = this.parseAnyFormat(argValues[i], true);
                continue;
            }
            if (!argNames[i].equals("upper-bound")) continue;
            upperBoundIndex = i;
            upperBoundDate = this.parseAnyFormat(argValues[i], true);
        }
        if (lowerBoundIndex != -1 && upperBoundIndex != -1) {
            // Equal bounds are allowed. Only a lower bound strictly later than the upper bound is
            // reported, naming both arguments and their values.
            if (lowerBoundDate.getTime() > upperBoundDate.getTime()) {
                throw new NdArgumentValidationException(new String[]{argNames[lowerBoundIndex], argNames[upperBoundIndex]}, new String[]{argValues[lowerBoundIndex], argValues[upperBoundIndex]}, NdStrings.getString("TimestampProviderInvalidLowerLimit"));
            }
        }
    }

    public String getDisplayName(NdProviderContext cntx) throws NdTemplateException {
        return NdStrings.getString("TimestampProviderDisplayName");
    }

    public String getDescription(NdProviderContext cntx) throws NdTemplateException {
        return NdStrings.getString("TimestampProviderDescription");
    }

    public String getDisplayKey(NdProviderContext cntx) throws NdTemplateException {
        return "TimestampProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext cntx) throws NdTemplateException {
        // Only the first two range descriptors are reused; the format and literal arguments are
        // appended after them.
        NdDesignProviderArg[] rangeArgs = this.getRangeArgumentDescriptors(8);
        NdDesignProviderSelectableArg fmtArg = new NdDesignProviderSelectableArg("output-format");
        fmtArg.setDisplayName(NdStrings.getString("TimestampFormatArgDisplayName"));
        fmtArg.setDescription(NdStrings.getString("TimestampFormatArgDescription"));
        fmtArg.setChoices(new String[]{"short", "medium"});
        fmtArg.setDefaultValue("medium");
        Date now = new Date();
        String shortChoice;
        String mediumChoice;
        // Both branches build the same two samples; the flag only decides whether formatting runs
        // while holding NdCalendar.JSHARP_CALENDAR_LOCK.
        if (NdCalendar.isJSHARP_CALENDAR_LOCK_Needed) {
            synchronized (NdCalendar.JSHARP_CALENDAR_LOCK) {
                // Each display choice shows the current time in that style in the JVM default
                // locale, in the same order as the short and medium choices.
                shortChoice = NdStrings.formatOne("TimestampProviderDisplayFormatShort", DateFormat.getDateTimeInstance(3, 3, Locale.getDefault()).format(now));
                mediumChoice = NdStrings.formatOne("TimestampProviderDisplayFormatMedium", DateFormat.getDateTimeInstance(2, 2, Locale.getDefault()).format(now));
            }
        } else {
            shortChoice = NdStrings.formatOne("TimestampProviderDisplayFormatShort", DateFormat.getDateTimeInstance(3, 3, Locale.getDefault()).format(now));
            mediumChoice = NdStrings.formatOne("TimestampProviderDisplayFormatMedium", DateFormat.getDateTimeInstance(2, 2, Locale.getDefault()).format(now));
        }
        fmtArg.setDisplayChoices(new String[]{shortChoice, mediumChoice});
        // Literal is optional, and its default comes from NdPromProviderUtil, the same default
        // that reset applies.
        NdDesignProviderBooleanArg literalArg = new NdDesignProviderBooleanArg("literal", NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE);
        literalArg.setDisplayName(NdStrings.getString("LiteralValuesTypeArgDisplayName"));
        literalArg.setDescription(NdStrings.getString("LiteralValuesTypeArgDescription"));
        literalArg.setMandatory(false);
        return new NdDesignProviderArg[]{rangeArgs[0], rangeArgs[1], fmtArg, literalArg};
    }

    static Class classForName(String className) {
        try {
            // Turns a missing class into an Error, which callers of getValueClass do not have to
            // declare or catch.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
