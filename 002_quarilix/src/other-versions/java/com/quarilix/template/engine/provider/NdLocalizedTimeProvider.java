package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTime;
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

/** Localized Time Provider. Displays times in the display locale using the
 * default TimeZone of the Java runtime, and stores them as "HH:mm:ss z"
 * in the GMT time zone. The Java object type is NdTime.

 <p>Arguments: <tt>lower-bound</tt>, <tt>upper-bound</tt> and
 <tt>output-format</tt>. The output format may be "short", "medium",
 "long" or "full", and defaults to "medium" when not specified.</p>
 */

public class NdLocalizedTimeProvider
    extends NdRangeProvider implements NdProvidesDefaultValue, NdDesignProvider,
	NdArgumentValidator, NdProviderArgInfo
{
    private static final String OUTPUT_FORMAT_ARG = "output-format";

    // Legal format values.
    private static final String SHORT_FORMAT = "short";
    private static final String MEDIUM_FORMAT = "medium";
    private static final String LONG_FORMAT = "long";
    private static final String FULL_FORMAT = "full";


    /** Calendar for use in all the following work. */
    private static Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), NdProviderContext.getPersistentLocale());

    /** NdCalendar for converting times to Java time objects. */
    private static NdCalendar ndCalendar = new NdCalendar(TimeZone.getDefault(), NdProviderContext.getPersistentLocale());

    /** Date-time format for parsing persistent values with a time zone (GMT). */
    private static SimpleDateFormat gmtDateTimeFormat;

    /** Time format for formatting persistent values (GMT). */
    private static SimpleDateFormat gmtTimeFormat;

    /** Date-time format for parsing persistent values without a time zone. */
    private static SimpleDateFormat localeDateTimeFormat;

    /** Locale for which the locale time formats were last initialized. */
    private static Locale lastDisplayLocale;

    /** Time-only formats for parsing times in various formats. */
    private static DateFormat shortTimeFormat, mediumTimeFormat, longTimeFormat, fullTimeFormat;

    /** Various formats for seconds-minutes values, for matching
     * user-entered values.
     */
    private static DateFormat secondsFormat, secondsZoneFormat, minutesFormat, minutesZoneFormat;

    /** Argument descriptors, keyed by argument name.
     * @see NdProviderArgDescriptor
     */
    private static Hashtable argDescriptors;

    // Initialize static members.
    static {

	// The default time zone is read once at class load for the formats built in this block.
	TimeZone zone = TimeZone.getDefault();

	// US-locale, non-lenient formats in the default time zone.
	//
	secondsFormat = new SimpleDateFormat("M/d/yyyy H:mm:ss", Locale.US);
	// Non-lenient so that out-of-range fields fail rather than roll over.
	secondsFormat.setTimeZone(zone);
	secondsFormat.setLenient(false);

	secondsZoneFormat = new SimpleDateFormat("M/d/yyyy H:mm:ss z", Locale.US);
	secondsZoneFormat.setTimeZone(zone);
	secondsZoneFormat.setLenient(false);

	minutesFormat = new SimpleDateFormat("M/d/yyyy H:mm", Locale.US);
	minutesFormat.setTimeZone(zone);
	minutesFormat.setLenient(false);

	minutesZoneFormat = new SimpleDateFormat("M/d/yyyy H:mm z", Locale.US);
	minutesZoneFormat.setTimeZone(zone);
	minutesZoneFormat.setLenient(false);

	// Hour/Min/Sec in GMT time zone: internal time-only formats.
	//
	TimeZone timeZone = TimeZone.getTimeZone("GMT");
	Locale locale = NdProviderContext.getPersistentLocale();

	// Parses persistent values, which carry a zone. Unzoned output is in GMT.
	gmtDateTimeFormat = new SimpleDateFormat("M/d/yyyy HH:mm:ss z", locale);
	gmtDateTimeFormat.setTimeZone(timeZone);

	gmtTimeFormat = new SimpleDateFormat("HH:mm:ss z", locale);
	gmtTimeFormat.setTimeZone(timeZone);

	// Hour/Min/Sec in the persistent locale and default time zone,
	// with no time zone in the pattern.
	//
	localeDateTimeFormat = new SimpleDateFormat("M/d/yyyy H:mm:ss", locale);
	// Values without a zone are read in the default time zone.
	localeDateTimeFormat.setTimeZone(TimeZone.getDefault());

	// Build argument descriptor information for this Provider.
	//

	argDescriptors = new Hashtable(11, 1.0f);

	// Add descriptions for the entity-specific arguments
	// for this Provider.
	//
	argDescriptors.put(
	    OUTPUT_FORMAT_ARG,
	    new NdProviderArgDescriptor(
		NdProviderArgDescriptor.SINGLE_VALUE,
		false));

	// Add comparison and bounding arguments common to all
	// Range Providers.
	//
	NdRangeProvider.addArgDescriptors(argDescriptors);
    }

    /** Retrieves the argument descriptors for the
     * supplied argument name.
     * @param argName The name of the argument.
     * @return An instance of {@link NdProviderArgDescriptor}
     * @throws NdTemplateException If the argument name is unknown.
     */
    public NdProviderArgDescriptor getDescriptor(String argName)
	throws NdTemplateException
    {
	NdProviderArgDescriptor result =
	    (NdProviderArgDescriptor) argDescriptors.get(argName);

	// Any name not registered in the static block is rejected.
	if (result == null)
	{
	    throw new NdTemplateException(
		NdStrings.formatWithTwo(
		    "InvalidArgumentName",
		    argName,
		    this.getClass().getName()));
	}

	return result;
    }

    public String getProviderType(NdProviderContext providerContext)
    {
	return "Localized time provider";
    }

    /** Resets fields in this instance of the Provider. */
    public void reset(NdProviderContext pc)
	throws NdTemplateException
    {
	super.reset(pc);
	// Restores the documented default of "medium" before setArgs may override it.
	timeStyle = DateFormat.MEDIUM;
    }

    /** Sets the values of the arguments.
     * @param pc The ProviderContext object. Used for error notification.
     * @param args The array of staticly-specified arguments for this Provider.
     * @throws NdTemplateException Upon an invalid output format value.
     */
    public void setArgs(NdProviderContext pc, NdProviderStaticArg args[])
	throws NdTemplateException
    {
	// Set common, range-specific arguments.
	//
	super.setArgs(pc, args);

	int i;

	for (i = 0; i < args.length; i++)
	{
	    String arg = args[i].getName();

	    if (arg.equals(OUTPUT_FORMAT_ARG))
	    {
		String format = args[i].getValue();

		// A null value keeps the current style. Names match in any case, and any other text is
		// rejected.
		if (format != null)
		{
		    if (format.equalsIgnoreCase(SHORT_FORMAT))
		    {
			timeStyle = DateFormat.SHORT;
		    }
		    else if (format.equalsIgnoreCase(MEDIUM_FORMAT))
		    {
			timeStyle = DateFormat.MEDIUM;
		    }
		    else if (format.equalsIgnoreCase( LONG_FORMAT))
		    {
			timeStyle = DateFormat.LONG;
		    }
		    else if (format.equalsIgnoreCase( FULL_FORMAT))
		    {
			timeStyle = DateFormat.FULL;
		    }
		    else
		    {
			throw new NdTemplateException(
			    NdStrings.formatWithOne(
				"InvalidLocalizedTimeFormatType",
				arg));
		    }
		}
	    }
	}
    }

    // Handles the time-format argument information.
    private int timeStyle;

    /** Parses a bound argument value as a time today.
     * @param bound Name of the bound argument.
     * @param boundValue Value of the bound argument.
     * @return The parsed time.
     * @throws NdTemplateException If the value is not a recognized time.
     */
    private Date parseBound(String bound, String boundValue)
	throws NdTemplateException
    {
	Date result = parseAnyTime(boundValue.trim());

	if (result == null)
	{
	    throw new NdTemplateException(
		NdStrings.formatWithTwo(
		    "InvalidLocalizedTimeConstraint",
		    bound,
		    boundValue));
	}

	return result;
    }

    /** Determines whether a time is within bounds allowed by the lower
     * and upper limits argument values.
     * @param time Time to be tested.
     * @return true if it is in bounds, false if not.
     */
    private boolean isWithinBounds(Date time, NdProviderContext pc)
	throws NdTemplateException
    {
	boolean result = true;

	// If upperBound != null, then time must not be after it.
	// If lowerBound != null, then time must not be before it.

	// Lower, upper bounds.
	//
	Date lower = null, upper = null;

	// Lower bound.
	//
	String boundStr = getLowerBound(pc);

	if (boundStr != null)
	{
	    lower = parseBound("lower-bound", boundStr);
	}

	// Upper bound.
	//
	boundStr = getUpperBound(pc);

	if (boundStr != null)
	{
	    upper = parseBound("upper-bound", boundStr);
	}

	// If upper bound is missing, then use midnight at the end of today.
	// If lower bound is missing, then use 12:00:00 AM today.
	//
	if (upper == null && lower != null)
	{
	    // With only a lower bound, the upper bound is 12:00:00 AM today plus 24 hours, i.e.
	    // midnight ending today. With only an upper bound, the lower bound is the start of today.
	    // With neither, the result stays true.
	    Date timeLimit = parseAnyTime("12:00:00 AM");

	    calendar.setTime(timeLimit);
	    calendar.add(Calendar.HOUR, 24);
	    upper = calendar.getTime();
	}
	else if (lower == null && upper != null)
	{
	    lower = parseAnyTime("12:00:00 AM");
	}

	// A range may wrap past midnight. With lower 22:00 and upper 02:00, upper becomes 02:00
	// tomorrow, so the range is 22:00 today through 02:00 tomorrow, both ends inclusive.
	if (lower != null && upper != null)
	{
	    if (upper.before(lower))
	    {
		// The range wraps past midnight, so move the upper
		// bound to the next day.
		calendar.setTime(upper);
		calendar.add(Calendar.HOUR, 24);
		upper = calendar.getTime();
	    }

	    // See if the time is within the lower and upper bounds.
	    //
	    result = ! time.before(lower) && ! time.after(upper);

	    // With the wrapped range above, 01:00 today fails the first test. Shifted to 01:00
	    // tomorrow it passes.
	    if ( ! result)
	    {
		// Try again with the same time of day on the next day.

		calendar.setTime(time);
		calendar.add(Calendar.HOUR, 24);
		Date secondTry = calendar.getTime();

		result = ! secondTry.before(lower) && ! secondTry.after(upper);
	    }
	}

	return result;
    }

    /** Parse a time-only String (e.g., "14:33:21") as if it represented
     * a time today.
     */
    private Date parseTimeToday(String time, DateFormat timeFormat)
	throws ParseException
    {
	// toLenientDateTimeFormat yields null for a locale whose time format is not a
	// SimpleDateFormat. Failing at offset 0 lets parseAnyTime fall through to the next format.
	if (timeFormat == null)
	{
	    throw new ParseException(time, 0);
	}

	// All formats tried by parseAnyTime begin with "M/d/yyyy ", so today's date is prepended to
	// the bare time before parsing. Calendar.MONTH is zero-based, so March gives 2 and the +1
	// makes it 3.
	StringBuffer dateTime = new StringBuffer();

	// This resets the shared static calendar. Callers must finish any parse (directly, or through
	// parseAnyTime or parseBound) before their own calendar.setTime, never between setTime and
	// getTime.
	calendar.setTime(new Date());

	dateTime.append(calendar.get(Calendar.MONTH)+1);
	dateTime.append('/');
	dateTime.append(calendar.get(Calendar.DATE));
	dateTime.append('/');
	dateTime.append(calendar.get(Calendar.YEAR));
	dateTime.append(' ');
	dateTime.append(time);

	return timeFormat.parse(dateTime.toString());
    }

    /** Reformats a today-dated time using two time formats. */
    private String reformatTime(String tm,
	DateFormat parser, DateFormat formatter)
	throws ParseException
    {
	return formatter.format(parseTimeToday(tm, parser));
    }

    /** Reformats a String, if possible, into display locale format.
     * @throws NdTemplateException Upon inability to format the display value.
     */
    private String formatDisplayTime(String tm)
	throws NdTemplateException
    {
	// Built per call so the current output-format style and display locale apply. Output is in the
	// default time zone.
	DateFormat format = DateFormat.getTimeInstance(
	    timeStyle, NdProviderContext.getDisplayLocale());
	format.setTimeZone(TimeZone.getDefault());

	try
	{
	    try
	    {
		// A persistent value carries a zone and is read as GMT first. A value without a zone is
		// then read in the default time zone. If both fail, tm still holds the input for the error
		// message.
		tm = reformatTime(tm, gmtDateTimeFormat, format);
	    }
	    catch (ParseException ignore)
	    {
		tm = reformatTime(tm, localeDateTimeFormat, format);
	    }
	}
	catch (ParseException e)
	{
	    throw new NdTemplateException(
		NdStrings.formatWithTwo(
		    "InvalidLocalizedTimeInLocale", tm, NdProviderContext.getDisplayLocale()));
	}

	return tm;
    }

    /** Returns the time as a String in a Locale-specific format. */
    private String convertTimeToContentLocale(String tm, Locale contentLocale)
	throws NdTemplateException
    {
	try
	{
	    // Compared by identity: only the exact Locale object from getPersistentLocale keeps the
	    // value unchanged. Any other locale gets "HH:mm:ss z" in the default time zone.
	    if (contentLocale != NdProviderContext.getPersistentLocale())
	    {
		// Values for the persistent locale are left unchanged;
		// any other locale gets the time reformatted.
		//
		DateFormat format = new SimpleDateFormat(
		    "HH:mm:ss z", contentLocale);
		format.setTimeZone(TimeZone.getDefault());

		try
		{
		    tm = reformatTime(tm, gmtDateTimeFormat, format);
		}
		catch (ParseException ignore)
		{
		    tm = reformatTime(tm, localeDateTimeFormat, format);
		}
	    }
	}
	catch (ParseException e)
	{
	    throw new NdTemplateException(
		NdStrings.formatWithTwo(
		    "InvalidLocalizedTimeInLocale", tm, contentLocale));
	}

	return tm;
    }

    /** Converts a String value to a content value in the content locale,
     * after checking it against the range constraints.
     * @return The content value.
     */
    public String convertToContentValue(
	NdProviderContext pc, String displayValue)
	throws NdTemplateException
    {
	if ( ! validateInstantiationValue(pc, displayValue))
	{
	    valueFailsRangeConstraint("Localized Time", displayValue);
	}

	return convertTimeToContentLocale(displayValue, 
	    NdProviderContext.getContentLocale());
    }

    /** 
     * Converts a String persistent value into a value
     * appropriate for display in a field, in the display locale.
     * @return The display value of the field.
     */
    public Object convertToDisplayValue(
	NdProviderContext pc, String persistentValue)
	throws NdTemplateException
    {
	return formatDisplayTime(persistentValue);
    }

    /** 
     * Converts a String display (input) value to a persistent value.
     * @return The persistent value.
     */
    public String convertFromDisplayValue(
	NdProviderContext pc, Object displayValue)
	throws NdTemplateException
    {
	String result;
	if (displayValue == null)
	{
	    throw new NdValueConversionException(
		NdStrings.formatWithOne("InvalidLocalizedTimeValue", NdStrings.getText("Null")));
	}

	try
	{
	    Locale displayLoc = NdProviderContext.getDisplayLocale();

	    // Locales are compared by identity, so a distinct but equal Locale object also rebuilds
	    // the formats.
	    if (displayLoc != lastDisplayLocale)
	    {
		// Display locale has changed. Create new formatters
		// and parsers for use with the new locale.
		//
		initTimeFormats(displayLoc);

		lastDisplayLocale = displayLoc;
	    }

	    String daValue = (String) displayValue;
	    Date date = parseAnyTime(daValue);

	    if (date == null)
	    {
		throw new NdValueConversionException(
		    NdStrings.formatWithOne(
			"InvalidLocalizedTimeValue", displayValue));
	    }

	    // Persistent form is always GMT. 14:33:21 entered in a zone at GMT+2 is stored as
	    // "12:33:21 GMT".
	    result = gmtTimeFormat.format(date);
	}
	catch (ClassCastException e)
	{
	    // Raised when the display value is not a String.
	    throw new NdValueConversionException(
		NdStrings.formatWithOne(
		    "InvalidLocalizedTimeValue",
		    (displayValue != null)
			? displayValue.toString()
			: NdStrings.getText("Null")));
	}
	return result;
    }

    /** Parse a time in any common/known format. */
    private Date parseAnyTime(String tm)
    {
	Date result;

	tm = tm.trim();

	// Initialize the locale time formats on first use.
	if (lastDisplayLocale == null)
	{
	    // Before any display locale has been seen, the locale formats are built for the JVM
	    // default locale.
	    initTimeFormats(Locale.getDefault());
	    lastDisplayLocale = Locale.getDefault();
	}

	// Formats are tried from most to least detailed in the locale (full, long, medium, short),
	// then the four US formats. The first success wins, and null means none matched.
	try	// Full.
	{
	    result = parseTimeToday(tm, fullTimeFormat);
	}
	catch (ParseException e1)
	{
	    try	// Long.
	    {
		result = parseTimeToday(tm, longTimeFormat);
	    }
	    catch (ParseException e2)
	    {
		try	// Medium.
		{
		    result = parseTimeToday(tm, mediumTimeFormat);
		}
		catch (ParseException e3)
		{
		    try	// Short.
		    {
			result = parseTimeToday(tm, shortTimeFormat);
		    }
		    catch (ParseException e4)
		    {
			try		// M/d/yyyy H:mm:ss z
			{
			    result = parseTimeToday(tm, secondsZoneFormat);
			}
			catch (ParseException e5)
			{
			    try		// M/d/yyyy H:mm:ss
			    {
				result = parseTimeToday(tm, secondsFormat);
			    }
			    catch (ParseException e6)
			    {
				try	// M/d/yyyy H:mm z
				{
				    result = parseTimeToday(tm, minutesZoneFormat);
				}
				catch (ParseException e7)
				{
				    try	// M/d/yyyy H:mm
				    {
					result = parseTimeToday(tm, minutesFormat);
				    }
				    catch (ParseException e8)	// Time is invalid.
				    {
					result = null;
				    }
				}
			    }
			}
		    }
		}
	    }
	}

	return result;
    }

    /** Initializes time formatters and parsers used with a given locale. */
    private static void initTimeFormats(Locale addressLoc)
    {
	TimeZone zone = TimeZone.getDefault();

	// Short.
	shortTimeFormat = toLenientDateTimeFormat(DateFormat.getTimeInstance(DateFormat.SHORT, addressLoc), addressLoc, zone);
	// Non-lenient, so out-of-range fields fail the parse and the chain in parseAnyTime moves on
	// instead of rolling the value over.
	shortTimeFormat.setLenient(false);

	// Medium.
	mediumTimeFormat = toLenientDateTimeFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM, addressLoc), addressLoc, zone);
	mediumTimeFormat.setLenient(false);

	// Long.
	longTimeFormat = toLenientDateTimeFormat(DateFormat.getTimeInstance(DateFormat.LONG, addressLoc), addressLoc, zone);
	longTimeFormat.setLenient(false);

	// Full.
	fullTimeFormat = toLenientDateTimeFormat(DateFormat.getTimeInstance(DateFormat.FULL, addressLoc), addressLoc, zone);
	fullTimeFormat.setLenient(false);
    }


    /** Converts a given DateFormat, for a time-only format, to a DateFormat
     * for a full date/time format.
     * @param format The time-only DateFormat.
     * @return The date-prefixed format, or null if format is not a SimpleDateFormat.
     */
    private static SimpleDateFormat toLenientDateTimeFormat(DateFormat format, Locale addressLoc, TimeZone zone)
    {
	SimpleDateFormat result = null;

	if (format instanceof SimpleDateFormat)
	{
	    // A time pattern such as "h:mm:ss a" becomes "M/d/yyyy h:mm:ss a", matching the strings
	    // built by parseTimeToday.
	    String dateTimePatt =	// Prefix a date pattern to the time pattern.
		new StringBuffer("M/d/yyyy ")
		    .append(((SimpleDateFormat) format).toPattern()).toString();

	    result = new SimpleDateFormat(dateTimePatt, addressLoc);
	    result.setTimeZone(zone);
	}

	return result;
    }

    /** Converts a persistent value into a Java time object.
     * @param pc The provider context.
     * @param val The persistent value of the field in its raw form.
     * @return The Java time object for the value.
     */
    public Object convertToJavaObject(NdProviderContext pc, String val)
	throws NdTemplateException
    {
	Object result;

	try
	{
	    // Surrounding whitespace is removed before conversion.
	    result = ndCalendar.time(val.trim());
	}
	catch (ParseException e)
	{
	    throw new NdTemplateException(
		NdStrings.formatWithOne("InvalidLocalizedTimeValue", val));
	}

	return result;
    }

    /** Converts a Java object to a persistent value. */
    public String convertFromJavaObject(NdProviderContext pc, Object javaObject)
	throws NdTemplateException
    {
	String result;

	try
	{
	    Date date = ((NdTime) javaObject).getJavaDate();

	    // Persistent form: seconds and GMT time zone.
	    //
	    result = gmtTimeFormat.format(date);
	}
	catch (Exception e)
	{
	    // Any failure, including a null or non-NdTime object, is reported as an invalid value.
	    throw new NdTemplateException(
		NdStrings.formatWithOne(
		    "InvalidLocalizedTimeValue",
		    (javaObject != null)
			? javaObject.toString()
			: NdStrings.getText("Null")));
	}

	return result;
    }

    /** Indicates the class of the field time.
     * @param pc The provider context.
     * @return The com.quarilix.objects.java.NdTime class
     */
    public Class getValueClass(NdProviderContext pc)
    {
	return NdTime.class;
    }

    public boolean validateInstantiationValue(NdProviderContext pc, String value)
	throws NdTemplateException
    {
	boolean result = true;

	try
	{
	    // Only text in the persistent "HH:mm:ss z" form parses here. Anything else makes the value
	    // invalid rather than throwing.
	    Date time = parseTimeToday(value, gmtDateTimeFormat);

	    // See whether the value is within the bounds set by the developer.
	    if ( ! isWithinBounds(time, pc))
	    {
		result = false;
	    }
	}
	catch (ParseException e)	// Value is syntactically invalid.
	{
	    result = false;
	}

	return result;
    }

    /** Provides a default value containing a time value.
     * @return String containing "HH:mm:ss z", where "HH:mm:ss" is the time
     * in GMT time zone and "z" is the abbreviated name of the timezone.
     */
    public String provideDefaultValue(NdProviderContext pc)
	throws NdTemplateException
    {
	String boundStr;
	Date result;

	// A lower bound is preferred over an upper bound as the default. With neither, the current
	// time is used.
	if ((boundStr = getLowerBound(pc)) != null)
	{
	    result = parseBound("lower-bound", boundStr);
	}
	else if ((boundStr = getUpperBound(pc)) != null)
	{
	    result = parseBound("upper-bound", boundStr);
	}
	else
	{
	    result = new Date();
	}

	// Persistent form: seconds and GMT time zone.
	//
	return gmtTimeFormat.format(result);
    }

    /** Provides a set of <tt>count</tt> unique default values, all in range.
     * @param count The maximum number of unique values to be provided.
     * @return The unique default values.
     */
    public String [] provideUniqueDefaultValues(NdProviderContext pc, int count)
	throws NdTemplateException
    {
	Vector v = new Vector();
	String lowerStr = getLowerBound(pc);
	String upperStr = getUpperBound(pc);
	String [] result;

	// Lower, upper and time limits.
	//
	Date time = null, mostRecent = null, leastRecent = null;

	// True if we increment up from "leastRecent",
	// FALSE if we increment down from "mostRecent".
	//
	boolean upward = true;
	int step = 1;	// Incrementor.

	if (lowerStr != null && upperStr != null)
	{
	    // Step upward from the lower bound, stopping at the upper bound.
	    leastRecent = parseBound("lower-bound", lowerStr);
	    mostRecent = parseBound("upper-bound", upperStr);

	    // Bounds are parsed before this point because parsing resets the shared calendar. Example:
	    // lower 09:00:00, upper 09:00:02, count 5. lower + 5 s is 09:00:05, past upper, so the
	    // loop stops at 09:00:02 and yields three values.
	    calendar.setTime(leastRecent);
	    calendar.add(Calendar.SECOND, count);
	    time = calendar.getTime();

	    // If leastRecent + count seconds is beyond the upper bound.
	    if (time.getTime() > mostRecent.getTime())
	    {
		time = mostRecent;
	    }
	}
	else if (lowerStr != null)
	{
	    leastRecent = parseBound("lower-bound", lowerStr);
	}
	else if (upperStr != null)
	{
	    mostRecent = parseBound("upper-bound", upperStr);
	    // With only an upper bound, values count down from it one second at a time.
	    upward = false;
	    step = -1;
	}
	else
	{
	    // There are no bounds; start at the current time.
	    leastRecent = new Date();
	}

	// At this point, time is non-null only if
	// both the lower and upper limits are set.

	calendar.setTime((upward) ? leastRecent : mostRecent);

	// Values go one second apart, matching the seconds resolution of the persistent form. The stop
	// time is only checked when both bounds are set. Otherwise exactly count values are produced,
	// and zero or a negative count gives an empty array.
	for (int i = 0;
	    i < count
	    && (time == null ||
		(upward && time.getTime() >= calendar.getTime().getTime())
		|| ( ! upward && time.getTime() <= calendar.getTime().getTime()));
	    i++)
	{
	    v.addElement(gmtTimeFormat.format(calendar.getTime()));
	    calendar.add(Calendar.SECOND, step);
	}

	// Allocate the proper size buffer.
	//
	result = new String[v.size()];
	v.copyInto(result);

	return result;
    }

    // Interface NdArgumentValidator

    /** Validate a single pre-login argument's value.
     * @param argName Argument name.
     * @param argValue Value that argName is being set to.
     * @throws NdArgumentValidationException if the value fails validation.
     */
    public void validateArgument(String argName, String argValue)
	throws NdArgumentValidationException
    {
	if (argName.equals("lower-bound")
	    || argName.equals("upper-bound"))
	{
	    try
	    {
		parseBound(argName, argValue);
	    }
	    catch (NdTemplateException e)
	    {
		throw new NdArgumentValidationException(
		    argName, argValue, ((NdWrappedException) e).getMessage());
	    }
	}
	else if (argName.equals(OUTPUT_FORMAT_ARG))
	{
	    // Only the four lowercase names pass here.
	    if (argValue.equals(SHORT_FORMAT)
		|| argValue.equals(MEDIUM_FORMAT)
		|| argValue.equals(LONG_FORMAT)
		|| argValue.equals(FULL_FORMAT))
	    {
		return;
	    }
	    else
	    {
		throw new NdArgumentValidationException(
		    argName,
		    argValue,
		    NdStrings.formatWithTwo(
			"LocalizedTimeProviderArgIsInvalid",
			argName,
			argValue));
	    }
	}

	// Any other argument name is accepted without checks.
	return;
    }

    /** Validate the set of pre-login arguments' values.
     * @param argNames Argument names.
     * @param argValues Values that the arguments are being set to.
     * @throws NdArgumentValidationException if the values fail validation.
     */
    public void validateAllArguments(String argNames[], String argValues[])
	throws NdArgumentValidationException
    {
	int lowerBoundIndex = -1;
	int upperBoundIndex = -1;

	// Test single-argument constraints, and look for bounds values.
	//
	int i;
	Date lower = null, upper = null;

	for (i = 0; i < argNames.length; i++)
	{
	    validateArgument(argNames[i], argValues[i]);

	    // If a bound name appears more than once, the last occurrence is used.
	    if (argNames[i].equals("lower-bound"))
	    {
		lowerBoundIndex = i;
		lower = parseAnyTime(argValues[i]);
	    }
	    else if (argNames[i].equals("upper-bound"))
	    {
		upperBoundIndex = i;
		upper = parseAnyTime(argValues[i]);
	    }
	}

	// validateArgument has already parsed both bounds, so they are non-null here. Equal bounds
	// pass; only a lower bound later than the upper one is rejected.
	if (lowerBoundIndex != -1 && upperBoundIndex != -1)
	{
	    // Both bounds are specified.
	    if (lower.getTime() > upper.getTime())
	    {
		throw new NdArgumentValidationException(
		    new String[]
		    {
			argNames[lowerBoundIndex],
			argNames[upperBoundIndex]
		    },
		    new String[]
		    {
			argValues[lowerBoundIndex],
			argValues[upperBoundIndex]
		    },
		    NdStrings.getText("LocalizedTimeProviderInvalidLowerLimit"));
	    }
	}
    }

    /**
     * Returns the display name of the Provider.
     */
    public String getDisplayName(NdProviderContext pc) throws NdTemplateException
    {
	return NdStrings.getText("LocalizedTimeProviderDisplayName");
    }

    /**
     * Returns the description of the Provider.
     */
    public String getDescription(NdProviderContext pc) throws NdTemplateException
    {
	return NdStrings.getText("LocalizedTimeProviderDescription");
    }

    /**
     * Returns the display key of the Provider.
     */
    public String getDisplayKey(NdProviderContext pc) throws NdTemplateException
    {
	return "LocalizedTimeProvider";
    }

    /**
     * Returns the array of descriptors for all the arguments
     */
    public NdDesignProviderArg [] getArgumentDescriptors(NdProviderContext pc)
	throws NdTemplateException
    {
	// The normalRangeRep has the normal range type arguments to which
	// we will add provider-specific arguments.
	//
	NdDesignProviderArg [] normalRangeRep =
	    getRangeArgumentDescriptors(7);

	// Adds provider-specific argument to the end.
	//
	NdDesignProviderSelectableArg formatArg =
	    new NdDesignProviderSelectableArg(OUTPUT_FORMAT_ARG);

	formatArg.setDisplayName(
	    NdStrings.getText("LocalizedTimeFormatArgDisplayName"));

	formatArg.setDescription(
	    NdStrings.getText("LocalizedTimeFormatArgDescription"));

	formatArg.setChoices(
	    new String[]
	    {SHORT_FORMAT, MEDIUM_FORMAT, LONG_FORMAT, FULL_FORMAT});

	formatArg.setDefaultValue(MEDIUM_FORMAT);

	// Display choices should vary by formatter and locale.
	Date curTm = new Date();
	DateFormat medFormat = DateFormat.getTimeInstance(
	    DateFormat.MEDIUM, Locale.getDefault());

	// Each choice shows the current time in that style, in the default locale, so designers see a
	// sample.
	String shortFmt = NdStrings.formatWithOne(
	    "LocalizedTimeProviderDisplayFormatShort",
	    DateFormat.getTimeInstance(
		DateFormat.SHORT,
		Locale.getDefault()).format(curTm));

	String medFmt = NdStrings.formatWithOne(
	    "LocalizedTimeProviderDisplayFormatMedium",
	    DateFormat.getTimeInstance(
		DateFormat.MEDIUM,
		Locale.getDefault()).format(curTm));

	String longFmt = NdStrings.formatWithOne(
	    "LocalizedTimeProviderDisplayFormatLong",
	    DateFormat.getTimeInstance(
		DateFormat.LONG,
		Locale.getDefault()).format(curTm));

	String fullFmt = NdStrings.formatWithOne(
	    "LocalizedTimeProviderDisplayFormatFull",
	    DateFormat.getTimeInstance(
		DateFormat.FULL,
		Locale.getDefault()).format(curTm));

	formatArg.setDisplayChoices(
	    new String[] {shortFmt, medFmt, longFmt, fullFmt});

	// Only the first two range descriptors are kept, followed by the output-format choice.
	return new NdDesignProviderArg[]
	{
	    normalRangeRep[0],
	    normalRangeRep[1],
	    formatArg
	};
    }
}
