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

/**
 * Provides variations of times
**/
public class NdTimeProvider extends NdRangeProvider implements NdProvidesDefaultValue,
		NdDesignProvider, NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo {

	private final static String outputFormatArgName = "output-format";
	private final static String shortFormatName = "short";
	private final static String mediumFormatName = "medium";

	/**
	 * Used to step through the generated default times
	**/
	static private Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
			NdProviderContext.getPersistentLocale());

	/**
	 * Used to convert Java times to objects (and vice-versa) within templates
	**/
	private static NdCalendar ndCalendar = new NdCalendar(TimeZone.getDefault(),
			NdProviderContext.getPersistentLocale());

	/**
	 * Used to parse and output time strings in the template source
	**/
	private static SimpleDateFormat contentTimeFormat;
	private static SimpleDateFormat outputTimeFormat;

	private static SimpleDateFormat spareFormat;

	/**
	 * Used to hold the last selected locale, to determine if need to reformat patterns
	**/
	private static Locale lastDisplayLocale;

	/**
	 * Used to parse the date strings in the data file
	**/
	private static DateFormat shortTimeFormat;
	private static DateFormat mediumTimeFormat;
	private static DateFormat longTimeFormat;
	private static DateFormat fullTimeFormat;

	/**
	 * Strict formats to parse H:mm:ss and H:mm times
	**/
	private static DateFormat strictHmsFormat;
	private static DateFormat strictHmFormat;

	static {
		// Pre-initialize the strict formats

		TimeZone zone = TimeZone.getDefault();

		// Locale.US keeps these fallback patterns parsing ASCII digits whatever the display locale
		// is. Non-lenient parsing rejects out-of-range fields such as "25:00" instead of rolling
		// them into the next day.
		strictHmsFormat = new SimpleDateFormat("H:mm:ss", Locale.US);

		strictHmsFormat.setTimeZone(zone);
		strictHmsFormat.setLenient(false);

		strictHmFormat = new SimpleDateFormat("H:mm", Locale.US);

		strictHmFormat.setTimeZone(zone);
		strictHmFormat.setLenient(false);

		Locale locale = NdProviderContext.getPersistentLocale();

		// Both formats share the HH:mm:ss pattern, so content written by outputTimeFormat can be
		// read back by contentTimeFormat.
		contentTimeFormat = new SimpleDateFormat("HH:mm:ss", locale);
		outputTimeFormat = new SimpleDateFormat("HH:mm:ss", locale);
	}

	/**
	 * Argument descriptors
	**/
	private static Hashtable argDescriptors;

	/**
	 * The style of output format
	**/
	private int outputFormatStyle;

	/**
	 * Initialize
	**/
	static {
		argDescriptors = new Hashtable(11, 1.0f);

		// This key must stay equal to the name checked in setArgs, validateArgument and
		// getArgumentDescriptors.
		argDescriptors.put(outputFormatArgName, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));

		NdRangeProvider.addArgDescriptors(argDescriptors);
	}

	/**
	 * Get the descriptor for the given argument.
	 *
	 * @param name  Argument name.
	 *
	 * @return Argument descriptor
	**/
	public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get(name);

		// Only names registered in the static initializer are accepted, including those added by
		// NdRangeProvider.addArgDescriptors.
		if (descriptor == null) {
			throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", name,
					getClass().getName()));
		}

		return descriptor;
	}

	/**
	 * User displayable provider type name.
	 *
	 * @return The short identifying name.
	**/
	public String getProviderType(NdProviderContext context) {
		return "Time provider";
	}

	/**
	 * Reset for a new usage of this provider
	**/
	public void reset(NdProviderContext context) throws NdTemplateException {
		super.reset(context);
		// MEDIUM matches the default value offered for output-format in getArgumentDescriptors.
		outputFormatStyle = DateFormat.MEDIUM;
	}

	/**
	 * Set the arguments. The arguments must match the names specified using
	 * {@link NdProviderArgInfo}
	 *
	 * @param context  The current provider context.
	 * @param args     An array of arguments
	**/
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
		super.setArgs(context, args);

		int length = args.length;

		for (int i = 0; i < length; i++) {
			String name = args[i].getName();

			if (name.equals(outputFormatArgName)) {
				String value = args[i].getValue();

				// A null value leaves the current style unchanged, which is MEDIUM after reset.
				// Matching is case-insensitive, and any other text throws.
				if (value != null) {
					if (value.equalsIgnoreCase(shortFormatName)) {
						outputFormatStyle = DateFormat.SHORT;
					}
					else if (value.equalsIgnoreCase(mediumFormatName)) {
						outputFormatStyle = DateFormat.MEDIUM;
					}
					else {
						throw new NdTemplateException(NdStrings.formatWithOne("InvalidTimeFormatType", name));
					}
				}
			}
		}
	}

	/**
	 * Parse a date constraint
	**/
	private Date parseBound(String boundName, String bound)
			throws NdTemplateException {
		Date lowerBound = parseTime(bound.trim());

		if (lowerBound == null) {
			throw new NdTemplateException(NdStrings.formatWithTwo("InvalidTimeConstraint",
				boundName, bound));
		}

		return lowerBound;
	}

	/**
	 * Determine if the date is within the bounds set as arguments
	**/
	private boolean isWithinBounds(Date date, NdProviderContext context)
			throws NdTemplateException {
		// The bounds are parsed again on every call. Any unparsable bound throws here, even if the
		// date would have passed the other bound.
		String bound = getLowerBound(context);
		java.util.Date lowerBound = null;

		if (bound != null) {
			lowerBound = parseBound("lower-bound", bound);
		}

		bound = getUpperBound(context);
		java.util.Date upperBound = null;

		if (bound != null) {
			upperBound = parseBound("upper-bound", bound);
		}

		// Both bounds are inclusive. When the upper bound is earlier than the lower, the range
		// crosses midnight: with 22:00:00 to 02:00:00, 23:30 and 01:00 pass and 12:00 fails.
		if (lowerBound != null && upperBound != null) {
			if (upperBound.before(lowerBound)) {
				// The range wraps around midnight
				return ! date.before(lowerBound) || ! date.after(upperBound);
			}
			else {
				return ! date.before(lowerBound) && ! date.after(upperBound);
			}
		}

		if (lowerBound != null) {
			if (date.before(lowerBound)) {
				return false;
			}

			return true;
		}

		if (upperBound != null) {
			if (date.after(upperBound)) {
				return false;
			}

			return true;
		}

		return true;
	}

	/**
	 * Parse the string using the given format
	 *
	 * @param date    String containing date
	 * @param format  Format to parse with
	 *
	**/
	private Date parseWith(String date, DateFormat format) throws ParseException {
		// A null format counts as a parse failure. A locale format that could not be built in
		// initLocaleFormats is therefore skipped by parseTime's chain instead of stopping it.
		if (format == null) {
			throw new ParseException(date, 0);
		}

		return format.parse(date);
	}

	/**
	 * Reformat the give string from <code>inFormat</code> to <code>outFormat</code>
	 *
	 * @param date       String containing date
	 * @param inFormat   Format to parse the String with
	 * @param outFormat  Format to output the String with
	 *
	 * @result the reformatted date
	**/
	private String reformatWith(String date, DateFormat inFormat, DateFormat outFormat)
			throws ParseException {
		java.util.Date javaDate = parseWith(date, inFormat);

		return outFormat.format(javaDate);
	}

	/*
	 * Creates a SimpleDateFormat from the pattern of the given
	 * format, with zone info removed. This implementation
	 * removes the instances of the zone char 'z' from the pattern.
	 *
	 * @param format  The format whose pattern is used
	 * @param locale  The associated locale
	 *
	 * @return SimpleDateFormat instance without zone info
	 * @exception NdTemplateException InvalidDateFormat
	*/
	private static SimpleDateFormat stripZoneFromFormat(DateFormat format,
			java.util.Locale locale) throws NdTemplateException {
		try {
			StringBuffer fmt =
				new StringBuffer(((SimpleDateFormat)format).toPattern());
			boolean inQuote = false;

			// Removes every 'z' from the pattern, so "h:mm:ss a z" becomes "h:mm:ss a " with the
			// trailing space kept. The quote tracking below steps over a doubled quote ('') inside
			// quoted text so it is not read as the closing quote.
			for (int pos = 0; pos < fmt.length(); pos++) {
				switch (fmt.charAt(pos)) {
					case 'z':
						int len = fmt.length();
						char[] rchars = new char[len - pos - 1];

						if (pos + 1 < len) {
							fmt.getChars(pos + 1, len, rchars, 0);
						}
						fmt.setLength(pos);
						fmt.append(rchars);

						// Recheck this position, which now holds the following character
						--pos;

						break;

					case '\'':
						if (inQuote) {
							if (pos == fmt.length() - 1 || fmt.charAt(pos + 1) != '\'') {
								inQuote = false;
							}
							else {
								++pos;
							}
						}
						else {
							inQuote = true;
						}

						break;
				}
			}

			return new SimpleDateFormat(fmt.toString(), locale);
		}
		catch (java.lang.ClassCastException e) {
			// Raised when the locale's time format is not a SimpleDateFormat, since only that
			// class exposes a pattern to edit.
			throw new NdTemplateException(NdStrings.getText("InvalidDateFormat"));
		}
	}

	/**
	 * Returns a String that represents the time based on a
	 * contentTimeFormat (which is locale independent) as a
	 * display time based on the style of the current locale.
	 *
	 * @param time  A String representing the time
	 *
	 * @return The time appropriate for the display locale
	 * @exception NdTemplateException InvalidTimeInLocale
	**/
	private String toDisplayTime(String time)
			throws NdTemplateException {
		try {
			Locale locale = NdProviderContext.getDisplayLocale();
			DateFormat displayFormat =
				stripZoneFromFormat(DateFormat.getTimeInstance(outputFormatStyle, locale), locale);

			displayFormat.setTimeZone(TimeZone.getDefault());
			time = reformatWith(time, contentTimeFormat, displayFormat);

			return time;
		}
		catch (ParseException e) {
			throw new NdTemplateException(NdStrings.formatWithTwo("InvalidTimeInLocale",
																	 time,
																	 NdProviderContext.getDisplayLocale()));
		}
	}

	/**
	 * Returns a String that represents the time based on the
	 * contentTimeFormat as a 24-hour time formatted for
	 * <code>locale</code>. The time is returned unchanged when
	 * <code>locale</code> is the persistent locale.
	 *
	 * @param time A String representing the time based on the
	 *             contentTimeFormat
	 * @param locale A Locale indicating the Locale to use for
	 *               formatting <code>time</code>
	 *
	 * @return A String that represents the time for <code>locale</code>
	 * @exception NdTemplateException InvalidTimeInLocale
	**/
	private String toContentTime(String time, Locale locale)
			throws NdTemplateException {
		try {
			// The locale is compared by reference. Only a Locale other than the persistent
			// instance causes the time to be rewritten with that locale's HH:mm:ss format.
			if (locale != NdProviderContext.getPersistentLocale()) {
				DateFormat dateInFormat =
					new SimpleDateFormat("HH:mm:ss", locale);

				dateInFormat.setTimeZone(TimeZone.getDefault());
				time = reformatWith(time, contentTimeFormat, dateInFormat);
			}

			return time;
		}
		catch (ParseException e) {
			throw new NdTemplateException(NdStrings.formatWithTwo("InvalidTimeInLocale",
																	 time,
																	 locale));
		}
	}

	/**
	 * Convert from the logical instantiation value to the
	 * value expected to be placed in the template content.
	 * The method takes the logical instantiation value, and
	 * converts it such that it is written into the content in
	 * such a fashion that this same provider can extract that
	 * content later.
	 *
	 * @param timeValue A String which represents the value to convert.
	 * @param context The context to use for the operation
	 *
	 * @return String A value that has been converted to the type
	 *                appropriate for inclusion in the template
	 *                content
	 * @exception NdTemplateException Thrown by toContentTime
	**/
	public String convertToContentValue(NdProviderContext context, String timeValue)
			throws NdTemplateException {
		// Values that do not parse as HH:mm:ss, or that fall outside the bounds, are passed to
		// valueFailsRangeConstraint before any conversion.
		if (! validateInstantiationValue(context, timeValue)) {
			valueFailsRangeConstraint("Time", timeValue);
		}

		return toContentTime(timeValue, NdProviderContext.getContentLocale());
	}

	/**
	 * Convert from the template content value to the value to be
	 * seen at instantiation time.  This routine translates the
	 * content value into the instantiation value. The conversion
	 * occurs such that the instantiation value is similar to the
	 * content value, only it will display in a format that is
	 * more typical for a end user.
	 *
	 * @param context The context to use for the operation
	 * @param timeValue A String which represents the value to convert.
	 *
	 * @return String A value that has been converted to the type
	 *                appropriate a display value
	 * @exception NdTemplateException Thrown by toDisplayTime
	**/
	public Object convertToDisplayValue(NdProviderContext context, String timeValue)
			throws NdTemplateException {
		return toDisplayTime(timeValue);
	}

	/**
	 * Convert from the display value back to a value that
	 * is acceptable as true content value.
	 *
	 * @param context The context to use for the operation
	 * @param displayValue The value to convert
	 *
	 * @return String An value that can be directly combined with the
	 *                template content
	 * @exception NdTemplateException Thrown when the content
	 *                                cannot be validated
	**/
	public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
			throws NdTemplateException {
		String time = null;
		if (displayValue == null) {
			throw new NdValueConversionException(NdStrings.formatWithOne("InvalidTimeValue", NdStrings.getText("Null")));
		}

		try {
			time = (String)displayValue;
			java.util.Locale locale = NdProviderContext.getDisplayLocale();

			// The locale formats are rebuilt only when a different Locale instance is seen. The
			// comparison is by reference, not equals.
			if (locale != lastDisplayLocale) {
				initLocaleFormats(locale);
				lastDisplayLocale = locale;
			}
			java.util.Date date = parseTime(time);
			if (date == null) {
			    throw new NdValueConversionException(NdStrings.formatWithOne("InvalidTimeValue",
						displayValue));
			}

			// The result is written with outputTimeFormat, which has the same HH:mm:ss pattern
			// contentTimeFormat reads. validateInstantiationValue can therefore parse the value
			// again.
			return outputTimeFormat.format(date);
		}
		catch (java.lang.ClassCastException e) {
			throw new NdValueConversionException(NdStrings.formatWithOne("InvalidTimeValue",
					(displayValue != null) ? displayValue.toString() : NdStrings.getText("Null")));
		}
	}

	/**
	 * Parse and instantiation time according to any of the formats that
	 * the locale provides or, finally, the strict H:m:s format.
	 * This method is used by any routine where an instantiation Date needs
	 * to be parsed.
	 *
	 * @param timeString The time to parse.
	 *
	 * @return Date The parsed Date or null if not successful
	**/
	private Date parseTime(String timeString) {
		Date date = null;
		String dateStringTrimmed = timeString.trim();

    	// Builds the locale formats lazily with the default locale when no display locale has been
    	// seen yet. convertFromDisplayValue replaces them once a display locale is known.
    	if (lastDisplayLocale == null) {
			initLocaleFormats(Locale.getDefault());
			lastDisplayLocale = Locale.getDefault();
    	}

		// Tries the patterns from longest to shortest and returns the first success.
		// DateFormat.parse(String) accepts a leading match and ignores trailing text, so a shorter
		// pattern tried first could drop fields: strictHmFormat reads "13:45:30" as 13:45 and
		// drops the ":30".
		try {
			return parseWith(dateStringTrimmed, fullTimeFormat);
		}
		catch (ParseException e) {
			try {
				return parseWith(dateStringTrimmed, longTimeFormat);
			}
			catch (ParseException f) {
				try {
					return parseWith(dateStringTrimmed, mediumTimeFormat);
				}
				catch (ParseException g) {
					try {
						return parseWith(dateStringTrimmed, shortTimeFormat);
					}
					catch (ParseException h) {
						try {
							return parseWith(dateStringTrimmed, strictHmsFormat);
						}
						catch (ParseException i) {
							try {
								return parseWith(dateStringTrimmed, strictHmFormat);
							}
							catch (ParseException j) {
								// fall out and return null
							}
						}
					}
				}
			}
		}

		return date;
	}

	/**
	 * Initialize all the DateFormats we might need for parsing, given a locale.
	**/
	private static void initLocaleFormats(Locale locale) {
		TimeZone zone = TimeZone.getDefault();

		try {
			// Each style is built separately, so one that fails leaves only its own field null.
			// parseWith then treats that format as a failed parse. The zone is stripped so a typed
			// time needs no zone text, and the default zone is set to match the strict formats.
			shortTimeFormat =
				stripZoneFromFormat(DateFormat.getTimeInstance(DateFormat.SHORT, locale), locale);
			shortTimeFormat.setTimeZone(zone);
			shortTimeFormat.setLenient(false);
		}
		catch (NdTemplateException t) {
			shortTimeFormat = null;
		}

		try {
			mediumTimeFormat =
				stripZoneFromFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM, locale), locale);
			mediumTimeFormat.setTimeZone(zone);
			mediumTimeFormat.setLenient(false);
		}
		catch (NdTemplateException t) {
			mediumTimeFormat = null;
		}

		try {
			longTimeFormat =
				stripZoneFromFormat(DateFormat.getTimeInstance(DateFormat.LONG, locale), locale);
			longTimeFormat.setTimeZone(zone);
			longTimeFormat.setLenient(false);
		}
		catch (NdTemplateException t) {
			longTimeFormat = null;
		}

		try {
			fullTimeFormat =
				stripZoneFromFormat(DateFormat.getTimeInstance(DateFormat.FULL, locale), locale);
			fullTimeFormat.setTimeZone(zone);
			fullTimeFormat.setLenient(false);
		}
		catch (NdTemplateException t) {
			fullTimeFormat = null;
		}
	}

	/**
	 * Convert from an instantiation value to a Java object (NdTime)
	 *
	 * @param context The context to use for the operation
	 * @param value Time string to convert
	 *
	 * @return Object The Java object created from the value
	**/
	public Object convertToJavaObject(NdProviderContext context, String value) throws NdTemplateException {
		try {
			return ndCalendar.time(value.trim());
		}
		catch (ParseException t) {
			throw new NdTemplateException(NdStrings.formatWithOne("InvalidTimeValue", value));
		}
	}

	/**
	 * Convert from Java object (NdTime) to an instiantion value
	 *
	 * @param context The context to use for the operation
	 * @param object The Java object created from the value
	 *
	 * @return String Value to convert to content or mapping
	 *                provider. Throws if it gets sent the
	 *                wrong class of object
	**/
	public String convertFromJavaObject(NdProviderContext context, Object object) throws NdTemplateException {
		try {
			NdTime time = (NdTime)object;
			java.util.Date date = time.getJavaDate();
			return outputTimeFormat.format(date);
		}
		catch (Exception e) {
			throw new NdTemplateException(NdStrings.formatWithOne("InvalidTimeValue",
					(object != null) ? object.toString() : NdStrings.getText("Null")));
		}
	}

	/**
	 * Return the class of object that represents the value
	 * returned from any of the methods that deal with content.
	 * This corresponds to the 'return type' of this provider.
	 *
	 * @param context The context to use for the operation
	 *
	 * @return Class A Class instance representing the return type
	**/
	public Class getValueClass(NdProviderContext context) {
		return NdTime.class;
	}

	/**
	 * Checks to see that the string input is of the content time
	 * format and falls within the bounds.
	 *
	 * @param context The context to use for the operation
	 * @param timeString A String that contains the time to test
	 *
	 * @return True if the time parses and falls within the bounds (if there are any), false if not.
	**/
	public boolean validateInstantiationValue(NdProviderContext context, String timeString) throws NdTemplateException {
		try {
			Date time = parseWith(timeString, contentTimeFormat);
			return isWithinBounds(time, context);
		}
		catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Generates a value for a placeholder on the fly, in an
	 * on-demand fashion for doc previews, with no manual interaction.
	 *
	 * @param context The context to use for the operation
	 *
	 * @return A value for generated content.
	**/
	public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
		// The default is the lower bound if one is set, otherwise the upper bound, otherwise the
		// current time. Only the time of day is written.
		String bound = getLowerBound(context);
		java.util.Date lowerBound = null;

		if (bound != null) {
			lowerBound = parseBound("lower-bound", bound);
		}
		else {
			bound = getUpperBound(context);
			java.util.Date upperBound = null;

			if (bound != null) {
				upperBound = parseBound("upper-bound", bound);
			}

			if (upperBound != null) {
				lowerBound = upperBound;
			}
			else {
				lowerBound = new java.util.Date();
			}
		}

		// Serialize.
		return outputTimeFormat.format(lowerBound);
	}

	/**
	 * Provides a series of provided default values in a context-free
	 * and invocation order independent fashion.
	 *
	 * The interval between these values is one second.
	 *
	 * @param context     The context to use for the operation
	 * @param valueCount  The number of values to return.
	 *
	 * @return An array of values.
	**/
	public String[] provideUniqueDefaultValues(NdProviderContext context,
			int valueCount) throws NdTemplateException {
		Vector valueVector = new Vector();
		String serValue;
		java.util.Date lowerBound = null;
		java.util.Date upperBound = null;
		java.util.Date tempDate = null;
		String lower = getLowerBound(context);
		String upper = getUpperBound(context);
		boolean countUp = true;
		int increment = 1;

		// With both bounds, the end point is lower plus valueCount seconds, capped at the upper
		// bound. The loop emits only values strictly before it. For 10:00:00 to 10:00:02 and a
		// count of 5, the end is capped to 10:00:02 and only 10:00:00 and 10:00:01 are returned.
		if (lower != null && upper != null) {
			lowerBound = parseBound("lower-bound", lower);
			upperBound = parseBound("upper-bound", upper);

			// Advance lower bound by valueCount, limited to the upper bound
			calendar.setTime(lowerBound);
			calendar.add(Calendar.SECOND, valueCount);
			tempDate = calendar.getTime();

			if (tempDate.getTime() > upperBound.getTime()) {

				tempDate = upperBound;
				countUp = true;
			}
		}
		else if (lower != null) {
			// No upper bound
			lowerBound = parseBound("lower-bound", lower);
			countUp = true;
		}
		else if (upper != null) {
			// No lower bound
			upperBound = parseBound("upper-bound", upper);
			lowerBound = upperBound;
			countUp = false;
			increment = -1;
		}
		else {
			// No bounds of either sort
			lowerBound = new java.util.Date();
			countUp = true;
			// upperBound is still null here, so tempDate is null and the series counts up from the
			// current time with no end point.
			tempDate = upperBound;
		}

		calendar.setTime(lowerBound);

		// A zero or negative valueCount yields an empty array. The result can hold fewer than
		// valueCount values when the end point is reached first.
		for (int i = 0; i < valueCount; i++) {
			if (tempDate == null
					|| (countUp
							&& tempDate.getTime() > calendar.getTime().getTime())
					|| (! countUp
							&& tempDate.getTime() < calendar.getTime().getTime())) {

				serValue =
					outputTimeFormat.format(calendar.getTime());

				valueVector.addElement(serValue);
				calendar.add(Calendar.SECOND, increment);
			}
			else {
				break;
			}
		}

		String[] serValueArray = new String[valueVector.size()];
		valueVector.copyInto(serValueArray);
		return serValueArray;
	}

	/**
	 * Validate a single argument.
	 *
	 * Note: For lower-bound and upper-bound, the values are fully parsed
	 *       here at design time.
	 *
	 * @param providerArgKey   The name of the argument for which we need
	 *                         to validate this particular value.
	 * @param providerArgValue The value for this argument as entered by
	 *                         the designer.
	 *
	 * @exception NdArgumentValidationException If we could not validate
	 *            the entered argument.
	**/
	public void validateArgument(String providerArgKey, String providerArgValue)
			throws NdArgumentValidationException {
		if (providerArgKey.equals("lower-bound")
				|| providerArgKey.equals("upper-bound")) {

			try {
				parseBound(providerArgKey, providerArgValue);
			}
			catch (NdTemplateException e) {
				throw new NdArgumentValidationException(providerArgKey, providerArgValue,
						((NdWrappedException)e).getMessage());
			}
		}
		else if (providerArgKey.equals(outputFormatArgName)
				&& ! (providerArgValue.equals(shortFormatName) || providerArgValue.equals(mediumFormatName))) {

			throw new NdArgumentValidationException(providerArgKey,
					providerArgValue, NdStrings.formatWithTwo("TimeProviderArgIsInvalid",
							providerArgKey, providerArgValue));
		}
	}

	/**
	 * Validate a set of arguments.
	 *
	 * This is slightly different than validating them individually
	 * because we have to ensure that the Upper Bound is not lower
	 * than the Lower Bound.
	 *
	 * @param providerArgKeys   Names of the arguments to validate
	 *                          together.
	 * @param providerArgValues Values for these arguments
	 *
	 * @exception NdArgumentValidationException If we could not validate
	 *            these arguments together.
	**/
	public void validateAllArguments(String[] providerArgKeys, String[] providerArgValues)
			throws NdArgumentValidationException {
		int lowerBoundIndex = -1;
		int upperBoundIndex = -1;

		java.util.Date lowerBoundDate = null;
		java.util.Date upperBoundDate = null;

		for (int i = 0; i < providerArgKeys.length; i++) {
			validateArgument(providerArgKeys[i], providerArgValues[i]);

			if (providerArgKeys[i].equals("lower-bound")) {
				lowerBoundIndex = i;
				lowerBoundDate = parseTime(providerArgValues[i]);
			}
			else if (providerArgKeys[i].equals("upper-bound")) {
				upperBoundIndex = i;
				upperBoundDate = parseTime(providerArgValues[i]);
			}
		}

		if (lowerBoundIndex != -1 && upperBoundIndex != -1) {
			// validateArgument has already rejected an unparsable bound, so both dates are
			// non-null when both bounds are present. Here a lower bound later than the upper bound
			// is rejected.
			if (lowerBoundDate.getTime() > upperBoundDate.getTime()) {
				throw new NdArgumentValidationException(
						new String[] { providerArgKeys [lowerBoundIndex],
								providerArgKeys [upperBoundIndex] },
						new String[] { providerArgValues [lowerBoundIndex],
								providerArgValues [upperBoundIndex] },
						NdStrings.getText("TimeProviderInvalidLowerLimit"));
			}
		}
	}

	/**
	 * The name of the provider as it should be presented in the UI
	 *
	 * @param context The context to use for the operation
	 *
	 * @return The localized name of the provider
	**/
	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getText("TimeProviderDisplayName");
	}

	/**
	 * The description of the provider as it should be presented in the UI
	 *
	 * @param context The context to use for the operation
	 *
	 * @return The localized description of the provider
	**/
	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getText("TimeProviderDescription");
	}

	/**
	 * A unique key identifying the provider.
	 *
	 * @param context The context to use for the operation
	 *
	 * @return The identity of the provider.
	**/
	public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
		return "TimeProvider";
	}

	/**
	 * Gets an ordered description of the arguments being passed
	 * into the provider's setArgs method.
	 *
	 * Note: the order of the argument names in this method
	 *       is significant! It must match the order of the
	 *       attribute values in the array of NdProviderStaticArg
	 *       class instances passed into the setArgs method.
	 *
	 * @param context The context to use for the operation
	 *
	 * @return The ordered description of the argument list
	**/
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
		// Only the first two range descriptors are kept, followed by the output-format choice.
		// setArgs relies on this order.
		NdDesignProviderArg[] args = getRangeArgumentDescriptors(6);

		NdDesignProviderSelectableArg arg = new NdDesignProviderSelectableArg(outputFormatArgName);

		arg.setDisplayName(NdStrings.getText("TimeFormatArgDisplayName"));
		arg.setDescription(NdStrings.getText("TimeFormatArgDescription"));
		arg.setChoices(new String[] { shortFormatName, mediumFormatName });
		arg.setDefaultValue(mediumFormatName);
		arg.setMandatory(true);

		// The choice labels show the current time in each style, formatted for the default locale,
		// as a sample.
		Date today = new Date();
		String shortDisplayFormat = NdStrings.formatWithOne("TimeProviderDisplayFormatShort",
		    DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(today));
		String mediumDisplayFormat = NdStrings.formatWithOne("TimeProviderDisplayFormatMedium",
		    DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(today));
		arg.setDisplayChoices(new String[] { shortDisplayFormat, mediumDisplayFormat});

		NdDesignProviderArg[] realArgs = new NdDesignProviderArg[]
		    { args[0], args[1], arg };

		return realArgs;
	}
}
