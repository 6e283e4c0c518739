package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdInvalidDurationException;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Date provider.
 * Dates are persisted in the format d-MMM-yyyy.
 * Dates are displayed in the style given by the "output-format" argument in the current display locale. 
 * Display style may take any of the constants of java.text.DateFormat. 
 */

public class NdDateProvider extends NdRangeProvider implements NdProvidesDefaultValue, NdDesignProvider, 
	NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo
{
	// Name of "output-format" argument
	private static final String OUTPUT_FORMAT_ARG = "output-format";
	// Допустимые значения аргумента "output-format", указывающие формат даты/времени
	// в отображаемом значении. Указанный вид формата будет использован 
	// для создания экземпляра java.text.DateFormat.
	private static final String SHORT_FORMAT = "short";
	private static final String MEDIUM_FORMAT = "medium";
	/**
	 * Output-format values are matched case-insensitively by setArgs but case-sensitively by
	 * validateArgument.
	 */
	private static final String LONG_FORMAT = "long";
	private static final String FULL_FORMAT = "full";
	
	// Pattern used to create persistent dates
	private static final String DATE_PATTERN = "d-MMM-yyyy";

	// Hash table containing arguments that may be used with provider
	private static Hashtable argDescriptors;

	/**
	 * Both limits stay null until loadConstraints runs, and a null limit means that side is
	 * unbounded.
	 */
	private NdDate lowerLimit;
	private NdDate upperLimit;
	
	// Display format type. By default will use medium style.
	private int formatStyle;
	// Display format. Created based on formatStyle
	private DateFormat dateFormat;	
	
	/**
	 * Cleared by reset so the bounds are read again from the context on the next use.
	 */
	private boolean constraintsLoaded;
	// NdCalendar used to persist dates. This calendar uses the
	// persistent locale.
	private static NdCalendar persistentCalendar;
	// NdCalendar for current display locale 
	private static NdCalendar displayCalendar;
	/**
	 * Neither field is assigned in this class.
	 */
	private String lowerBoundText;
	private String upperBoundText;
	
	/**
	 * Filled on the first call to getValueClass and then shared by all instances.
	 */
	static Class ndDateClass;	
	
	static {
		// The persistent calendar is fixed by the persistent locale seen when this class is
		// loaded.
		persistentCalendar = createCalendar(NdProviderContext.getPersistentLocale());
		persistentCalendar.setLenient(false);
	
		// With a load factor of 1.0, the table grows only when its entry count exceeds 11.
		argDescriptors = new Hashtable(11, 1.0f);
		argDescriptors.put(OUTPUT_FORMAT_ARG, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		// Range arguments are added to the same table, so getDescriptor accepts them as well.
		NdRangeProvider.addArgDescriptors(argDescriptors);
	}
	
	private static Locale currentDisplayLocale() {
		Locale locale = NdProviderContext.getDisplayLocale();
		// Without a display locale, fall back to the persistent locale
		if(locale == null) {
			locale = NdProviderContext.getPersistentLocale();
		}
		return locale;
	}
	/**
	 * Create calendar for date object using the locale specified by the caller
	 * @param locale Locale used in calendar
	 * @return NdCalendar for locale that is configured to be non-lenient
	 */
	private static NdCalendar createCalendar(Locale locale) {
		// Uses the JVM default time zone, so day boundaries follow the host's zone.
		NdCalendar calendar = new NdCalendar(TimeZone.getDefault(), locale);
		//Calendar setup
		calendar.setDefaultDateFormat(DATE_PATTERN);
		calendar.setLenient(false);
		return calendar;
	}
	
	/**
	 * Shared by every instance. All persisted text is parsed and formatted through it with
	 * DATE_PATTERN.
	 */
	public static NdCalendar getPersistentCalendar() {
		return persistentCalendar;
	}
	/**
	 * Obtain calendar to be used to convert date values for display. The
	 * calendar will be selected based on the current display locale.
	 * 
	 * @return NdCalendar to be used for date display and conversions
	 */
	public static NdCalendar getDisplayCalendar() {
		// Кэшируем display calendar для последующего использования
		if(displayCalendar == null) {
			// Built once from the display locale current at the first call. Later locale changes
			// do not replace it.
			displayCalendar = createCalendar(currentDisplayLocale());
		}
		return displayCalendar;
	}

	public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
		// Unknown names throw an exception rather than returning null.
		NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(name);
		if(desc == null) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo("InvalidArgumentName", name, getClass().getName()));
		}
		else {
			return desc;
		}
	}

	public String getProviderType(NdProviderContext ndContext) {
		return "Date provider";
	}
	
	/**
	 * Reset provider state before it is reused
	 */
	public void reset(NdProviderContext ndContext) throws NdTemplateException {
		// Range state is reset first. Clearing the flag makes the bounds load again from the new
		// context.
		super.reset(ndContext);
		constraintsLoaded = false;
		// Set default format style
		formatStyle = DateFormat.MEDIUM;
	}

	public void setArgs(NdProviderContext ndContext, NdProviderStaticArg[] staticArgs) throws NdTemplateException {
		// The range arguments are handled by the superclass before output-format is read here.
		super.setArgs(ndContext, staticArgs);
	
		for (int i = 0; i < staticArgs.length; i++) {
			if (staticArgs[i].getName().equals(OUTPUT_FORMAT_ARG)) {
				// Determine the date display format specified for provider
				String rawFormat = staticArgs[i].getValue();
				// A null value keeps the style already set, which is MEDIUM after reset.
				if (rawFormat != null)
					if (rawFormat.equalsIgnoreCase(SHORT_FORMAT))
						formatStyle = DateFormat.SHORT;
					else if (rawFormat.equalsIgnoreCase(MEDIUM_FORMAT))
						formatStyle = DateFormat.MEDIUM;
					else if (rawFormat.equalsIgnoreCase(LONG_FORMAT))
						formatStyle = DateFormat.LONG;
					else if (rawFormat.equalsIgnoreCase(FULL_FORMAT))
						formatStyle = DateFormat.FULL;
					else
						throw new NdTemplateException(
							NdStrings.formatWithOne("InvalidDateFormatType", rawFormat));
			}
		}
	
		// Create date format to be used in display
		Locale currentLocale = currentDisplayLocale();
		// The format is fixed to the display locale current when setArgs runs.
		dateFormat = DateFormat.getDateInstance(formatStyle, currentLocale);
	}
	
	private void loadConstraints(NdProviderContext ndContext)	throws NdTemplateException {
		// Bounds are parsed with the persistent calendar's default pattern, so they must be in
		// d-MMM-yyyy form.
		String ubt = getUpperBound(ndContext);
		String lbt = getLowerBound(ndContext);
	
		// A missing bound clears any limit left from an earlier load.
		if (lbt != null)
			lowerLimit = parseBound("lower-bound", lbt);
		else
			lowerLimit = null;
	
		if (ubt != null)
			upperLimit = parseBound("upper-bound", ubt);
		else
			upperLimit = null;
	
		constraintsLoaded = true;
	}

	private NdDate parseBound(String name, String rawValue) throws NdTemplateException {
		try {
			// Surrounding whitespace is ignored. A parse failure is reported with the argument
			// name and its raw text.
			return persistentCalendar.date(rawValue.trim());
		}
		catch (java.text.ParseException ex) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo("InvalidDateConstraint", name, rawValue));
		}
	}

	/**
	 * Does value fall between current lower and upper date bounds (both bounds are
	 * inclusive of the values themselves). If neither lower bound nor upper bound
	 * is set, method returns true.
	 * 
	 * @param value NdDate to be tested (known to be parseable)
	 * 
	 * @return True if date falls within the set bounds, false otherwise.
	 */
	private boolean isWithinBounds(NdDate value, NdProviderContext callContext) throws NdTemplateException {
		// Bounds are loaded lazily, on the first check after reset.
		if (!constraintsLoaded)
			loadConstraints(callContext);
	
		if (lowerLimit != null && value.compareTo(lowerLimit) < 0)
			return false;
	
		if (upperLimit != null && value.compareTo(upperLimit) > 0)
			return false;
		
		return true;
	}

	/**
	 * Parse date held in persisted format and reformat it using another date format
	 * object.
	 * @param rawDate Date to be formatted
	 * @param dateFormat Format to be used
	 */
	private String formatDate(String rawDate, DateFormat dateFormat) throws ParseException {
		// The persisted text must match DATE_PATTERN. Any other shape throws ParseException.
		NdDate ndDate = persistentCalendar.date(rawDate.trim(), DATE_PATTERN);
		return dateFormat.format(ndDate.getJavaDate());				
	}
	
	private String formatForDisplay(String persistentValue) throws NdTemplateException {
		// Before setArgs has run, display falls back to MEDIUM style in the display locale.
		DateFormat displayFormat = dateFormat;
		Locale displayLocale = NdProviderContext.getDisplayLocale();
		if(displayFormat == null)
			displayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, displayLocale);
				
		// Then convert date to correct format
		try {
			return formatDate(persistentValue, displayFormat);
		}
		catch (ParseException e) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo("InvalidDateInLocale", persistentValue, NdProviderContext.getDisplayLocale()));
		}
	}

	private String formatInLocale(String persistentValue, Locale targetLocale)
		throws NdTemplateException 
	{
		String newFormat = persistentValue;
		try {
			// Compares object references. Only the persistent locale instance itself skips
			// reformatting and gets the persisted text back unchanged.
			if(targetLocale != NdProviderContext.getPersistentLocale()) {
				// Content values always use MEDIUM style, whatever output-format is set to.
				DateFormat displayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, targetLocale);
				newFormat = formatDate(newFormat, displayFormat);
			}
		}
		catch (java.text.ParseException ex) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo("InvalidDateInLocale", persistentValue, targetLocale));
		}
		return newFormat;
	}
	
	/**
	 * Always throws. The message names each bound that is set, in persisted form.
	 */
	private void throwConstraintFailure(String datatype, String rawValue) throws NdTemplateException {
		String errorMessage = NdStrings.formatWithTwo("ValueFailsConstraint", datatype, rawValue)+": ";
		if(lowerLimit != null)
			errorMessage += "lower-bound = "+lowerLimit.format(DATE_PATTERN, NdProviderContext.getPersistentLocale())+" ";
		else
			errorMessage += NdStrings.formatWithOne("ValueFailsFormat", DATE_PATTERN);
		if(upperLimit != null)
			errorMessage += "upper-bound = "+upperLimit.format(DATE_PATTERN, NdProviderContext.getPersistentLocale())+" ";
		throw new NdTemplateException(errorMessage);
	}
	/**
	 * @param rawValue Date value as string, in persisted format
	 */
	public String convertToContentValue(NdProviderContext ndContext, String rawValue) throws NdTemplateException {
		// Unparseable and out-of-range values both end in throwConstraintFailure, so the return is
		// reached only for valid dates.
		if (!validateInstantiationValue(ndContext, rawValue)) {
			throwConstraintFailure("Date", rawValue);
		}
	
		// Last, translate to content locale
		return formatInLocale(rawValue, NdProviderContext.getContentLocale());
	}

	// Requires rawValue to be a String representing a persisted date value
	public Object convertToDisplayValue(NdProviderContext ndContext, String rawValue) 
		throws NdTemplateException 
	{
		return formatForDisplay(rawValue);
	}

	public String convertFromDisplayValue(NdProviderContext ndContext, Object displayValue)
		throws NdTemplateException 
	{
		String toReturn;
		if(displayValue == null) {
			throw new NdValueConversionException(
				NdStrings.formatWithOne("InvalidDateValue", NdStrings.getText("Null")));
		}
		
		try {
			Locale displayLocale = NdProviderContext.getDisplayLocale();
			NdCalendar calForLocale;
			// Each display locale gets its own calendar, cached in the template manager. Equal
			// locales therefore share one calendar across providers.
			if(displayLocale != null) {
				NdTemplateManager templateManager = ndContext.getTemplateManager();
				LocaleCacheKey cacheKey = new LocaleCacheKey(displayLocale);
				calForLocale = (NdCalendar)templateManager.getProperty(cacheKey);
				if(calForLocale == null) {
					// This calendar gets no DATE_PATTERN default, so input is parsed in the
					// display locale's own form.
					calForLocale = new NdCalendar(TimeZone.getDefault(), displayLocale);
					calForLocale.setLenient(false);
					templateManager.setProperty(cacheKey, calForLocale);
				}
			}
			else {
				calForLocale = persistentCalendar;
			}

			// Parse input with the display locale calendar and format it with the
			// persistent pattern and locale
			NdDate ndDate = calForLocale.date(((String)displayValue).trim());
			// The result is always in persisted form, whatever the input locale.
			toReturn = ndDate.format(DATE_PATTERN, NdProviderContext.getPersistentLocale());
		}
		catch (ClassCastException ex) {
			// Raised when displayValue is not a String.
			throw new NdValueConversionException(
				NdStrings.formatWithOne("InvalidDateValue", 
					(displayValue != null ? displayValue.toString() : NdStrings.getText("Null"))));
		}
		catch (ParseException e) {
			throw new NdValueConversionException(
				NdStrings.formatWithOne("InvalidDateValue", displayValue));
		}
		return toReturn;
	}

	// Converts from persisted format to internal format
	public Object convertToJavaObject(NdProviderContext ndContext, String persistedValue) throws NdTemplateException {
		try {
			// Any failure, including a value that does not parse, becomes an NdTemplateException.
			NdDate ndDate = persistentCalendar.date(persistedValue.trim(), DATE_PATTERN);
			return ndDate;
		}
		catch (Exception ex) {
			throw new NdTemplateException(
				NdStrings.formatWithOne("InvalidDateValue", persistedValue));
		}
	}

	// Converts from internal format to persisted format
	public String convertFromJavaObject(NdProviderContext ndContext, Object runValue) throws NdTemplateException {
		try {
			// Any failure, including a value that is not an NdDate, becomes an
			// NdTemplateException.
			return ((NdDate) runValue).format(DATE_PATTERN, NdProviderContext.getPersistentLocale());
		}
		catch (Exception e) {
			throw new NdTemplateException(
				NdStrings.formatWithOne("InvalidDateValue", runValue));
		}
	}

	public Class getValueClass(NdProviderContext ndContext) {
		// Not synchronized, but every caller ends up with the same class object.
		if(ndDateClass != null)
			return ndDateClass;
		return ndDateClass = loadClass("com.quarilix.objects.java.NdDate");
	}

	public boolean validateInstantiationValue(NdProviderContext ndContext, String persistedValue)
		throws NdTemplateException 
	{
		try {
			// Returns false for text that is unparseable or out of range. It throws only if
			// loading the bounds fails.
			NdDate ndDate = persistentCalendar.date(persistedValue.trim(), DATE_PATTERN);
			if (!isWithinBounds(ndDate, ndContext))
				return false;
		}
		catch (java.text.ParseException ex) {
			return false;
		}
	
		return true;
	}

	public String provideDefaultValue(NdProviderContext ndContext) throws NdTemplateException
	{
		if (!constraintsLoaded)
			loadConstraints(ndContext);

		NdDate date;
		// The lower bound is preferred, then the upper bound, then today. The result always
		// satisfies the bounds.
		if (lowerLimit != null) 
			date = lowerLimit;
		else if (upperLimit != null)
			date = upperLimit;
		else
			date = persistentCalendar.currentDate();

		return date.format(DATE_PATTERN, NdProviderContext.getPersistentLocale());
	}

	public String[] provideUniqueDefaultValues(NdProviderContext ndContext, int count) throws NdTemplateException {
		if (!constraintsLoaded)
			loadConstraints(ndContext);

		try {
			Locale persistentLocale = NdProviderContext.getPersistentLocale();
			// 24 units of field 10 (hours): one day step between dates
			NdDuration oneDay = new NdDuration(persistentCalendar, 10, 24L);
	
			// Code below that determines the default dates to be used assumes simple edge conditions
			// (only lower limit, only upper limit etc).

			NdDate startDate = null;
			// If true, we keep adding from start date specified. Otherwise we subtract.
			boolean increment = true;

			Vector v = new Vector();

			NdDate nextDate;
			// Determine what the starting date will be
			if (lowerLimit != null && upperLimit != null) {
				// For example, count 5 gives 24*4 = 96 hours, so the start is the lower limit plus
				// 4 days, clamped to the upper limit.
				NdDuration rangeSpan = new NdDuration(persistentCalendar, 10, 24 * (count - 1));
				startDate = lowerLimit.add(rangeSpan); // will be lower limit + number of dates that will be returned
				if (startDate.compareTo(upperLimit) > 0)
					startDate = upperLimit;

				// With both limits set, dates run forward from the lower limit.
				nextDate = lowerLimit; // first entry 
			}
			else if(lowerLimit != null) {
				nextDate = lowerLimit;
			}
			// Next, try upper limit (and use backward approach to build unique dates)
			else if(upperLimit != null) {
				// With only an upper limit, dates run backward from it.
				increment = false;
				nextDate = upperLimit;
			}
			// Neither lower limit nor upper limit specified
			else {
				nextDate = persistentCalendar.currentDate();
			}

			// With the start clamped or null, this condition always holds. The array has count
			// entries, and none when count is 0 or less.
			for (int newDates = 0; newDates < count &&
				(startDate == null || (increment && startDate.compareTo(upperLimit) <= 0) || 
					(!increment && startDate.compareTo(upperLimit) >= 0)); 
				newDates++) 
			{				
				String nextDateStr = nextDate.format(DATE_PATTERN, persistentLocale);
				v.addElement(nextDateStr);
				nextDate = increment ? nextDate.add(oneDay) : nextDate.subtract(oneDay);
			}

			String[] toReturn = new String[v.size()];
			v.copyInto(toReturn);
			return toReturn;
		}
		catch (NdInvalidDurationException e) {
			// Should not happen
			throw new NdTemplateException(
				e, NdStrings.getText("ErrorGeneratingUniqueDefaultDates"));
		}
	}

	public void validateArgument(String name, String value) 
		throws NdArgumentValidationException 
	{
		// Bounds must parse exactly as loadConstraints will parse them later. Other argument names
		// are accepted unchecked.
		if (name.equals("lower-bound") || name.equals("upper-bound")) {
			try {
				//Validate lower-bound and upper-bound.
				parseBound(name, value);
			}	catch(NdTemplateException e) {
				// The cast assumes every NdTemplateException is an NdWrappedException.
				throw new NdArgumentValidationException(name, value, ((NdWrappedException)e).getMessage());
			}
		}
		else if(name.equals(OUTPUT_FORMAT_ARG)) {
			if(!(value.equals(SHORT_FORMAT) || value.equals(MEDIUM_FORMAT)
					|| value.equals(LONG_FORMAT) || value.equals(FULL_FORMAT))) 
			{
				throw new NdArgumentValidationException(
					name, value, NdStrings.formatWithTwo("DateProviderArgIsInvalid", name, value));
			}
		}
	}
	
	public void validateAllArguments(String[] argNames, String[] argVals) 
		throws NdArgumentValidationException  
	{
		// argNames and argVals are parallel arrays. If a name repeats, its last occurrence wins.
		int lowerBoundIndex = -1;
		int upperBoundIndex = -1;
		NdDate lowerBoundDate = null;
		NdDate upperBoundDate = null;
				
		for(int i = 0; i < argNames.length; i++) {
			// An unparseable bound throws here first, so both dates are non-null when both indexes
			// are set.
			validateArgument(argNames[i], argVals[i]);
			if(argNames[i].equals("lower-bound")) {
				lowerBoundIndex = i;
				try {
					lowerBoundDate = persistentCalendar.date(argVals[i].trim());
				} catch(ParseException ex) {;}
			}
			else if(argNames[i].equals("upper-bound")) {
				upperBoundIndex = i;
				try {
					upperBoundDate = persistentCalendar.date(argVals[i].trim());
				} catch(ParseException ex) {;}
			}
		}				
		if(lowerBoundIndex != -1 && upperBoundIndex != -1) {
			// Equal bounds are accepted. Only a lower bound later than the upper bound is
			// rejected.
			if(lowerBoundDate.compareTo(upperBoundDate) > 0) {
				throw new NdArgumentValidationException(
					new String[] {argNames[lowerBoundIndex], argNames[upperBoundIndex]},
					new String[]{argVals[lowerBoundIndex], argVals[upperBoundIndex]},
					NdStrings.getText("DateProviderInvalidLowerLimit"));
			}
		}	
	}	
	
	public String getDisplayName(NdProviderContext ndContext) throws NdTemplateException {
		return NdStrings.getText("DateProviderDisplayName");
	}

	public String getDescription(NdProviderContext ndContext) throws NdTemplateException {
		return NdStrings.getText("DateProviderDescription");
	}

	public String getDisplayKey(NdProviderContext ndContext) throws NdTemplateException {
		return "DateProvider"; 
	}
	
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ndContext) throws NdTemplateException {
		// The first two entries are taken as the range bound descriptors.
		NdDesignProviderArg[] rangeArgs = getRangeArgumentDescriptors(1);
		
		NdDesignProviderSelectableArg outputFormatArg = 
			new NdDesignProviderSelectableArg(OUTPUT_FORMAT_ARG);
		outputFormatArg.setDisplayName(NdStrings.getText("DateFormatArgDisplayName"));
		outputFormatArg.setDescription(NdStrings.getText("DateFormatArgDisplayName"));
		// Selectable value strings are the same as args used to specify date format in provider declaration
		outputFormatArg.setChoices(new String[]{SHORT_FORMAT, MEDIUM_FORMAT, LONG_FORMAT, FULL_FORMAT});
		outputFormatArg.setDefaultValue(MEDIUM_FORMAT);
		outputFormatArg.setMandatory(true);
		
		Date today = new Date();
		// The samples use the JVM default locale and follow the order of the choices array.
		String[] displayVals = new String[4];
		displayVals[0] = 
			NdStrings.formatWithOne(
				"DateProviderDisplayFormatShort", 
				DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(today));
		displayVals[1] = 
			NdStrings.formatWithOne(
				"DateProviderDisplayFormatMedium", 
				DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(today));
		displayVals[2] = 
			NdStrings.formatWithOne(
				"DateProviderDisplayFormatLong", 
				DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(today));
		displayVals[3] = 
			NdStrings.formatWithOne(
				"DateProviderDisplayFormatFull", 
				DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(today));
		outputFormatArg.setDisplayChoices(displayVals);
		
		return new NdDesignProviderArg[]{rangeArgs[0], rangeArgs[1], outputFormatArg};
	}
	
	/**
	 * Load class by name
	 * @param name Fully qualified name of the class to be loaded
	 */
	static Class loadClass(String name) {
		Class cl;
		
		try {
			cl = Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}

		return cl;
	}	
	
	/**
	 * Wraps a Locale so these cache entries stay apart from other template-manager properties.
	 * Equality follows the locale, which must be non-null.
	 */
	static private class LocaleCacheKey {
		
		Locale locale;
		
		LocaleCacheKey(Locale locale) {
			this.locale = locale;
		}
		
		public int hashCode() {
			return locale.hashCode();
		}

		public boolean equals(Object other) {
			if(other instanceof LocaleCacheKey) {
				LocaleCacheKey otherKey = (LocaleCacheKey)other;
				return this.locale.equals(otherKey.locale);
			}
			return false;
		}
	}
}
