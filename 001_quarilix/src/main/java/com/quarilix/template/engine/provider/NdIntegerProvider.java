package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A Field provider that provides valid values for Long.
 * <p>
 * A string is a valid value if it represents a valid integer within an optional lower and/or upper bound
 * specified by the constraints "lower-bound" and "upper-bound", respectively.  The bounds are strings
 * that represent integer values and can have leading and trailing white space, which is ignored.
 * The value of each bound is inclusive.
 * A bound need not be specified: leaving the lower-bound unspecified effectively makes it {@code Long.MIN_VALUE};
 * leaving the upper-bound unspecified effectively makes it {@code Long.MAX_VALUE}.
 * The lower bound may not be greater than the upper bound.
 * <p>Following is the valid form of an integer value (surrounding whitespace ignored)
 * <pre>
 * 	integer = [ sign ] {digit}+
 * 	digit   = '0' | '1' | '2' | '3' | '4' | '5' | '6' | '7' | '8' | '9'
 * 	sign    = '-' | '+'
 * </pre>
 */
public class NdIntegerProvider extends NdRangeProvider
    implements NdProvidesDefaultValue,
               NdDesignProvider,
               NdArgumentValidator,
               NdItemTypeProvider,
               NdProviderArgInfo {
                   
/**
 * Constant name of the "no-separator" constraint for this Field provider.
 * <p>
 * Name: no-separator<br>
 * Type: boolean<br>
 * Default: false<p>
 * 
 * When true, display values are formatted and parsed without the locale-specific group separator
 * (the ',' in a formatted number such as "123,456,789").
 */
  public static final String ARG_NO_SEPARATOR = "no-separator";  

  
  /**
   * Holds the range arguments plus no-separator, keyed by argument name.
   */
  private static Hashtable argDescriptors = new Hashtable (11, 1);
  static {
    NdRangeProvider.addArgDescriptors(argDescriptors);
    argDescriptors.put (ARG_NO_SEPARATOR,
                        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }
  
  private long lowerBound;
  private long upperBound;
  private boolean noSeparator;
  private NumberFormat numberFormat;
  private boolean boundsLoaded;
  
  
  public NdProviderArgDescriptor getDescriptor (String argumentName)
    throws NdTemplateException {
    
    // Only names registered in the static table are accepted; any other name is rejected.
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors.get (argumentName);
    if (desc == null) {
      throw new NdUnsupportedProviderArgException (NdStrings.formatTwo ("InvalidArgumentName", 
                                                                             argumentName, 
                                                                             getClass().getName()));
    } // end if
    
    return desc;
    
  } // end getDescriptor()
  
  /**
   * Resets this provider to its state prior to any setArgs() invocations.
   */
  public void reset (NdProviderContext context)
    throws NdTemplateException {
    
    super.reset (context);
    // Forces the bounds to be parsed again after new arguments are set.
    boundsLoaded = false;
    noSeparator = false;
    // The format is rebuilt for the current display locale, and grouping is reapplied on each use.
    numberFormat = NumberFormat.getInstance (NdProviderContext.getDisplayLocale());
    
  } // end reset()

  
  public void setArgs (NdProviderContext context, NdProviderStaticArg[] args)
    throws NdTemplateException {
        
    // The superclass handles the range arguments first; only no-separator is read here.
    super.setArgs (context, args);
    
    String argName;
    String argValue;    
    for (int i = 0; i < args.length; i++) {
      argName = args[i].getName();
      argValue = args[i].getValue();
      
      if (argName.equals (ARG_NO_SEPARATOR)) {
        // Any value other than a case-insensitive "true", including null, yields false. If the
        // argument repeats, the last one wins.
        noSeparator = Boolean.valueOf (argValue);
      } // end if
    } // end for
  
  } // end setArgs()
  
  public String getProviderType (NdProviderContext context) {
    return "Integer provider";
  } // end getProviderType()
  
  private long parseBound (String constraintName, String constraintValue)
    throws NdTemplateException {
    
    long value;
    
    try {
      // Surrounding whitespace is ignored, so " 42 " and "+42" are both accepted.
      value = Long.parseLong (constraintValue.trim());
      
    } catch (NumberFormatException e) {
      throw new NdTemplateException (NdStrings.formatTwo ("InvalidIntegerConstraint", 
                                                          constraintName, 
                                                          constraintValue));
    } // end try/catch
                                                              
    return value;
    
  } // end parseBound()
  
  private void loadBounds (NdProviderContext context)
    throws NdTemplateException {
    
    String bound;
    
    bound = getUpperBound (context);
    String upperBoundStr = bound;
    
    bound = getLowerBound (context);
    String lowerBoundStr = bound;
    
    // A missing bound widens the range to the long extreme on that side.
    if (lowerBoundStr != null) {
      lowerBound = parseBound ("lower-bound", lowerBoundStr);
    } else {
      lowerBound = Long.MIN_VALUE;
    } // end if

    if (upperBoundStr != null) {
      upperBound = parseBound ("upper-bound", upperBoundStr);
    } else {
      upperBound = Long.MAX_VALUE;
    } // end if
    
    boundsLoaded = true;
    
  } // end loadBounds()
  
  private boolean isWithinBounds (long value, NdProviderContext context)
    throws NdTemplateException {
    
    // Bounds are parsed once and cached until reset() clears boundsLoaded.
    if (!boundsLoaded) {
      loadBounds (context);
    } // end if
          
    if ((value < lowerBound) || (value > upperBound)) {
      return false;
    } // end if      
    
    return true;
    
  } // end isWithinBounds()
  
  private String formatWithLocale (String longString, Locale toLocale) {
    NumberFormat nf = NumberFormat.getInstance (toLocale);
    nf.setParseIntegerOnly (true);
    // Uses the target locale's default grouping, whatever no-separator says. For example,
    // "1234567" becomes "1.234.567" for Locale.GERMANY.
    return nf.format (Long.parseLong (longString.trim()));
  } // end formatWithLocale()
    
  public String convertToContentValue (NdProviderContext context, String instantiationValue)
    throws NdTemplateException {
      
    // Invalid values are reported through valueFailsRangeConstraint before any locale formatting
    // is attempted.
    if (!validateInstantiationValue (context, instantiationValue)) {
      valueFailsRangeConstraint ("Long", instantiationValue);
    } // end if      
    
    try {
      Locale contentLocale = NdProviderContext.getContentLocale();
      // This is an identity comparison, so content is reformatted whenever the two Locale objects
      // differ, even if they are equal.
      if (contentLocale != NdProviderContext.getPersistentLocale()) {
        instantiationValue = formatWithLocale (instantiationValue, contentLocale);
      } // end if
      
    } catch (NumberFormatException e) {
      throw new NdTemplateException (NdStrings.formatOne ("InvalidIntegerValue", instantiationValue));
    } // end try/catch
    
    return instantiationValue;
    
  } // end convertToContentValue()

  
  public Object convertToDisplayValue (NdProviderContext context, String instantiationValue)
    throws NdTemplateException {
    
    long value;
    
    try {
      value = Long.parseLong (instantiationValue.trim());
      // Grouping follows no-separator. In an English locale 1234567 displays as "1,234,567", or as
      // "1234567" when no-separator is true.
      numberFormat.setGroupingUsed (!noSeparator);
      
    } catch (NumberFormatException e) {
      throw new NdTemplateException (NdStrings.formatOne ("InvalidIntegerValue", instantiationValue));
    } // end try/catch        
    
    return numberFormat.format (value);
    
  } // end convertToDisplayValue()

  
  public String convertFromDisplayValue (NdProviderContext context, Object displayValue)
    throws NdTemplateException {
    
    if (displayValue == null)
      throw new NdValueConversionException (NdStrings.formatOne ("InvalidIntegerValue", NdStrings.getString ("Null")));
    try {            
      // Applied on every call because the shared format is only rebuilt by reset(), while
      // no-separator can change in setArgs(). With grouping off, "1,234" stops parsing at the ','
      // and is rejected as trailing text.
      numberFormat.setGroupingUsed (!noSeparator);
      // Integer-only parsing stops at the decimal separator, so "12.5" parses as 12 and leaves
      // ".5" unparsed. The trailing-text check then rejects it.
      numberFormat.setParseIntegerOnly (true);
      // A display value that is not a String raises ClassCastException, which is turned into a
      // value-conversion error below.
      String displayStr = ((String)displayValue).trim();      
      ParsePosition pos = new ParsePosition(0);
      Number n = numberFormat.parse (displayStr, pos);      
      // parse returns null when nothing could be parsed, and it can return a Double rather than a
      // Long, for example for a value beyond the long range. Either result fails this check, so
      // only values that fit in a long are accepted.
      if (!(n instanceof Long)) {
        throw new NdValueConversionException (
                NdStrings.formatOne ("InvalidIntegerValue", displayValue != null ?
                                                            displayValue.toString() :
                                                            NdStrings.getString ("Null")));
      } // end if

      // Reject any characters left unparsed
      
      if (pos.getIndex() < displayStr.length()) {
        // Thrown here only so that it reaches the ParseException handler below, which reports
        // trailing text such as "12abc" or "12.5" the same way as any other bad value.
        throw new ParseException (NdStrings.formatOne ("IsNotValid", displayStr),
                                  pos.getIndex());        
      } // end if
      
      return n.toString();
      
    } catch (ClassCastException e) {
      throw new NdValueConversionException (
              NdStrings.formatOne ("InvalidIntegerValue", displayValue != null ? 
                                                          displayValue.toString() : 
                                                          NdStrings.getString ("Null")));
    } catch (ParseException e) {
      throw new NdValueConversionException (NdStrings.formatOne ("InvalidIntegerValue", displayValue));
    } // end try/catch
    
  } // end convertFromDisplayValue()

  
  public Object convertToJavaObject (NdProviderContext context, String instantiationValue)
    throws NdTemplateException {
    
    try {
      return new Long (instantiationValue.trim());
    } catch (NumberFormatException e) {
      throw new NdTemplateException (NdStrings.formatOne ("InvalidIntegerValue", instantiationValue));
    } // end try/catch
    
  } // end convertToJavaObject()
  
  
  public String convertFromJavaObject (NdProviderContext context, Object javaObject)
    throws NdTemplateException {
    
    // Any object that is not a Long raises ClassCastException.
    return ((Long)javaObject).toString();
    
  } // end convertFromJavaObject()

  
  public Class getValueClass (NdProviderContext context) {
    
    if (longClass == null) {
      longClass = classForName ("java.lang.Long");
    } // end if
    return longClass;
    
  } // end getValueClass()
  
  
  public boolean validateInstantiationValue (NdProviderContext context, String instantiationValue)
    throws NdTemplateException {
    
    long value;
    
    // Null is invalid even when validation is disabled.
    if (instantiationValue == null) {
      return false;
    } // end if

    // With validation off, any non-null string passes, including non-numeric text. Such text later
    // fails with NumberFormatException in the conversions.
    if (!context.getValidate()) {
      return true;
    } // end if
    
    try {            
      value = Long.parseLong (instantiationValue.trim());
      
    } catch (NumberFormatException e) {
      return false;
    } // end try/catch
    
    return isWithinBounds (value, context);
    
  } // end validateInstantiationValue()

  
  public int compareValues (String instantiationValue1, 
                            String instantiationValue2,
                            NdProviderContext context)
    throws NdTemplateException {
    
    long value1;
    long value2;

    try {            
      value1 = Long.parseLong (instantiationValue1.trim());
      value2 = Long.parseLong (instantiationValue2.trim());
              
    } catch (NumberFormatException e) {
      throw new NdTemplateException (e);
    } // end try/catch

    // Comparing instead of subtracting avoids overflow: Long.MIN_VALUE - 1 would wrap to a
    // positive number and give the wrong sign.
    if (value1 == value2) {
      return 0;
    } else if (value1 > value2) {
      return 1;
    } else {
      return -1;
    } // end if
    
  } // end compareValues()

  public String provideDefaultValue (NdProviderContext context)
    throws NdTemplateException {
    
    String defaultValueStr = super.provideDefaultValue (context);
    if (defaultValueStr == null) {
      // Used when the superclass supplies no default.
      defaultValueStr = "0";
    } // end if
    return defaultValueStr;
    
  } // end provideDefaultValue()

  public String[] provideUniqueDefaultValues (NdProviderContext context, int n)
    throws NdTemplateException {
    
    // lowerBound and upperBound are read below, so they must be parsed first.
    if (!boundsLoaded) {
      loadBounds (context);
    } // end if

    String upperBoundStr = getUpperBound (context);
    String lowerBoundStr = getLowerBound (context);
    long current;
    long last;
    boolean increment;
        
    // Count up from the lower bound, or down from the upper bound if only that one is set
    if ((lowerBoundStr != null) && (upperBoundStr != null)) {
      increment = true;
      current = lowerBound;
      // Both bounds are set, so the run is clamped to the range. For lower 5, upper 7 and n = 5,
      // last becomes 7 and the result is {"5","6","7"}.
      last = current + n -1;
      
      if (last > upperBound) {
        last = upperBound;
      } // end if

    } else if (lowerBoundStr != null) {
      increment = true;
      current = lowerBound;
      // One below the start, so counting up does not reach it within n steps and all n values are
      // produced. For lower 10 and n = 3 the result is 10, 11, 12.
      last = current - 1;
      
    } else if (upperBoundStr != null) {
      increment = false;
      current = upperBound;
      // Mirror of the lower-only case, counting down. For upper 10 and n = 3 the result is 10, 9,
      // 8.
      last = current + 1;
      
    } else {
      increment = true;
      current = 0;
      // With no bounds, counting starts at 0 and the -1 sentinel is not reached, giving 0, 1, 2
      // and so on.
      last = -1;
    } // end if
    
    // n must not be negative, or array creation throws NegativeArraySizeException. When n is 0 an
    // empty array is returned.
    String[] uniqueValues = new String [n];
    int count = 0;
    for (int i = 0; i < n; i++) {
      
      uniqueValues[i] = String.valueOf (current);
      count++;
      
      if (current == last) {
        break;
      } // end if
      
      if (increment) {
        current++;
      } else {
        current--;
      } // end if
    } // end for
    
    // Shrinks the result when the bounded range holds fewer than n values.
    if (count != n) {
      String[] nUniqueValues = new String [count];
      System.arraycopy (uniqueValues, 0, nUniqueValues, 0, count);
      uniqueValues = nUniqueValues;
    } // end if
    
    return uniqueValues;
    
  } // end provideUniqueDefaultValues()


  public void validateArgument (String argName, String argValue)
    throws NdArgumentValidationException {
    
    if (argName.equals ("lower-bound") ||
        argName.equals ("upper-bound")) {
      try {
        parseBound (argName, argValue);
        
      } catch (NdTemplateException e) {
        throw new NdArgumentValidationException (argName, argValue, e.getMessage());
      } // end try/catch
    } // end if
  } // end validateArgument()
  
  public void validateAllArguments (String[] argNames, String[] argValues)
    throws NdArgumentValidationException {

    // -1 marks a bound that is absent from the argument list.
    int lowerBoundIndex = -1;
    int upperBoundIndex = -1;
    long lowerBoundValue = 0, upperBoundValue = 0;
    
    for (int i = 0; i < argNames.length; i++) {
      validateArgument (argNames[i], argValues[i]);
      if (argNames[i].equals ("lower-bound")) {
        lowerBoundIndex = i;

        try {
          // Left empty because validateArgument above has already thrown for an unparseable bound.
          // If a bound name repeats, the last occurrence wins.
          lowerBoundValue = Long.parseLong (argValues[i].trim());
        } catch (NumberFormatException e) {
        } // end try/catch

      } else if (argNames[i].equals ("upper-bound")) {
        upperBoundIndex = i;

        try {
          upperBoundValue = Long.parseLong (argValues[i].trim());
        } catch (NumberFormatException e) {
        } // end try/catch

      } // end if
    } // end for

    if (lowerBoundIndex != -1 && upperBoundIndex != -1) {
      // Equal bounds are allowed and describe a single permitted value.
      if (lowerBoundValue > upperBoundValue) {
        throw new NdArgumentValidationException
          (new String [] {argNames[lowerBoundIndex], argNames[upperBoundIndex]}, 
           new String [] {argValues[lowerBoundIndex], argValues[upperBoundIndex]},
           NdStrings.getString ("IntegerProviderInvalidLowerLimit"));
      } // end if
    } // end if

  } // end validateAllArguments()

  public String getDisplayName (NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString ("IntegerProviderDisplayName");
  } // end getDisplayName()
  
  public String getDescription (NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString ("IntegerProviderDescription");
  } // end getDescription()
  
  public String getDisplayKey (NdProviderContext context) throws NdTemplateException {
    return "IntegerProvider";
  } // end getDisplayKey()
  
  public NdDesignProviderArg[] getArgumentDescriptors (NdProviderContext context) 
    throws NdTemplateException {

    NdDesignProviderArg[] superArgDescs = getRangeArgumentDescriptors (2);
    
    NdDesignProviderArg[] argDescs = new NdDesignProviderArg [superArgDescs.length + 1];
    
    System.arraycopy (superArgDescs, 0, argDescs, 0, superArgDescs.length);

    NdDesignProviderBooleanArg nullValueArg = new NdDesignProviderBooleanArg (ARG_NO_SEPARATOR, false);
    nullValueArg.setDisplayName (NdStrings.getString ("IntegerNoSeparatorArgDisplayName"));
    nullValueArg.setDescription (NdStrings.getString ("IntegerNoSeparatorArgDescription"));
    nullValueArg.setMandatory (false);
    
    // no-separator always follows the inherited range descriptors.
    argDescs[argDescs.length-1] = nullValueArg;
    
    return argDescs;
    
  } // end getArgumentDescriptors()
  
  static Class longClass;
  static Class classForName (String className) {
    try {
      return Class.forName (className);
      
    } catch (ClassNotFoundException e) {
      // A missing core class is treated as an unrecoverable linkage error.
      throw new NoClassDefFoundError (e.getMessage());
    } // end try/catch
  } // end classForName()
  
} // end class NdIntegerProvider
