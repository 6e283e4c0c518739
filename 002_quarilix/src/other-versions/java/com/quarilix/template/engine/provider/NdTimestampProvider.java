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
 * Provides timestamp values.
 * This provider allows specification of a date/time range constraining the 
 * value range.
 */
public class NdTimestampProvider extends NdRangeProvider
                            implements NdProvidesDefaultValue, 
                            NdDesignProvider, NdArgumentValidator,
                            NdItemTypeProvider, NdProviderArgInfo
{
    private static final String outputFormatArg = "output-format";

    // enumerated Strings that correspond to DateFormat types
    private static final String shortFormat = "short"; 
    private static final String mediumFormat = "medium";

    /**
     * This calendar is shared by all instances. provideUniqueDefaultValues repositions it on every
     * call.
     */
    private static Calendar rangeCalendar = Calendar.getInstance(TimeZone.getDefault(),
                                                       NdProviderContext.getPersistentLocale());

    // Calendar used by convertToJavaObject()
    private static NdCalendar ndCalendar = 
        new NdCalendar(TimeZone.getDefault(), NdProviderContext.getPersistentLocale());

    // The SimpleDateFormat (with persistent locale) used for content
    private static SimpleDateFormat persistentParser;

    private static SimpleDateFormat persistentFormatter;

    // The DateFormats for the SHORT, MEDIUM, LONG, and FULL display locale forms
    // Used by parseAnyFormat()
    private static DateFormat shortLocaleParser;
    private static DateFormat mediumLocaleParser;
    private static DateFormat longLocaleParser;
    private static DateFormat fullLocaleParser;

    // DateFormat for parsing dd-MMM-yyyy H:mm:ss form
    private static DateFormat dashedSecondsParser;
    // DateFormat for parsing dd-MMM-yyyy H:mm form
    private static DateFormat dashedMinutesParser;

    private static Locale lastDisplayLocale;

    // A Hashtable of NdProviderArgDescriptors keyed on argument name:
    private static Hashtable argDescriptors;

    private int outputFormatStyle;

    static {
        TimeZone tz = TimeZone.getDefault(); 
        // Establish external parsers for the dashed timestamp forms:
        dashedSecondsParser = new SimpleDateFormat("dd-MMM-yyyy H:mm:ss", Locale.US);
        dashedSecondsParser.setTimeZone(tz); 
        dashedSecondsParser.setLenient(false);

        dashedMinutesParser = new SimpleDateFormat("dd-MMM-yyyy H:mm", Locale.US);
        dashedMinutesParser.setTimeZone(tz); 
        dashedMinutesParser.setLenient(false);

        // Establish persistent parsers and formatters:
        Locale persistLocale = NdProviderContext.getPersistentLocale();
        // The persistent form is "d-MMM-yyyy HH:mm:ss" in the persistent locale, the same pattern
        // localizeTimestamp applies for other locales. Parsing and formatting use separate
        // instances.
        persistentParser = 
            new SimpleDateFormat("d-MMM-yyyy HH:mm:ss", persistLocale);
        persistentFormatter = 
            new SimpleDateFormat("d-MMM-yyyy HH:mm:ss", persistLocale);

        // With capacity 11 and load factor 1.0, the table does not rehash until it holds more than
        // 11 entries.
        argDescriptors = new Hashtable(11, 1.0f);
        argDescriptors.put(outputFormatArg,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        // Add upper and lower limits argument descriptors:
        addArgDescriptors(argDescriptors);
    }

    public NdTimestampProvider()
    {
    }

    public NdProviderArgDescriptor getDescriptor(String argumentName) 
               throws NdTemplateException
    {
        NdProviderArgDescriptor ans = 
            (NdProviderArgDescriptor)argDescriptors.get(argumentName);
        // An unknown argument name throws instead of returning null.
        if (ans == null) {
            throw new NdTemplateException(
                        NdStrings.formatWithTwo("InvalidArgumentName", argumentName,
                                getClass().getName()));
        }
        return ans;
    }

    public String getProviderType(NdProviderContext ctx)
    {
        return "Timestamp provider";
    }

    public void reset(NdProviderContext ctx) throws NdTemplateException
    {
        super.reset(ctx);
        // The output style goes back to MEDIUM, the same default offered in the design
        // descriptors.
        outputFormatStyle = DateFormat.MEDIUM;
    }

    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] names) 
                throws NdTemplateException
    {
        super.setArgs(ctx, names);

        for (int j = 0; j < names.length; j++) {
            String argName = names[j].getName();
            // The output-format value is matched case-insensitively here. A null value keeps the
            // style set by reset, which is MEDIUM, and any other value is rejected.
            if (argName.equals(outputFormatArg)) {
                String argValue = names[j].getValue();
                if (argValue != null) {
                    if (argValue.equalsIgnoreCase(shortFormat)) {
                        outputFormatStyle = DateFormat.SHORT;
                    }
                    else if (argValue.equalsIgnoreCase(mediumFormat)) {
                        outputFormatStyle = DateFormat.MEDIUM;
                    }
                    else {
                        throw new NdTemplateException(
                                NdStrings.formatWithOne("InvalidTimestampFormatType", argName)
                                );
                    }
                }
            }
        }
    }

    /**
     * Parse a constraint value in any of the accepted timestamp forms.
     * @param selector name of the argument.  "lower-bound", or "upper-bound"
     * @param s the timestamp text
     * @return a Date corresponding to the passed timestamp value.
     * @throws NdTemplateException on failure, with a formatted message explaining
     * the problem.
     */
    private Date parseConstraintDate(String selector, String s)
                        throws NdTemplateException
    {
        Date ans;
        // The text is trimmed before parsing, but the error message carries the selector and the
        // untrimmed text.
        ans = parseAnyFormat(s.trim());
        if (ans == null) {
            throw new NdTemplateException(NdStrings.formatWithTwo(
                                "InvalidTimestampConstraint", selector, s));
        }
        return ans;
    }

    // See if timestamp value meets constraints
    private boolean isWithinBounds(Date value, NdProviderContext ctx)
        throws NdTemplateException
    {
        /*
         * If the value is within the range specified by lower-bound and 
         * upper-bound, return true, else return false.
         */
        String lowerBoundStr = getLowerBound(ctx);
        Date lowerBound = null;
        if (lowerBoundStr != null) {
            lowerBound = parseConstraintDate("lower-bound", lowerBoundStr);
        }
        String upperBoundStr = getUpperBound(ctx);
        Date upperBound = null;
        if (upperBoundStr != null) {
            upperBound = parseConstraintDate("upper-bound", upperBoundStr);
        }

        // Both bounds are inclusive, and a missing bound leaves that side open. Bounds are
        // reparsed on each call, so they are read with whatever locale parsers are current.
        if (lowerBound != null && value.getTime() < lowerBound.getTime()) {
            return false;
        }
        if (upperBound != null && value.getTime() > upperBound.getTime()) {
            return false;
        }
        return true;
    }

    private Date parseWith(String strValue, DateFormat fmt) throws ParseException
    {
        // A parser is null when initLocaleFormats could not build that locale form. Throwing
        // ParseException here lets parseAnyFormat move on to the next form instead of stopping.
        if (fmt == null) {
            //
            // a missing format is reported to the callers as a parse failure
            //
            throw new ParseException(strValue, 0);
        }
        return fmt.parse(strValue);
    }

    // Utility routine to reparse and reformat a timestamp string
    //
    private String reformat(String value,
                            DateFormat parseFmt,
                            DateFormat reformatter) throws ParseException
    {
        Date parsed = parseWith(value, parseFmt);
        // transform the Date into a String, using the reformatter's pattern
        return reformatter.format(parsed);
    }

    /**
     * Remove the 'time zone' format character (z) fom the passed DateFormat.
     * Assumes the passed DateFormat is a SimpleDateFormat.
     *
     * @return a new DateFormat of the same pattern as the input, but with the
     * 'time zone' format character stripped.
     */
    private static SimpleDateFormat stripTimeZoneFromPattern(DateFormat fmt,
                                                             Locale loc) 
            throws NdTemplateException
    {
        try {
            StringBuffer pattern = 
                new StringBuffer(((SimpleDateFormat)fmt).toPattern());

            boolean inquotes = false;

            for (int i = 0; i < pattern.length(); ) {
                switch (pattern.charAt(i)) {
                    default:
                        i++;
                        break;
                    // Text between single quotes is literal. Inside quotes, a doubled quote is an
                    // escaped quote and is skipped as a pair, so it does not end the quoted
                    // section.
                    case '\'':
                        if (inquotes) {
                            //
                            // end of quotes or an escaped quote
                            //
                            if (i == pattern.length() - 1
                                    || pattern.charAt(i+1) != '\'') { // last quote or the next is not a quote
                                inquotes = false;
                                i++;
                            }
                            else {
                                i += 2;
                            }
                        }
                        else {
                            inquotes = true;
                            ++i;
                        }
                        break;
                    // Each 'z' is cut out without advancing i, so the same index is examined again
                    // and a run such as "zzzz" disappears one letter per pass. For example,
                    // "h:mm:ss a z" becomes "h:mm:ss a ", keeping the space that preceded the
                    // zone.
                    case 'z': {
                        /*
                         * Move any trailing characters one
                         * position to the left.
                         */
                        int len = pattern.length();
                        char[] trailer =
                            new char[len - i - 1]; // N trailing chars

                        /*
                         * If the 'z' isn't the last character, then 
                         * chop it out. In either case, set the string
                         * length to the leading index (which always
                         * removes at least the 'z'
                         */
                        if (i + 1 < len) {
                            pattern.getChars(i+1, len, trailer, 0);
                        }
                        pattern.setLength(i);
                                              //truncates the z
                        pattern.append(trailer);
                        break;
                    }
                }
            }
            return new SimpleDateFormat(pattern.toString(), loc);
        }
        catch (ClassCastException cce) {
            NdTemplateException te =
                   new NdTemplateException( NdStrings.getText("InvalidDateFormat") );
            throw(te);
        }
    }

    /**
     * Convert a persistent-format timestamp to the format for the current
     * display locale, using the configured output format style without the
     * time zone.
     */
    private String formatForDisplayLocale(String value) throws NdTemplateException
    {
        try {
            Locale displayLoc = NdProviderContext.getDisplayLocale();
            // Build the display-locale reformatter with the 'z' stripped
            // from its pattern.
            DateFormat reformatter = stripTimeZoneFromPattern(
                        DateFormat.getDateTimeInstance(
                            outputFormatStyle, outputFormatStyle, displayLoc),
                            displayLoc);
            // The default time zone must be set:
            reformatter.setTimeZone(TimeZone.getDefault());

            // The value must be in the persistent format. The reformatter is rebuilt on every call
            // from the current display locale and output style, and is not cached the way the
            // parsers are.
            return reformat(value, persistentParser, reformatter);
        }
        catch (ParseException pe) {
            throw new NdTemplateException(NdStrings.formatWithTwo(("InvalidTimestampInLocale"),
                                          value, NdProviderContext.getDisplayLocale()));
        }
    }


    private String localizeTimestamp(String value, Locale targetLoc) throws NdTemplateException
    {
        try {

            // This is a reference comparison. When the target is the persistent locale object
            // itself, the value is returned exactly as given, without being parsed.
            if (targetLoc != NdProviderContext.getPersistentLocale()) {
                DateFormat reformatter =
                    new SimpleDateFormat("d-MMM-yyyy HH:mm:ss", targetLoc);
                reformatter.setTimeZone(TimeZone.getDefault());
                value = reformat(value, persistentParser, reformatter);
            }
            return value;
        }
        catch (ParseException pe) {
            throw new NdTemplateException(NdStrings.formatWithTwo(("InvalidTimestampInLocale"),
                                          value, targetLoc));
        }
    }

    public String convertToContentValue(NdProviderContext ctx, String displayString)
                   throws NdTemplateException
    {
        // A content value must parse in the persistent format and lie within the bounds before it
        // is localized. A failure is passed to valueFailsRangeConstraint.
        if (!validateInstantiationValue(ctx, displayString)) {
            valueFailsRangeConstraint("Timestamp", displayString);
        }

        return localizeTimestamp(displayString, NdProviderContext.getContentLocale());
    }


    // Convert a persistent-format timestamp to the display form for the
    // current display locale
    //
    public Object convertToDisplayValue(NdProviderContext ctx, String lsValue)
                   throws NdTemplateException
    {
        return(formatForDisplayLocale(lsValue));
    }

    // Convert a String containing a timestamp in the display locale format
    // to the persistent format
    //
    public String convertFromDisplayValue(NdProviderContext ctx, Object displayValue)
                   throws NdTemplateException
    {
        if (displayValue == null) {
            throw new NdValueConversionException(NdStrings.formatWithOne("InvalidTimestampValue", NdStrings.getText("Null")));
        }
        try {
               // See if currentDisplayLocale has changed, if so
               // need to reinitialize our DateFormats
            Locale displayLoc = NdProviderContext.getDisplayLocale();
            // Locales are compared by reference, so a different but equal Locale object also
            // triggers a rebuild. The parsers are static, so rebuilding them changes how
            // parseAnyFormat reads values, including bounds, for every instance.
            if( displayLoc != lastDisplayLocale ){
                  initLocaleFormats( displayLoc );
                  lastDisplayLocale = displayLoc;
               }
            // See if we can parse it in various standard formats
            String strValue = (String)displayValue;
            Date parsed = parseAnyFormat(strValue);
            if (parsed == null) {
                throw new NdValueConversionException(
                      NdStrings.formatWithOne("InvalidTimestampValue", displayValue));
            }
            // It parsed, so return new value in persistent format
            return persistentFormatter.format(parsed);
        }
        catch (ClassCastException cce) {
            throw new NdValueConversionException(NdStrings.formatWithOne("InvalidTimestampValue",
                       (displayValue != null) ? displayValue.toString() : NdStrings.getText("Null")));
        }
    }

    // Try to parse a timestamp string in various external formats
    //
    private Date parseAnyFormat(String value)
    {
      Date ans;

      value = value.trim();

      // If no display-locale conversion has run yet, the locale parsers are built for the JVM
      // default locale.
      if( lastDisplayLocale == null ){
         initLocaleFormats( Locale.getDefault() );
         lastDisplayLocale = Locale.getDefault();
      }

      // See which format it's in, if any
      try {
         ans = parseWith(value, fullLocaleParser);
         return ans;
      }
      catch (ParseException pe1) {
         try {
            ans = parseWith(value, longLocaleParser);
            return ans;
         }
         catch (ParseException pe2) {
            try {
               ans = parseWith(value, mediumLocaleParser);
               return ans;
            }
            catch (ParseException pe3) {
               try {
                  ans = parseWith(value, shortLocaleParser);
                  return ans;
               }
               catch (ParseException pe4) {
                  try {
                     ans = parseWith(value, dashedSecondsParser);
                     return ans;
                  }
                  catch (ParseException pe5) {
                     try {
                        ans = parseWith(value, dashedMinutesParser);
                        return ans;
                     }
                     catch (ParseException pe6) {
                        ;
                     }
                  }
               }
            }
         }
      }
      // Null means no form matched. Each caller turns null into its own error.
      return null;
    }

   // build DateFormat parsers for this locale
   private static void initLocaleFormats(Locale locale )
   {
      // Each of the four forms is built on its own, so if one fails only that parser is null.
      // Non-lenient parsing makes a value like month 13 fail instead of rolling over into the next
      // year.
      TimeZone tz = TimeZone.getDefault();
      try {
         // Create the various DateFormat parsers for the currentDisplayLocale.
         // These are explicitly set not-lenient, to cause failures
         // on values that do not precisely match the format required.
         shortLocaleParser =
               stripTimeZoneFromPattern(DateFormat.getDateTimeInstance(
                                       DateFormat.SHORT,
                                       DateFormat.SHORT,
                                       locale),
                                       locale);
         shortLocaleParser.setTimeZone(tz);
         shortLocaleParser.setLenient(false);
      }
      catch (NdTemplateException ste) {
         shortLocaleParser = null;
      }

      try {
         mediumLocaleParser =
               stripTimeZoneFromPattern(DateFormat.getDateTimeInstance(
                                       DateFormat.MEDIUM,
                                       DateFormat.MEDIUM,
                                       locale),
                                       locale);
         mediumLocaleParser.setTimeZone(tz);
         mediumLocaleParser.setLenient(false);
      }
      catch (NdTemplateException ste) {
         mediumLocaleParser = null;
      }

      try {
         longLocaleParser =
               stripTimeZoneFromPattern(DateFormat.getDateTimeInstance(
                                       DateFormat.LONG, DateFormat.LONG,
                                       locale),
                                       locale);
         longLocaleParser.setTimeZone(tz);
         longLocaleParser.setLenient(false);
      }
      catch (NdTemplateException ste) {
         longLocaleParser = null;
      }

      try {
         fullLocaleParser =
               stripTimeZoneFromPattern(DateFormat.getDateTimeInstance(
                               DateFormat.FULL,
                               DateFormat.FULL,
                               locale),
                               locale);
         fullLocaleParser.setTimeZone(tz);
         fullLocaleParser.setLenient(false);
      }
      catch (NdTemplateException ste) {
         fullLocaleParser = null;
      }
   } // initLocaleFormats

    public Object convertToJavaObject(NdProviderContext ctx, String value)
                   throws NdTemplateException
    {
        try {
            // The value is trimmed before NdCalendar parses it. A ParseException becomes
            // InvalidTimestampValue.
            return ndCalendar.timestamp(value.trim());
        }
        catch (ParseException pe) {
            throw new NdTemplateException(NdStrings.formatWithOne("InvalidTimestampValue", value));
        }
    }

    // Convert an NdTimestamp to the persistent timestamp format
    //
    public String convertFromJavaObject(NdProviderContext ctx,
                                        Object       value)
                   throws NdTemplateException
    {
        try {
            Date javaDate = ((NdTimestamp)value).getJavaDate();
            return persistentFormatter.format(javaDate);
        }
        catch (Exception ex) {
            throw new NdTemplateException(NdStrings.formatWithOne("InvalidTimestampValue",
                           (value != null) ? value.toString(): NdStrings.getText("Null")));
        }
    }

//  Cache the class
    private static Class ndTimestampClass;
    public Class getValueClass(NdProviderContext ctx)
    {
        // The class is loaded lazily and then cached. If it cannot be found, loadClass throws
        // NoClassDefFoundError, an Error rather than an NdTemplateException.
        if( ndTimestampClass != null ){
           return ndTimestampClass;
        }else{
           return (ndTimestampClass = loadClass("com.quarilix.objects.java.NdTimestamp"));
        }
    }

    public boolean validateInstantiationValue(NdProviderContext ctx, String value)
                   throws NdTemplateException
    {
        try {
            Date valueDate = parseWith(value, persistentParser);
            return isWithinBounds(valueDate, ctx);
        }
        catch (ParseException pe) {
//
//  Don't complete the provider instantiation because the Timestamp value
//  won't parse in persistent format.
//
            return false;
        }
    }

    public String provideDefaultValue(NdProviderContext ctx)
                   throws NdTemplateException
    {
        /*
         * If the lower-bound argument is present, use it as the default
         * value, else if upper bound is present, use it as the default.
         * If neither are present, just use the current system time.
         */
        Date current;
        // The lower bound takes precedence over the upper. With neither bound, the current time is
        // used, and the result is always in the persistent format.
        String lowerBoundStr = getLowerBound(ctx);
        if (lowerBoundStr != null) {
            current = parseConstraintDate("lower-bound", lowerBoundStr);
        }
        else {
            String upperBoundStr = getUpperBound(ctx);
            if (upperBoundStr != null) {
                current = parseConstraintDate("upper-bound", upperBoundStr);
            }
            else {
                current = new Date();
            }
        }
        return persistentFormatter.format(current);
    }

    public String[] provideUniqueDefaultValues(NdProviderContext ctx, int numberNeeded)
                 throws NdTemplateException
    {
        Date current;
        Date limit = null; 
        Date lowerBound;
        Date upperBound;
        int increment;
        boolean forwardDirection;
        
        Vector ans = new Vector();
        String lowerBoundStr = getLowerBound(ctx);
        String lowBoundOrNull = null;
        String upperBoundStr = getUpperBound(ctx);
        String highBoundOrNull = null;
        /*
         * If the lower-bound argument is present, start at it and count
         * forward; else if upper bound is present, start at it and count
         * backward. If neither are present, start at the current system time.
         */

        if (lowerBoundStr != null && upperBoundStr != null) {
            lowerBound = parseConstraintDate("lower-bound", lowerBoundStr);
            upperBound = parseConstraintDate("upper-bound", upperBoundStr);
            current = lowerBound;
            // When both bounds are given, the limit is lower plus numberNeeded seconds, capped at
            // upper. Example: lower 10:00:00, upper 10:00:02 and numberNeeded 5 give a limit of
            // 10:00:02, which yields three values.
            rangeCalendar.setTime(lowerBound);
            forwardDirection = true;
            // Limit the count to produce only values that fit in the range.
            rangeCalendar.add(Calendar.SECOND, numberNeeded);
            limit = rangeCalendar.getTime();
            if (limit.getTime() > upperBound.getTime()) {
                limit = upperBound;
            }
        }
        else if (lowerBoundStr != null) {
            current = parseConstraintDate("lower-bound", lowerBoundStr);
            forwardDirection = true;
        }
        else if (upperBoundStr != null) {
            current = parseConstraintDate("upper-bound", upperBoundStr);
            forwardDirection = false;
        }
        else {
            current = new Date();
            forwardDirection = true;
        }
        // This must come after the limit computation, because that computation moved rangeCalendar
        // forward.
        rangeCalendar.setTime(current);
        increment = forwardDirection ? 1 : -1;

        // Produce the number requested, stopping early once the limit
        // date is passed.
        for (int i = 0; i < numberNeeded; i++) {
            // If there is a limit date, see if it's exceeded
            if (limit == null
                    || (forwardDirection && rangeCalendar.getTime().getTime() <= limit.getTime())
                    || (!forwardDirection && rangeCalendar.getTime().getTime() >= limit.getTime())) {
                ans.addElement(persistentFormatter.format(rangeCalendar.getTime()));
                rangeCalendar.add(Calendar.SECOND, increment);
            }
            else {
                break;
            }
        }

        // The result may be shorter than numberNeeded. A zero or negative numberNeeded gives an
        // empty array.
        String retArray[] = new String[ans.size()];
        ans.copyInto(retArray);
        return retArray;
    }

    public void validateArgument(String argKey, String argValue)
                  throws NdArgumentValidationException
    {
        if ( argKey.equals("lower-bound") || argKey.equals("upper-bound")) {
            try {
                parseConstraintDate(argKey, argValue);
            }
            catch (NdTemplateException tEx) {
                throw new NdArgumentValidationException(argKey, argValue, 
                                ((NdWrappedException)tEx).getMessage());
            }
        }
        else if (argKey.equals(outputFormatArg)) {
            // This check is an exact, case-sensitive match, whereas setArgs ignores case.
            if (argValue.equals(shortFormat)
                    || argValue.equals(mediumFormat)) {
            }
            else {
                throw new NdArgumentValidationException(argKey, argValue,
                            NdStrings.formatWithTwo("TimestampProviderArgIsInvalid",
                                argKey, argValue));
            }
        }
    }

   /**
    * Validate each argument, and then verify the interrelated arguments:
    * lower-bound and upper-bound, if both present, must be in the correct
    * order.
    */
   public void validateAllArguments(String argTags[], String values[])
                  throws NdArgumentValidationException
   {
       // Iterate over each tag and value.
       Date lowerDateArg = null;
       Date upperDateArg = null;
       int lowerArgIndex = -1;
       int upperArgIndex = -1;

       for( int i = 0; i < argTags.length; i++ ){
          // Validate this one.
          validateArgument( argTags[ i ], values[ i ] );
          // Save lower and upper bounds for later comparison.
          if( argTags[ i ].equals("lower-bound") ){
             lowerArgIndex = i;
             lowerDateArg = parseAnyFormat(values[ i ] );
          }
          else if( argTags[ i ].equals("upper-bound")){
             upperArgIndex = i;
             upperDateArg = parseAnyFormat(values[ i ] );
          }
       }

       // Now, if both bounds were found, the lower must not be after the upper.
       if( lowerArgIndex != -1 && upperArgIndex != -1
             && lowerDateArg.getTime() > upperDateArg.getTime()) {

          // An invalid lower bound was specified.
          String errTag[] = new String[ 2 ];
          errTag[ 0 ] = argTags[ lowerArgIndex ];
          errTag[ 1 ] = argTags[ upperArgIndex ];
          String errVal[] = new String[ 2 ];
          errVal[ 0 ] = values[ lowerArgIndex ];
          errVal[ 1 ] = values[ upperArgIndex ];

          throw new NdArgumentValidationException( errTag, errVal,
             NdStrings.getText("TimestampProviderInvalidLowerLimit") );

       }
   }

    public String getDisplayName(NdProviderContext ctx)
                    throws NdTemplateException
    {
        return NdStrings.getText("TimestampProviderDisplayName");
    }

    public String getDescription(NdProviderContext ctx)
                    throws NdTemplateException
    {
        return NdStrings.getText("TimestampProviderDescription");
    }

    public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException
    {
        return "TimestampProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
                                  throws NdTemplateException
    {
       NdDesignProviderArg rangeArgs[] = getRangeArgumentDescriptors( 8 );
       NdDesignProviderSelectableArg formatArg = 
                  new NdDesignProviderSelectableArg(outputFormatArg);
       formatArg.setDisplayName(NdStrings.getText("TimestampFormatArgDisplayName"));
       formatArg.setDescription(NdStrings.getText("TimestampFormatArgDescription"));
       formatArg.setChoices(new String[] {
           shortFormat,
           mediumFormat
       });
       formatArg.setDefaultValue(mediumFormat);

       // The sample choices are rendered with the current time in the JVM default locale, not the
       // display locale.
       Date dt = new Date();
       String fmt1 = NdStrings.formatWithOne("TimestampProviderDisplayFormatShort",
                               DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                              DateFormat.SHORT,
                                                              Locale.getDefault()).format( dt ));
       String fmt2 = NdStrings.formatWithOne("TimestampProviderDisplayFormatMedium",
                               DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                              DateFormat.MEDIUM,
                                                              Locale.getDefault()).format( dt ));

       formatArg.setDisplayChoices(new String[] {
          fmt1,
          fmt2
       });

       return new NdDesignProviderArg[] {
           rangeArgs[ 0 ],
           rangeArgs[ 1 ],
           formatArg
       };
    }

    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
