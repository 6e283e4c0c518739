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
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.NdLocalizedConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Provides date items whose stored form is DATE_PATTERN text in the persistent locale. Values can
 * be checked against optional lower and upper bounds and are shown in the display locale.
 */
public class NdDateProvider extends NdRangeProvider implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo {

  private static final String ARG_OUTPUT_FORMAT = "output-format";
  private static final String ARG_DEFAULT_VALUE = "default-value";

  private static final String FORMAT_SHORT = "short";
  private static final String FORMAT_MEDIUM = "medium";
  private static final String FORMAT_LONG = "long";
  private static final String FORMAT_FULL = "full";

  /**
   * The stored form of every date value, for example "5-Mar-2004". The month abbreviation comes
   * from the persistent locale.
   */
  private static final String DATE_PATTERN = "d-MMM-yyyy";

  private static Hashtable argDescriptors;

  private NdDate lowerBound;
  private NdDate upperBound;

  private int formatStyle;
  // date format for the configured output style in the display locale
  private DateFormat outputFormat;
  private boolean boundsResolved;
  private boolean defaultValueEnabled;

  // Date values in the repository have to be stored with persistent locale.
  private static NdCalendar persistentCalendar = createCalendar(NdProviderContext.getPersistentLocale());
  static {
    // Static initializers run in textual order, so persistentCalendar already exists when this
    // block runs.
    persistentCalendar.setLenient(false);
  }

  // display calendar, created on first use for a single display locale
  private static NdCalendar displayCalendar;

  private boolean literalValues;

  static {
    // Registers this provider's own three arguments, then passes the table to addArgDescriptors.
    argDescriptors = new Hashtable(11, 1.0f);
    argDescriptors.put(ARG_OUTPUT_FORMAT,
      new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put("literal", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_DEFAULT_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    addArgDescriptors(argDescriptors);
  }

  /**
   * Falls back to the persistent locale when no display locale is set.
   */
  private static Locale getDisplayLocaleOrDefault() {
    Locale displayLocale = NdProviderContext.getDisplayLocale();
    if (displayLocale == null) {
      displayLocale = NdProviderContext.getPersistentLocale();
    }
    return displayLocale;
  }

  private static NdCalendar createCalendar(Locale locale) {
    NdCalendar calendar = new NdCalendar(NdCalendar.safeTimeZoneGetDefault(), locale, 1);
    calendar.setDefaultDateFormat(DATE_PATTERN);
    calendar.setLenient(false);
    return calendar;
  }

  public static NdCalendar getPersistentCalendar() {
    return persistentCalendar;
  }

  /**
   * Built once from the display locale in effect at the first call. Later changes of display
   * locale do not affect the cached calendar.
   */
  public static NdCalendar getDisplayCalendar() {
    if (displayCalendar == null) {
      displayCalendar = createCalendar(getDisplayLocaleOrDefault());
    }
    return displayCalendar;
  }

  /**
   * An unknown argument name throws instead of returning null.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {

    NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors.get(argName);
    if (desc == null) {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName",
              argName, getClass().getName()));
    }

    return desc;
  }

  public String getProviderType(NdProviderContext context) {
    return "Date provider";
  }

  /**
   * reset() reverts this provider to its default state: it clears the
   * resolved bounds and restores the default argument values.
   *
   * @param context - the context for this operation
   * @throws NdTemplateException if reset fails
   */
  public void reset(NdProviderContext context) throws NdTemplateException {
    super.reset(context);

    // Clearing the flag makes the next bound check or default value re-read the bounds from the
    // context.
    boundsResolved = false;
    defaultValueEnabled = true;
    formatStyle = DateFormat.MEDIUM;
    literalValues = NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE;
  }

  /**
   * setArgs() sets up the arguments for this provider. It first calls
   * super.setArgs() and then handles the literal, default-value and
   * output-format arguments.
   *
   * @param context - the context for this operation
   * @param arguments - array of static args to set up for this provider
   * @throws NdTemplateException if operation fails
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] arguments) throws NdTemplateException {
    super.setArgs(context, arguments);

    // Arguments are applied in array order, so a repeated name keeps its last value. An empty
    // literal or default-value leaves the current setting, and any other text than
    // DEFAULT_TRUE_VALUE turns it off. A null output-format keeps the current style. Style names
    // match case-insensitively here.
    for (int i = 0; i < arguments.length; i++) {
      String argName = arguments[i].getName();

      if (argName.equals("literal")) {
        String value = arguments[i].getValue();
        if (value != null && value.length() != 0) {
          literalValues = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(value);
        }
      }
      else if (argName.equals(ARG_DEFAULT_VALUE)) {
        String value = arguments[i].getValue();
        if (value != null && value.length() != 0) {
          defaultValueEnabled = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(value);
        }
      }
      else if (argName.equals(ARG_OUTPUT_FORMAT)) {
        String value = arguments[i].getValue();
        if (value != null) {
          if (value.equalsIgnoreCase(FORMAT_SHORT)) {
            formatStyle = DateFormat.SHORT;
          }
          else if (value.equalsIgnoreCase(FORMAT_MEDIUM)) {
            formatStyle = DateFormat.MEDIUM;
          }
          else if (value.equalsIgnoreCase(FORMAT_LONG)) {
            formatStyle = DateFormat.LONG;
          }
          else if (value.equalsIgnoreCase(FORMAT_FULL)) {
            formatStyle = DateFormat.FULL;
          }
          else
            throw new NdTemplateException(NdStrings.formatOne("InvalidDateFormatType", value));
        }
      }
    }

    // outputFormat is rebuilt on every setArgs call, using the locale current at that call.
    Locale locale = getDisplayLocaleOrDefault();

    // create the output format for the display locale
    outputFormat = DateFormat.getDateInstance(formatStyle, locale);
  }

  /**
   * Used to update upper and lower bound attributes by extracting their string
   * forms from the NdProviderContext passed as the argument, and then converting
   * them into NdDate objects for efficient date comparisons.
   *
   * @param context provider context for this operation
   * @throws NdTemplateException if resolving bounds fails
   */
  private void resolveBounds(NdProviderContext context) throws NdTemplateException {

    // A null bound string clears that bound. A bound that fails to parse throws before
    // boundsResolved is set, so the next call tries again.
    String upperBoundString = getUpperBound(context);
    String lowerBoundString = getLowerBound(context);

    if (lowerBoundString != null)
      lowerBound = parseBound("lower-bound", lowerBoundString);
    else
      lowerBound = null;


    if (upperBoundString != null)
      upperBound = parseBound("upper-bound", upperBoundString);
    else
      upperBound = null;

    boundsResolved = true;
  }

  private NdDate parseBound(String name, String bound) throws NdTemplateException {
    try {
      return persistentCalendar.date(bound.trim());
    }
    catch (ParseException pe) {
      throw new NdTemplateException(NdStrings.formatTwo("InvalidDateConstraint", name, bound));
    }
  }

  /**
   * Used to check that value passed as the argument is within the bounds (or
   * equal to the bounds) stored in the upper and lower bound member attributes.
   *
   * @param date date to check
   * @param context provider context for this operation
   * @return true if date if within bounds, false if not
   * @exception NdTemplateException On date parsing error, insufficient
   * information in context arg
   */
  private boolean isWithinBounds(NdDate date, NdProviderContext context) throws NdTemplateException {
    if (boundsResolved == false) {
      resolveBounds(context);
    }
    // Both bounds are inclusive: a date equal to a bound is within range.
    if (lowerBound != null && date.compareTo(lowerBound) < 0) {
      return false;
    }
    if (upperBound != null && date.compareTo(upperBound) > 0) {
      return false;
    }
    return true;
  }

  /**
   * The input must be in DATE_PATTERN. setTimeZone changes the passed format object itself,
   * including the shared outputFormat.
   */
  private String formatDate(String date, DateFormat format) throws ParseException {
    NdDate ndDate = persistentCalendar.date(date.trim(), DATE_PATTERN);
    Date javaDate = ndDate.getJavaDate();
    // format in the persistent calendar's time zone
    format.setTimeZone(persistentCalendar.getDefaultTimeZone());

    return format.format(javaDate);
  }

  /**
   * Formats a date for display given the date in DATE_PATTERN format.
   *
   * @param date date item that will be displayed
   * @return formatted date
   */
  private String formatForDisplay(String date) throws NdTemplateException {

    DateFormat format = outputFormat;
    // Used when setArgs has not built an output format yet.
    if (format == null)
      format = DateFormat.getDateInstance(DateFormat.MEDIUM, NdProviderContext.getDisplayLocale());

    String displayDate = date;

    try {
      displayDate = formatDate(date, format);
    }
    catch (ParseException pe) {
      throw new NdTemplateException(NdStrings.formatTwo("InvalidDateInLocale", date, NdProviderContext.getDisplayLocale()));
    }

    return displayDate;
  }

  private String formatForLocale(String date, Locale locale) throws NdTemplateException {

    try {

      // This is a reference comparison. Only the identical persistent Locale instance skips
      // reformatting, and an equal but distinct instance is reformatted to MEDIUM style. Literal
      // conversion below applies in both cases.
      if (locale != NdProviderContext.getPersistentLocale()) {
        date = formatDate(date, DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
      }

    }
    catch (ParseException pe2) {
      throw new NdTemplateException(NdStrings.formatTwo("InvalidDateInLocale", date, locale));
    }

    if (literalValues) {
      date = NdPromProviderUtil.convertToLiteralValue(this, date);
    }

    return date;
  }

  /**
   * The message lists each bound in DATE_PATTERN, for example "lower-bound = 1-Jan-2004 ". Without
   * a lower bound it shows the expected format instead.
   */
  private void throwConstraintFailure(String date, String value) throws NdTemplateException {
    String errorMessage = NdStrings.formatTwo("ValueFailsConstraint", date, value) + NdLocalizedConstants.getColon();
    if (lowerBound != null) {
      errorMessage += "lower-bound = "
              + lowerBound.format(DATE_PATTERN, NdProviderContext.getPersistentLocale())
                      + " ";
    }
    else {
      errorMessage +=
              NdStrings.formatOne("ValueFailsFormat", DATE_PATTERN);
    }
    if (upperBound != null) {
      errorMessage += "upper-bound = "
              + upperBound.format(DATE_PATTERN, NdProviderContext.getPersistentLocale())
                      + " ";
    }
    throw new NdTemplateException(errorMessage);
  }

  /**
   * convertToContentValue() validates the date value and converts it to the
   * content locale.
   *
   * @param context - the context for this operation
   * @param value - the date value to convert
   * @return String - formatted value
   * @throws NdTemplateException if the value is invalid or the conversion fails
   */
  public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
    // Validation comes first, so out-of-range or unparseable values never reach locale conversion.
    if (!validateInstantiationValue(context, value)) {
      throwConstraintFailure("Date", value);
    }

    return formatForLocale(value, NdProviderContext.getContentLocale());
  }

  /**
   * convertToDisplayValue() converts the stored date value to the display
   * format.
   *
   * @param context - the context for this operation
   * @param value - the value to convert
   * @return object in display format
   * @throws NdTemplateException if operation fails
   */
  public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException {
    // format for display

    return formatForDisplay(value);
  }

  /**
   * convert a display value into a persistent value.
   * The user input is parsed with a calendar for the display locale and
   * returned in DATE_PATTERN format.
   *
   * @param context - the context for this operation
   * @param displayValue - the value from the user resulting from the display
   * @return persistent value format 
   * @throws NdTemplateException if operation fails 
   */
  public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {

    // An empty entry is accepted as "" only when default values are disabled. Otherwise it goes to
    // parsing and is rejected.
    if (!defaultValueEnabled && (displayValue == null || displayValue.toString().length() == 0))
      return "";
    if (displayValue == null)
      throw new NdValueConversionException(NdStrings.formatOne("InvalidDateValue", NdStrings.getString("Null")));
    try {

      NdCalendar displayCalendar;
      Locale displayLocale = NdProviderContext.getDisplayLocale();

      if (displayLocale != null) {

        // one calendar per display locale, cached in the template manager
        NdTemplateManager templateManager = context.getTemplateManager();

        // The key is built only for a non-null locale, so LocaleKey.hashCode never sees null.
        // Calendars are shared per locale through the template manager.
        LocaleKey localeKey = new LocaleKey(displayLocale);
        displayCalendar = (NdCalendar) templateManager.getProperty(localeKey);
        if (displayCalendar == null) {
          // Unlike createCalendar, no default date format is set on these calendars, so
          // date(String) uses the calendar's own default.
          displayCalendar = new NdCalendar(NdCalendar.safeTimeZoneGetDefault(), displayLocale, 1);
          displayCalendar.setLenient(false);
          templateManager.setProperty(localeKey, displayCalendar);
        }
      }
      else {
        // keep using the persistent calendar if there is no display locale.
        displayCalendar = persistentCalendar;
      }

      // A non-String display value raises ClassCastException and is reported as an invalid date.
      return displayCalendar.date(((String) displayValue).trim()).format(
              DATE_PATTERN, NdProviderContext.getPersistentLocale());
    }
    catch (ClassCastException e) {
      throw new NdValueConversionException(NdStrings.formatOne("InvalidDateValue", displayValue != null ? displayValue.toString() : NdStrings.getString("Null")));
    }
    catch (ParseException e) {
      throw new NdValueConversionException(NdStrings.formatOne("InvalidDateValue", displayValue));
    }
  }

  /**
   * convertToJavaObject() converts a string representation of a date into a
   * Java object date representation.
   *
   * @param context - the context for this operation
   * @param value - String value to convert
   * @return the date as an NdDate
   * @throws NdTemplateException if operation fails
   */
  public Object convertToJavaObject(NdProviderContext context, String value) throws NdTemplateException {
    try {
      // Any failure, including a null value, is reported as an invalid date.
      return persistentCalendar.date(value.trim(), DATE_PATTERN);
    }
    catch (Exception pe) {
      throw new NdTemplateException(NdStrings.formatOne("InvalidDateValue", value));
    }
  }

  /**
   * convertFromJavaObject() converts a Java object representation of a date into
   * a string representation of a date.
   *
   * @param context - the context for this operation
   * @param value - Java object to convert
   * @return Java format of content as a string object
   * @throws NdTemplateException if operation fails
   */
  public String convertFromJavaObject(NdProviderContext context, Object value) throws NdTemplateException {
    try {
      // A value that is not an NdDate, or is null, ends in NdTemplateException.
      return ((NdDate) value).format(DATE_PATTERN, NdProviderContext.getPersistentLocale());
    }
    catch (Exception pe) {
      throw new NdTemplateException(NdStrings.formatOne("InvalidDateValue", value));
    }
  }

  static Class dateClass;

  /**
   * getValueClass() returns the class of the objects returned by
   * convertToJavaObject().
   *
   * @param context - the context for this operation
   * @return the NdDate class
   */
  public Class getValueClass(NdProviderContext context) {
    // The class is loaded by name on the first call and cached after that.
    if (dateClass == null)
      dateClass = classForName("com.quarilix.objects.java.NdDate");
    return dateClass;
  }

  /**
   * validateInstantiationValue() validates the argument that represents the
   * default value for this item against the provider definition. This method
   * returns true if valid,  false otherwise.
   *
   * @param context - the context for this operation
   * @param value - instantiation value from definition.
   * @return boolean - true if instantiation value is valid, 'false' otherwise.
   * @throws NdTemplateException if operation fails
   */
  public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
    // Checks run in this order. An empty value with default values disabled is valid, and null is
    // otherwise invalid. With validation off, any non-null value passes. A parse failure returns
    // false instead of throwing.
    if (!defaultValueEnabled && (value == null || value.length() == 0))
      return true;

    if (value == null)
      return false;

    if (!context.getValidate())
      return true;

    try {
      NdDate date = persistentCalendar.date(value.trim(), DATE_PATTERN);
      return isWithinBounds(date, context);
    }
    catch (ParseException pe) {
    }

    return false;
  }

  /**
   * compareValues() is used to compare the passed in values. It is
   * equivalent to compareTo().
   *
   * @param value1 - the first value to compare
   * @param value2 - the second value to compare
   * @param context - the context for this operation
   * @return value less than 0 if the first value comes before the second,
   * value greater than 0 if the first value is larger than the second
   * and value of 0 if both values are equal.
   * @throws NdTemplateException if operation fails
   */
  public int compareValues(String value1, String value2, NdProviderContext context) throws NdTemplateException {
    // Both values must be in DATE_PATTERN. A parse error is wrapped in NdTemplateException.
    NdDate date1, date2;

    try {
      date1 = persistentCalendar.date(value1.trim(), DATE_PATTERN);
      date2 = persistentCalendar.date(value2.trim(), DATE_PATTERN);
    }
    catch (ParseException e) {
      throw new NdTemplateException(e);
    }
    return date1.compareTo(date2);
  }

  /**
   * provideDefaultValue() returns the lower bound, else the upper bound,
   * else the current date, in DATE_PATTERN format.
   *
   * @param context - the context for this operation
   * @return default value, or null if default values are disabled
   * @throws NdTemplateException if operation fails
   */
  public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {

    // Bounds are resolved even when default values are disabled, so a bad bound still throws here.
    if (boundsResolved == false) {
      resolveBounds(context);
    }

    if (!defaultValueEnabled)
      return null;

    NdDate retDate;
    // The default is the lower bound, else the upper bound, else today.
    if (lowerBound != null) {
      retDate = lowerBound;
    }
    else if (upperBound != null) {
      retDate = upperBound;
    }
    else {
      retDate = persistentCalendar.currentDate();
    }

    return retDate.format(DATE_PATTERN, NdProviderContext.getPersistentLocale());
  }

  /**
   * provideUniqueDefaultValues() gets an array of unique default values,
   * one day apart, in DATE_PATTERN format.
   *
   * @param context - the context for this operation 
   * @param howMany - number of default values to return
   * @return provideUniqueDefaultValues as an array of string values
   * @throws NdTemplateException if operation fails 
   */
  public String[] provideUniqueDefaultValues(NdProviderContext context, int howMany) throws NdTemplateException {

    if (boundsResolved == false) {
      resolveBounds(context);
    }

    // Returns null, not an empty array, when default values are disabled.
    if (!defaultValueEnabled)
      return null;

    try {

      Locale locale = NdProviderContext.getPersistentLocale();
      // The step between consecutive generated dates.
      NdDuration oneDay = new NdDuration(persistentCalendar, 10, 24L);

      Vector v = new Vector();
      NdDate start, end;
      boolean ascending;

      if (lowerBound != null && upperBound != null) {
        // end is howMany - 1 steps after the lower bound, capped at the upper bound. For example,
        // lower 1-Jan-2004 with howMany 3 gives 3-Jan-2004. If upper is 2-Jan-2004, end is capped
        // to 2-Jan-2004.
        NdDuration duration = new NdDuration(persistentCalendar, 10, (howMany - 1) * 24);
        end = lowerBound.add(duration);
        if (end.compareTo(upperBound) > 0)
          end = upperBound;
        start = lowerBound;
        ascending = true;
      }
      else if (lowerBound != null) {
        start = lowerBound;
        end = null;
        ascending = true;
      }
      else if (upperBound != null) {
        // With only an upper bound, dates count backwards from it.
        start = upperBound;
        end = null;
        ascending = false;
      }
      else {
        start = persistentCalendar.currentDate();
        end = null;
        ascending = true;
      }

      NdDate date = start;
      // howMany of zero or less yields an empty array.
      for (int i = 0; i < howMany && (end == null || (ascending != false && date.compareTo(end) <= 0) || (ascending == false && date.compareTo(end) >= 0)); i++) {
        // Generated values use the persistent locale, as stored values do.
        v.addElement(date.format(DATE_PATTERN, locale));
        date = ascending != false ? date.add(oneDay) : date.subtract(oneDay);
      }

      String[] arr = new String[v.size()];
      v.copyInto(arr);
      return arr;
    }

    catch (NdInvalidDurationException e) {
      throw new NdTemplateException(e, NdStrings.getString("ErrorGeneratingUniqueDefaultDates"));
    }
  }

  /**
   * validateArgument() checks the value passed and validates it against
   * arg.  If arg is lower-bound or upper-bound, the value must parse as a
   * date. If arg is output-format, the value must be one of short, medium,
   * long or full. If these checks fail, an exception is thrown.
   *
   * @param arg the name of the argument
   * @param value the value for the argument
   * @throws NdArgumentValidationException If value is not valid
   */
  public void validateArgument(String arg, String value) throws NdArgumentValidationException {

    if (arg.equals("lower-bound") || arg.equals("upper-bound")) {
      try {
        // Any other argument name is accepted without checks.
        parseBound(arg, value);
      }
      catch (NdTemplateException itdex) {
        throw new NdArgumentValidationException(arg, value, itdex.getMessage());
      }
    }
    else if (arg.equals(ARG_OUTPUT_FORMAT)) {
      // Only exact lowercase names pass here, while setArgs accepts any case.
      if (!value.equals(FORMAT_SHORT) && !value.equals(FORMAT_MEDIUM) && !value.equals(FORMAT_LONG) && !value.equals(FORMAT_FULL)) {
        throw new NdArgumentValidationException(arg, value, NdStrings.formatTwo("DateProviderArgIsInvalid", arg, value));
      }
    }
  }

  public void validateAllArguments(String[] args, String[] values) throws NdArgumentValidationException {

    int lowerBoundIndex = -1;
    int upperBoundIndex = -1;
    NdDate lower = null, upper = null;

    for (int i = 0; i < args.length; i++) {
      validateArgument(args[i], values[i]);
      // remember the bounds to check that lower-bound isn't after upper-bound
      if (args[i].equals("lower-bound")) {
        lowerBoundIndex = i;
        try {
          // validateArgument has already thrown for an unparseable bound using the same parse, so
          // this catch is never reached and lower is set whenever lowerBoundIndex is.
          lower = persistentCalendar.date(values[i].trim());
        }
        catch (ParseException ite) {
        }
      }
      else if (args[i].equals("upper-bound")) {
        upperBoundIndex = i;
        try {
          upper = persistentCalendar.date(values[i].trim());
        }
        catch (ParseException ite) {
        }
      }
    }
    // Both bounds must be present for the order check. Equal bounds are allowed.
    if (lowerBoundIndex != -1 && upperBoundIndex != -1) {
      if (lower.compareTo(upper) > 0) {
        String[] badArgs = new String[2];
        badArgs[0] = args[lowerBoundIndex];
        badArgs[1] = args[upperBoundIndex];
        String[] badValues = new String[2];
        badValues[0] = values[lowerBoundIndex];
        badValues[1] = values[upperBoundIndex];
        throw new NdArgumentValidationException(badArgs, badValues,
                NdStrings.getString("DateProviderInvalidLowerLimit"));
      }
    }
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("DateProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("DateProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
    return "DateProvider";
  }

  public DateFormat getOutputFormat() {
    return outputFormat;
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
    NdDesignProviderArg[] rangeArgs = getRangeArgumentDescriptors(1);

    NdDesignProviderSelectableArg lengthArgument = new NdDesignProviderSelectableArg(ARG_OUTPUT_FORMAT);
    lengthArgument.setDisplayName(NdStrings.getString("DateFormatArgDisplayName"));
    lengthArgument.setDescription(NdStrings.getString("DateFormatArgDisplayName"));
    String[] values = new String[4];
    values[0] = FORMAT_SHORT;
    values[1] = FORMAT_MEDIUM;
    values[2] = FORMAT_LONG;
    values[3] = FORMAT_FULL;
    lengthArgument.setChoices(values);
    lengthArgument.setDefaultValue(FORMAT_MEDIUM);
    // Mandatory, with "medium" preselected to match the default style set in reset().
    lengthArgument.setMandatory(true);

    // The labels preview today's date in the JVM default locale, not the display locale.
    Date diDate = new Date();
    String[] labels = new String[4];
    labels[0] =
            NdStrings.formatOne("DateProviderDisplayFormatShort",
            DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(diDate));
    labels[1] =
            NdStrings.formatOne("DateProviderDisplayFormatMedium",
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(diDate));
    labels[2] =
            NdStrings.formatOne("DateProviderDisplayFormatLong",
            DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(diDate));
    labels[3] =
            NdStrings.formatOne("DateProviderDisplayFormatFull",
            DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(diDate));
    lengthArgument.setDisplayChoices(labels);

    NdDesignProviderBooleanArg litArg =
            new NdDesignProviderBooleanArg("literal", NdPromProviderUtil.ARG_LITERAL_DEFAULT_VALUE);
    litArg.setDisplayName(NdStrings.getString("LiteralValuesTypeArgDisplayName"));
    litArg.setDescription(NdStrings.getString("LiteralValuesTypeArgDescription"));
    litArg.setMandatory(false);

    NdDesignProviderBooleanArg defBooleanArg = new NdDesignProviderBooleanArg(ARG_DEFAULT_VALUE, true);
    defBooleanArg.setDisplayName(NdStrings.getString("DefaultValueArgDisplayName"));
    defBooleanArg.setDescription(NdStrings.getString("DefaultValueArgDescription"));
    defBooleanArg.setMandatory(false);

    NdDesignProviderArg[] newArgs = new NdDesignProviderArg[5];

    // The first two range descriptors come before this provider's own three arguments.
    newArgs[0] = rangeArgs[0];
    newArgs[1] = rangeArgs[1];
    newArgs[2] = lengthArgument;
    newArgs[3] = litArg;
    newArgs[4] = defBooleanArg;

    return newArgs;
  }

  /**
   * A missing class is turned into an Error, so callers need no checked exception.
   */
  static Class classForName(String className) {
    Class c;
    try {
      c = Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
    return c;
  }

  // key for the per-locale calendar cache in the template manager;
  // hashCode and equals delegate to the wrapped locale so that
  // equal locales map to the same cached calendar
  private static class LocaleKey {

    /**
     * Equality and hash delegate to the locale, so equal locales share one cached calendar.
     */
    Locale locale;

    LocaleKey(Locale locale) {
      this.locale = locale;
    }

    public int hashCode() {
      return locale.hashCode();
    }

    public boolean equals(Object other) {
      if (other instanceof LocaleKey) {
        LocaleKey otherLK = (LocaleKey) other;
        return this.locale.equals(otherLK.locale);
      }
      return false;
    }
  }
}
