/*
 * Converts timestamp values between three forms: text a user types, a stored form written in GMT
 * with a fixed pattern in the persistent locale, and text shown in the display or content locale.
 * Typed text is tried against the four localized date-time styles and then four fixed US patterns,
 * and the first that parses wins. Range bounds come from the inherited lower and upper bound
 * getters and are parsed the same way. All formats and the working calendar are static, so every
 * instance shares them. The four localized formats are rebuilt whenever the display locale object
 * changes.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.util.NdWrappedException;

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
 * A range provider whose values are timestamps; it also supplies defaults, design-time argument
 * metadata, argument validation and descriptor lookup.
 */
public
class NdLocalizedTimestampProvider extends NdRangeProvider
				   implements NdProvidesDefaultValue,
				   NdDesignProvider,
				   NdArgumentValidator,
				   NdProviderArgInfo
{
    private static final String outputFormatArg = "output-format";

    /**
     * setArgs matches these keywords ignoring case, while validateArgument requires an exact
     * match.
     */
    private static final String shortFormat = "short";
    private static final String mediumFormat = "medium";
    private static final String longFormat = "long";
    private static final String fullFormat = "full";

    /**
     * provideUniqueDefaultValues moves this calendar with setTime and add, so its state only has
     * meaning within a single call.
     */
    private static Calendar workingCalendar = 
	Calendar.getInstance(TimeZone.getDefault(),
			     NdProviderContext.getPersistentLocale());

    /**
     * convertToJavaObject uses this calendar to turn trimmed text into an NdTimestamp.
     */
    private static NdCalendar ndCalendar = 
	new NdCalendar(TimeZone.getDefault(),
		       NdProviderContext.getPersistentLocale());

    /**
     * Reads stored values. It uses the persistent locale and GMT and is left lenient, which is the
     * DateFormat default.
     */
    private static SimpleDateFormat gmtContentFormat;

    /**
     * Writes stored values with the same pattern and zone as gmtContentFormat, so its output
     * parses back through gmtContentFormat.
     */
    private static SimpleDateFormat persistentFormat;

    /**
     * Holds the locale the four localized formats were last built for and stays null until the
     * first build. It is compared by reference, so an equal but distinct Locale object causes a
     * rebuild.
     */
    private static Locale lastDisplayLocale;

    private static DateFormat shortDateTimeFormat;
    private static DateFormat mediumDateTimeFormat;
    private static DateFormat longDateTimeFormat;
    private static DateFormat fullDateTimeFormat;

    /**
     * These four fixed patterns are built once in the static block and tried after the localized
     * styles in parseAnyFormat.
     */
    private static DateFormat secondsFormat;
    private static DateFormat secondsZoneFormat;
    private static DateFormat minutesFormat;
    private static DateFormat minutesZoneFormat;

    /**
     * Maps argument names to descriptors; getDescriptor reads it.
     */
    private static Hashtable argDescriptors;

    /**
     * Holds a DateFormat style constant that formatForDisplay uses for both the date and the time
     * part.
     */
    private int outputFormatStyle;

    static {
	// The default zone is read once at class load, so a later change of the default zone does not
	// reach the four fixed formats.
	TimeZone localZone = TimeZone.getDefault();

	// fixed US-locale fallback formats, tried after the localized ones

	secondsFormat = new SimpleDateFormat("dd-MMM-yyyy H:mm:ss",
					     Locale.US);
	secondsFormat.setTimeZone(localZone);
	// Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling them into
	// the next month, so the attempt fails and parseAnyFormat moves on to the next format.
	secondsFormat.setLenient(false);

	secondsZoneFormat = new SimpleDateFormat("dd-MMM-yyyy H:mm:ss z",
						 Locale.US);
	secondsZoneFormat.setTimeZone(localZone);
	secondsZoneFormat.setLenient(false);

	minutesFormat = new SimpleDateFormat("dd-MMM-yyyy H:mm",
					     Locale.US);
	minutesFormat.setTimeZone(localZone);
	minutesFormat.setLenient(false);

	minutesZoneFormat = new SimpleDateFormat("dd-MMM-yyyy H:mm z",
						 Locale.US);
	minutesZoneFormat.setTimeZone(localZone);
	minutesZoneFormat.setLenient(false);

	TimeZone gmt = TimeZone.getTimeZone("GMT");
	Locale persistentLocale = NdProviderContext.getPersistentLocale();

	// The pattern's single d writes day 5 as 5 rather than 05, and parsing accepts either.
	gmtContentFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss z",
						persistentLocale);
	gmtContentFormat.setTimeZone(gmt);

	persistentFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss z",
						persistentLocale);
	persistentFormat.setTimeZone(gmt);

	argDescriptors = new Hashtable(11, 1.0f);
	argDescriptors.put(outputFormatArg, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	// Adds the superclass's range argument descriptors next to output-format, so getDescriptor
	// resolves both kinds.
	NdRangeProvider.addArgDescriptors(argDescriptors);
    }

    
    ////////////////////////public////////////////////////

    // implements NdProviderArgInfo

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
	NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);
	// An unknown argument name throws rather than returning null.
	if (desc == null) {
	    throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
	} else {
	    return desc;
	}
    }

    public String getProviderType(NdProviderContext context)
    {
	return "Localized timestamp provider";
    }

    public void reset(NdProviderContext context) throws NdTemplateException
    {
	super.reset(context);

	// A provider reset and then given no output-format argument falls back to the medium style.
	outputFormatStyle = DateFormat.MEDIUM;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
	throws NdTemplateException
    {
	super.setArgs(context, args);

	// Every argument is scanned, so a later output-format entry overrides an earlier one. A null
	// value keeps the current style, and an unrecognised value throws with a message formatted
	// from the argument name.
	for (int i = 0; i < args.length; ++i) {
	    String name = args[i].getName();
	    if (name.equals(outputFormatArg)) {
		String value = args[i].getValue();
		if (value != null) {
		    if (value.equalsIgnoreCase(shortFormat)) {
			outputFormatStyle = DateFormat.SHORT;
		    } else if (value.equalsIgnoreCase(mediumFormat)) {
			outputFormatStyle = DateFormat.MEDIUM;
		    } else if (value.equalsIgnoreCase(longFormat)) {
			outputFormatStyle = DateFormat.LONG;
		    } else if (value.equalsIgnoreCase(fullFormat)) {
			outputFormatStyle = DateFormat.FULL;
		    } else {
			throw new NdTemplateException(NdStrings.formatWithOne("InvalidLocalizedTimestampFormatType", name));
		    }
		}
	    }
	}
    }

    private Date parseConstraint(String constraintName, String constraintValueStr)
	throws NdTemplateException
    {
	// parseAnyFormat returns null when no format fits, and that case is turned into an exception
	// naming the constraint.
	Date constraintValue = parseAnyFormat(constraintValueStr);
	if (constraintValue == null) {
	    throw new NdTemplateException(NdStrings.formatWithTwo("InvalidLocalizedTimestampConstraint", constraintName, constraintValueStr));
	} else {
	    return constraintValue;
	}

    }

    private boolean isWithinBounds(Date value, NdProviderContext context)
	throws NdTemplateException
    {
	// Bounds are parsed again on every call, with whichever display locale built the localized
	// formats most recently.
	String lowerLimit = getLowerBound(context);
	Date lowerLimitDate = 
	    lowerLimit != null ? parseConstraint("lower-bound", lowerLimit) : null;

	String upperLimit = getUpperBound(context);
	Date upperLimitDate = 
	    upperLimit != null ? parseConstraint("upper-bound", upperLimit) : null;

	// Both bounds are inclusive: a value equal to the lower bound compares neither less nor
	// greater, so it passes.
	if (lowerLimitDate != null && value.getTime() < lowerLimitDate.getTime()) {
	    return false;
	} else if (upperLimitDate != null && value.getTime() > upperLimitDate.getTime()) {
	    return false;
	} else {
	    return true;
	}
    }

    private Date parseWith(String value, DateFormat format)
	throws ParseException
    {
	// A format that was never built counts as a failed attempt at offset 0, so the caller moves on
	// to its next format instead of failing on a null.
	if (format == null) {
	    throw new ParseException(value, 0);
	}

	return format.parse(value);
    }

    private String reformat(String value, DateFormat sourceFormat, DateFormat targetFormat)
	throws ParseException
    {
	// The parsed Date is an absolute instant, so formatting it in the target also moves it into
	// the target's time zone.
	Date date = parseWith(value, sourceFormat);
	return targetFormat.format(date);
    }

    private String formatForDisplay(String value)
	throws NdTemplateException
    {
	// A new format is built on each call from the chosen style, the display locale and the default
	// zone. A stored value at 12:00:00 GMT shows as 14:00 when the default zone is two hours ahead
	// of GMT.
	DateFormat displayFormat = 
	    DateFormat.getDateTimeInstance(outputFormatStyle, outputFormatStyle,
					   NdProviderContext.getDisplayLocale());
	displayFormat.setTimeZone(TimeZone.getDefault());
	try {
	    return reformat(value, gmtContentFormat, displayFormat);
	} catch (ParseException pe) {
	    throw new NdTemplateException(NdStrings.formatWithTwo("InvalidLocalizedTimestampInLocale", value, NdProviderContext.getDisplayLocale()));
	}
    }

    private String toContentLocale(String value, Locale contentLocale)
	throws NdTemplateException
    {
	try {
	    // The check is by reference. Only the same Locale object as the persistent locale returns
	    // the stored GMT text unchanged. Any other locale gets the dd-MMM-yyyy pattern with that
	    // locale's month names, in the default zone rather than GMT.
	    if (contentLocale != NdProviderContext.getPersistentLocale()) {
		DateFormat contentDateTimeFormat = 
		    new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z", contentLocale);
		contentDateTimeFormat.setTimeZone(TimeZone.getDefault());
		return reformat(value, gmtContentFormat, contentDateTimeFormat);
	    } else {
		return value;
	    }
	} catch (ParseException pe) {
	    throw new NdTemplateException(NdStrings.formatWithTwo("InvalidLocalizedTimestampInLocale", value, contentLocale));
	}
    }

    public String convertToContentValue(NdProviderContext context, String value)
	throws NdTemplateException
    {
	// The value must parse with the stored GMT pattern and lie within the bounds. Otherwise the
	// inherited valueFailsRangeConstraint handles it before conversion.
	if (!validateInstantiationValue(context, value)) {
	    valueFailsRangeConstraint("Localized Timestamp", value);
	}

	return toContentLocale(value, NdProviderContext.getContentLocale());
    }

    public Object convertToDisplayValue(NdProviderContext context, String value)
        throws NdTemplateException
    {
	return formatForDisplay(value);
    }

    public String convertFromDisplayValue(NdProviderContext context, Object value)
	throws NdTemplateException
    {
	if (value == null) {
	    throw new NdValueConversionException(NdStrings.formatWithOne("InvalidLocalizedTimestampValue", NdStrings.getText("Null")));
	}
	try {
	    // A change of display locale object rebuilds the four localized formats and records the
	    // new locale, so later parses use its styles.
	    Locale displayLocale = NdProviderContext.getDisplayLocale();

	    if (displayLocale != lastDisplayLocale) {
		initFormats(displayLocale);
		lastDisplayLocale = displayLocale;
	    }

	    // A non-String value throws ClassCastException here, and the catch below reports it as an
	    // invalid value. A parsed value is always written back in the stored GMT form.
	    Date result = parseAnyFormat((String)value);
	    if (result  == null) {
		throw new NdValueConversionException(NdStrings.formatWithOne("InvalidLocalizedTimestampValue", value));
	    } else {
		return persistentFormat.format(result);
	    }
	} catch (ClassCastException cce) {
	    throw new NdValueConversionException(NdStrings.formatWithOne("InvalidLocalizedTimestampValue", value != null ? value.toString() : NdStrings.getText("Null")));
	}
    }


    private Date parseAnyFormat(String value)
    {
	// If no formats have been built yet, the default locale builds them, so bounds and arguments
	// can be parsed before any display conversion runs.
	String workValue = value.trim();

	if (lastDisplayLocale == null) {
	    initFormats(Locale.getDefault());
	    lastDisplayLocale = Locale.getDefault();
	}

	// DateFormat.parse(String) succeeds when a leading part of the text matches, which is why the
	// order below matters. With minutesFormat tried first, 01-Jan-2020 10:00:30 would parse as
	// 10:00 and lose the seconds. With secondsFormat ahead of secondsZoneFormat, a trailing zone
	// would be ignored and the time read in the local zone. Zone variants therefore come before
	// plain ones, and seconds before minutes.
	try {
	    return parseWith(workValue, fullDateTimeFormat);
	} catch (ParseException pe) {
                try {
	        return parseWith(workValue, longDateTimeFormat);
		} catch (ParseException pe1) {
                    try {
		    return parseWith(workValue, mediumDateTimeFormat);
		    } catch (ParseException pe2) {
                        try {
			return parseWith(workValue, shortDateTimeFormat);
			} catch (ParseException pe3) {
			    try {
				return parseWith(workValue, secondsZoneFormat);
			    } catch (ParseException pe4) {
				try {
				    return parseWith(workValue, secondsFormat);
				} catch (ParseException pe5) {
				    try {
					return parseWith(workValue, minutesZoneFormat);
				    } catch (ParseException pe6) {
					try {
					    return parseWith(workValue, minutesFormat);
					} catch (ParseException pe7) {
					    // Null tells the caller that all eight formats failed.
					    return null;
					}
				    }
				}
			    }
			}
		    }
		}
	}

    }

    /**
     * Replaces the four shared localized formats. Each is non-lenient and uses the default zone as
     * it is at the time of the call.
     */
    private static void initFormats(Locale displayLocale) 
    {

	TimeZone localZone = TimeZone.getDefault();

	shortDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
							     DateFormat.SHORT,
							     displayLocale);
	
	shortDateTimeFormat.setTimeZone(localZone);
	shortDateTimeFormat.setLenient(false);

	mediumDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
							      DateFormat.MEDIUM,
							      displayLocale);
	mediumDateTimeFormat.setTimeZone(localZone);
	mediumDateTimeFormat.setLenient(false);

	longDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,
							    DateFormat.LONG,
							    displayLocale);
	longDateTimeFormat.setTimeZone(localZone);
	longDateTimeFormat.setLenient(false);


	fullDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,
							    DateFormat.FULL,
							    displayLocale);
	fullDateTimeFormat.setTimeZone(localZone);
	fullDateTimeFormat.setLenient(false);

    }

    public Object convertToJavaObject(NdProviderContext context, String value)
	throws NdTemplateException
    {
        try {
            // A parse failure of the trimmed text becomes a template exception carrying the
            // original text.
            return ndCalendar.timestamp(value.trim());
        } catch (ParseException parseE) {
            throw new NdTemplateException(NdStrings.formatWithOne("InvalidLocalizedTimestampValue", value));
        }

    }

    public String convertFromJavaObject(NdProviderContext context, Object value)
	throws NdTemplateException
    {
	// A null value or one that is not an NdTimestamp throws inside the try, and the catch reports
	// it with the Null text or the value's string form.
	try {
	    NdTimestamp ndts = (NdTimestamp)value;
	    Date result = ndts.getJavaDate();
	    return persistentFormat.format(result);
	} catch (Exception ce) {
	    throw new NdTemplateException(NdStrings.formatWithOne("InvalidLocalizedTimestampValue", value != null ? value.toString() : NdStrings.getText("Null")));
	}
    }

    public Class getValueClass(NdProviderContext context)
    {
	return NdTimestamp.class;
    }

    public boolean validateInstantiationValue(NdProviderContext context, String value)
	throws NdTemplateException
    {
	try {
	    // Only the stored GMT pattern is accepted here, not the display formats. A value that does
	    // not parse yields false, while a bound that does not parse throws from parseConstraint.
	    Date workingDate = parseWith(value, gmtContentFormat);
	    return isWithinBounds(workingDate, context);
	} catch (ParseException parseE) {
	    return false;
	}
    }


    // from NdProvidesDefaultValue

    public String provideDefaultValue(NdProviderContext context) throws NdTemplateException
    {
	Date result;
	// The lower bound is preferred, then the upper bound, and with no bounds the current time is
	// used; the result is written in stored form.
	String lowerLimit = getLowerBound(context);
	if (lowerLimit != null)
	    result = parseConstraint("lower-bound", lowerLimit);
	else {
	    String upperLimit = getUpperBound(context);
	    if (upperLimit != null)
		result = parseConstraint("upper-bound", upperLimit);
	    else
		result = new Date();
	}

	return persistentFormat.format(result);
    }

    public String[] provideUniqueDefaultValues(NdProviderContext context, int count)
	throws NdTemplateException
    {
	Vector result = new Vector();

	Date limitDate = null;
	Date startingDate = null;
	int increment = 0;
	int sign = 0;

	String lowerLimit = getLowerBound(context);
	String upperLimit = getUpperBound(context);
	// With both bounds, values climb one second at a time from the lower bound and stop at the
	// earlier of lower plus count seconds and the upper bound. Lower 10:00:00, upper 10:00:02 and
	// count 5 give a limit of 10:00:02 and three values: 10:00:00, 10:00:01 and 10:00:02.
	if (lowerLimit != null && upperLimit != null) {
	    Date lowerLimitDate = parseConstraint("lower-bound", lowerLimit);
	    Date upperLimitDate = parseConstraint("upper-bound", upperLimit);

	    workingCalendar.setTime(lowerLimitDate);
	    workingCalendar.add(Calendar.SECOND, count);
	    limitDate = workingCalendar.getTime();
	    if (limitDate.getTime() > upperLimitDate.getTime())
		limitDate = upperLimitDate;

	    startingDate = lowerLimitDate;
	    sign = 1;
	    increment = 1;
	} else if (lowerLimit != null) {
	    startingDate = parseConstraint("lower-bound", lowerLimit);
	    sign = 1;
	    increment = 1;
	} else if (upperLimit != null) {
	    startingDate = parseConstraint("upper-bound", upperLimit);
	    sign = 0;
	    increment = -1;
	} else {
	    // With no bounds, count values climb from the current time with no limit.
	    startingDate = new Date();
	    limitDate = null;
	    sign = 1;
	    increment = 1;
	}

	workingCalendar.setTime(startingDate);
	// Only the two-bound case sets a limit, so only that case can return fewer than count values.
	for (int i = 0; i < count; ++i) {
	    if (limitDate != null) {
		if (sign == 1) {
		    if (workingCalendar.getTime().getTime() > limitDate.getTime())
			break;
		} else {
		    if (workingCalendar.getTime().getTime() < limitDate.getTime())
			break;
		}
	    }
	    // Each value is added before the calendar steps, so the starting date is always the first
	    // entry.
	    result.addElement(persistentFormat.format(workingCalendar.getTime()));
	    workingCalendar.add(Calendar.SECOND, increment);
	}

	String[] converted = new String[result.size()];
	result.copyInto(converted);
	return converted;
    }

    
    // from NdArgumentValidator

    public void validateArgument(String argName, String argValue)
	throws NdArgumentValidationException
    {
	// Bound arguments must parse through parseAnyFormat. output-format must equal one of the four
	// keywords exactly, case included, and any other name is accepted unchecked.
	if (argName.equals("lower-bound") ||
	    argName.equals("upper-bound")) {
	    try {
		parseConstraint(argName, argValue);
	    } catch (NdTemplateException tmpE) {
		// The message is taken from the caught exception through an NdWrappedException cast.
		throw new NdArgumentValidationException(argName, argValue, ((NdWrappedException)tmpE).getMessage());
	    }
	} else if (argName.equals(outputFormatArg)) {
	    if (!argValue.equals(shortFormat) &&
		!argValue.equals(mediumFormat) &&
		!argValue.equals(longFormat) &&
		!argValue.equals(fullFormat)) {
		throw new NdArgumentValidationException(argName, argValue, NdStrings.formatWithTwo("LocalizedTimestampProviderArgIsInvalid", argName, argValue));
	    }
	}
    }

    public void validateAllArguments(String[] argNames, String[] argValues)
	throws NdArgumentValidationException
    {
	// The indexes mark where each bound was found. If a name repeats, its last occurrence wins.
	int lowerIndex = -1;
	int upperIndex = -1;
	Date lowerDate = null;
	Date upperDate = null;

	for (int i = 0; i < argNames.length; ++i) {
	    // Any unparsable bound throws here first, so the parseAnyFormat results below are non-null
	    // whenever their index is set.
	    validateArgument(argNames[i], argValues[i]);
	    if (argNames[i].equals("lower-bound")) {
		lowerIndex = i;
		lowerDate = parseAnyFormat(argValues[i]);
	    } else if (argNames[i].equals("upper-bound")) {
		upperIndex = i;
		upperDate = parseAnyFormat(argValues[i]);
	    }

	}

	// A lower bound later than the upper bound is rejected and both arguments are reported; equal
	// bounds are allowed.
	if (lowerIndex != -1 && upperIndex != -1 &&
	    (lowerDate.getTime() > upperDate.getTime())) {
	    throw new NdArgumentValidationException(new String[]{argNames[lowerIndex], argNames[upperIndex]},
						    new String[]{argValues[lowerIndex], argValues[upperIndex]},
						    NdStrings.getText("LocalizedTimestampProviderInvalidLowerLimit"));
	}
    }


    // from NdDesignProvider

    public String getDisplayName(NdProviderContext context) throws NdTemplateException
    {	
	return NdStrings.getText("LocalizedTimestampProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException
    {
	return NdStrings.getText("LocalizedTimestampProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException
    {	
	return "LocalizedTimestampProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
    {
	// Only the first two range descriptors are returned, followed by the format argument.
	NdDesignProviderArg[] rangeArgs = getRangeArgumentDescriptors(9);

	NdDesignProviderSelectableArg formatArg = new NdDesignProviderSelectableArg(outputFormatArg);
	formatArg.setDisplayName(NdStrings.getText("LocalizedTimestampFormatArgDisplayName"));
	formatArg.setDescription(NdStrings.getText("LocalizedTimestampFormatArgDescription"));
	// These choices are in the same order as the display choices built below, and each label shows
	// a sample for its keyword.
	formatArg.setChoices(new String[]{shortFormat, mediumFormat, longFormat, fullFormat});
	formatArg.setDefaultValue(mediumFormat);

	// Each label formats the current time in one style using the default locale, not the display
	// locale.
	Date now = new Date();
	String shortValue = NdStrings.formatWithOne("LocalizedTimestampProviderDisplayFormatShort",
						    DateFormat.getDateTimeInstance(DateFormat.SHORT,
										   DateFormat.SHORT,
										   Locale.getDefault()).format(now));
	String mediumValue = NdStrings.formatWithOne("LocalizedTimestampProviderDisplayFormatMedium",
						     DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
										    DateFormat.MEDIUM,
										    Locale.getDefault()).format(now));
	String longValue = NdStrings.formatWithOne("LocalizedTimestampProviderDisplayFormatLong",
						   DateFormat.getDateTimeInstance(DateFormat.LONG,
										  DateFormat.LONG,
										  Locale.getDefault()).format(now));
	String fullValue = NdStrings.formatWithOne("LocalizedTimestampProviderDisplayFormatFull",
						   DateFormat.getDateTimeInstance(DateFormat.FULL,
										  DateFormat.FULL,
										  Locale.getDefault()).format(now));
	formatArg.setDisplayChoices(new String[]{shortValue, mediumValue, longValue, fullValue});

	return new NdDesignProviderArg[]{rangeArgs[0], rangeArgs[1], formatArg};
   }

}
