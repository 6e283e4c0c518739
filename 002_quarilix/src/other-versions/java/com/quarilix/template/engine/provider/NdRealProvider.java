package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Range provider for real numbers. Values are kept as strings that Double.valueOf can parse.
 * Bounds are parsed on first use and cached until reset.
 */
public class NdRealProvider extends NdRangeProvider implements
    NdProvidesDefaultValue,
    NdDesignProvider,
    NdArgumentValidator,
    NdItemTypeProvider,
    NdProviderArgInfo {
  private NumberFormat displayFormat;
  private boolean boundsLoaded;
  private double lowerBound;
  private double upperBound;

  /**
   * Formatting a double does not round its fraction under this cap unless the legacy-vendor branch
   * lowers it.
   */
  private static final int MAX_FRACTION_DIGITS = 340;

  /**
   * Read once when the class loads, so a vendor change at run time is not seen.
   */
  private static boolean isLegacyVendor = NdSystemProperties.getJavaVendorType() == 1;

  /**
   * Shared by all instances and filled once by the static block below.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1.000000f);

  static {
    NdRangeProvider.addArgDescriptors(argDescriptors);
  }

  public NdRealProvider() {
    displayFormat = NumberFormat.getInstance(NdProviderContext.getDisplayLocale());
    // NumberFormat keeps at most 3 fraction digits by default, so without this 0.12345 would
    // display as 0.123.
    displayFormat.setMaximumFractionDigits(MAX_FRACTION_DIGITS);
  }

  public NdProviderArgDescriptor getDescriptor(String pvArgName) throws NdTemplateException {
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(pvArgName);

    if (descriptor == null) {
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", pvArgName,
        getClass().getName()));
    }

    return descriptor;
  }

  public void reset(NdProviderContext pvContext) throws NdTemplateException {
    super.reset(pvContext);
    // Clearing the cache makes the next bounds check re-read the bound arguments.
    boundsLoaded = false;
  }

  public String getProviderType(NdProviderContext pvContext) {
    return "Real provider";
  }

  /**
   * Double.valueOf also accepts forms such as "NaN", "Infinity" and exponents, so these pass as
   * bounds.
   */
  private double parseBound(String pvBoundName, String pvData) throws NdTemplateException {
    try {
      // Check for valid number
      return Double.valueOf(pvData.trim()).doubleValue();
    }
    catch (NumberFormatException e) {
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidRealConstraint", pvBoundName,
        pvData));
    }
  }

  /**
   * A missing bound becomes the largest finite double on that side. Every finite value then passes
   * that side, but "Infinity" does not.
   */
  private void loadBounds(NdProviderContext pvContext) throws NdTemplateException {
    // Load the upper and lower bounds
    String upperBoundStr = getUpperBound(pvContext);
    String lowerBoundStr = getLowerBound(pvContext);

    if (lowerBoundStr != null) {
      lowerBound = parseBound("lower-bound", lowerBoundStr);
    }
    else {
      lowerBound = -Double.MAX_VALUE;
    }

    if (upperBoundStr != null) {
      upperBound = parseBound("upper-bound", upperBoundStr);
    }
    else {
      upperBound = Double.MAX_VALUE;
    }

    boundsLoaded = true;
  }

  private boolean isInBounds(double pvValue, NdProviderContext pvContext) throws
      NdTemplateException {
    // Load the upper and lower bounds
    String upperBoundStr = getUpperBound(pvContext);
    String lowerBoundStr = getLowerBound(pvContext);

    // Bounds are loaded once. Bound changes made without a reset are not seen.
    if (!boundsLoaded) {
      loadBounds(pvContext);
    }

    // Both ends are inclusive. NaN fails every comparison, so "NaN" is never in bounds.
    if (pvValue >= lowerBound && pvValue <= upperBound) {
      return true;
    }

    return false;
  }

  /**
   * A value Double.valueOf cannot parse throws NumberFormatException, and the caller turns it into
   * a template exception.
   */
  private String formatForLocale(String pvValue, Locale pvContentLocale) {
    NumberFormat nf = NumberFormat.getInstance(pvContentLocale);
    nf.setMaximumFractionDigits(MAX_FRACTION_DIGITS);

    // Parse the data
    double num = Double.valueOf(pvValue.trim()).doubleValue();

    if (isLegacyVendor) {
      setFractionDigitsForMagnitude(num, nf);
    }

    // Return the formatted string
    return nf.format(num);
  }

  /**
   * Values below the threshold get 6 fraction digits and values at or above it get 2. Negative
   * numbers always get 6. For example, 123.4567891 formats as 123.456789.
   */
  private void setFractionDigitsForMagnitude(double pvNumber, NumberFormat pvNumberFormat) {
    // Depending on the size of the number, include the appropriate number of
    // digits after the decimal point.
    // For large numbers, limit the number of fractional digits we display.
    if (pvNumber < 5.0000000001E10) {
      pvNumberFormat.setMaximumFractionDigits(6);
    }
    else {
      pvNumberFormat.setMaximumFractionDigits(2);
    }
  }

  public String convertToContentValue(NdProviderContext pvContext, String pvValue) throws
      NdTemplateException {
    if (!validateInstantiationValue(pvContext, pvValue)) {
      valueFailsRangeConstraint("Real", pvValue);
    }

    try {
      Locale contentLocale = NdProviderContext.getContentLocale();

      // This compares references, so only the same Locale instance skips reformatting. When it is
      // skipped, the value is returned exactly as given, untrimmed.
      if (contentLocale != NdProviderContext.getPersistentLocale()) {
        // Format according to the content locale
        pvValue = formatForLocale(pvValue, contentLocale);
      }

      return pvValue;
    }
    catch (NumberFormatException e) {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidRealValue", pvValue));
    }
  }

  public Object convertToDisplayValue(NdProviderContext pvContext, String pvValue) throws
      NdTemplateException {
    String saveValue = pvValue;

    try {
      // Parse the data into a java double.
      double num = Double.valueOf(pvValue.trim()).doubleValue();

      // Every call in this branch sets the limit again, so one number's limit does not carry over
      // to the next.
      if (isLegacyVendor) {
        setFractionDigitsForMagnitude(num, displayFormat);
      }

      // Return the display format string
      return displayFormat.format(num);
    }
    catch (NumberFormatException e) {
      // Return a NdTemplateException to signal to the client that they need to
      // give us a better value
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidRealValue", saveValue));
    }
  }

  public String convertFromDisplayValue(NdProviderContext pvContext, Object pvValue) throws
      NdTemplateException {
    if (pvValue == null) {
      throw new NdValueConversionException(NdStrings.formatWithOne("InvalidRealValue", NdStrings.getText("Null")));
    }
    try {
      String value = ( (String) pvValue).trim();
      // NumberFormat.parse stops at the first character it cannot use, so "1.5abc" yields 1.5. The
      // result depends on the display locale: in a US locale "1,234.5" gives "1234.5".
      Number number = displayFormat.parse(value.toUpperCase());
      // Whole numbers come back as Long, so "12" returns "12", not "12.0".
      String result = number.toString();
      return result;
    }
    catch (ClassCastException e) {
      throw new NdValueConversionException(NdStrings.formatWithOne("InvalidRealValue",
                                                                   (pvValue != null) ?
                                                                   pvValue.toString() :
                                                                   NdStrings.getText("Null")));
    }
    catch (ParseException e) {
      // Return a NdValueConversionException to signal to the client that they need to
      // give us a better value
      throw new NdValueConversionException(NdStrings.formatWithOne("InvalidRealValue", pvValue));
    }
  }

  public Object convertToJavaObject(NdProviderContext pvContext, String pvValue) throws
      NdTemplateException {
    try {
      // Assume the value is a java double parseable string
      return Double.valueOf(pvValue.trim());
    }
    catch (NumberFormatException e) {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidRealValue", pvValue));
    }
  }

  // Return the String representation of the java object. The assumption is that
  // the String representation of the java object will be able to be parsed back
  // into a java object by the convertToJavaObject method of this provider.
  public String convertFromJavaObject(NdProviderContext pvContext, Object pvValue) throws
      NdTemplateException {
    // Double.toString output can always be parsed back by convertToJavaObject.
    return ( (Double) pvValue).toString();
  }

  public Class getValueClass(NdProviderContext pvContext) {
    return Double.class;
  }

  public boolean validateInstantiationValue(NdProviderContext pvContext, String pvValue) throws
      NdTemplateException {
    try {
      double num = Double.valueOf(pvValue).doubleValue();

      // Values Double.valueOf cannot parse count as invalid, not as an error.
      return isInBounds(num, pvContext);
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  public String provideDefaultValue(NdProviderContext pvContext) throws
      NdTemplateException {
    String defaultValue = super.provideDefaultValue(pvContext);

    if (defaultValue == null) {
      // The fallback is not checked against the bounds.
      defaultValue = "0.0";
    }

    return defaultValue;
  }

  /**
   * With both bounds, the values are evenly spaced from lower to upper. For example, 0 to 10 with
   * pvCount 5 gives inc 2.5: 0.0, 2.5, 5.0, 7.5, 10.0. Repeated addition can leave the last value
   * a rounding step away from the upper bound. With pvCount 1 only the lower bound is returned,
   * and with 0 the array is empty.
   */
  public String[] provideUniqueDefaultValues(NdProviderContext pvContext, int pvCount) throws
      NdTemplateException {
    if (!boundsLoaded) {
      loadBounds(pvContext);
    }

    // Load the upper and lower bounds
    String upperBoundStr = getUpperBound(pvContext);
    String lowerBoundStr = getLowerBound(pvContext);

    double curValue;
    double inc;

    // We need to pick incremental values starting at the lower bound
    // and increasing by an amount so that the last value is equal to
    // the upper bound.
    if ( (lowerBoundStr != null) && (upperBoundStr != null)) {
      // Both bounds
      curValue = lowerBound;
      inc = (pvCount != 1 ? ( (upperBound - lowerBound) / (pvCount - 1)) : 0);
    }
    else if (lowerBoundStr != null) {
      // Only lower bound. Start at that point.
      curValue = lowerBound;
      inc = 1.0;
    }
    else if (upperBoundStr != null) {
      // Only upper bound. Start at that point
      curValue = upperBound;
      // With only an upper bound, the values count down from it.
      inc = -1.0;
    }
    else {
      // No bounds. Start at 0, and keep increasing by 1.
      curValue = 0.0;
      inc = 1.0;
    }

    // Create the default values
    String[] dValues = new String[pvCount];
    for (int i = 0; i < pvCount; i++) {
      dValues[i] = String.valueOf(curValue);
      curValue += inc;
    }

    return dValues;
  }

  /**
   * Only the two bound names are checked, and any other name is accepted unchanged.
   */
  public void validateArgument(String pvName, String pvValue) throws
      NdArgumentValidationException {
    // Only checking the bounds
    if (pvName.equals("lower-bound") || pvName.equals("upper-bound")) {
      // Check for valid number
      try {
        parseBound(pvName, pvValue);
        return;
      }
      catch (NdTemplateException e) {
        throw new NdArgumentValidationException(pvName, pvValue, ( (NdWrappedException) e).getMessage());
      }
    }
  }

  /**
   * The name and value arrays are parallel. If a bound name is repeated, the last one wins.
   */
  public void validateAllArguments(String[] pvNameArr, String[] pvValueArr) throws
      NdArgumentValidationException {
    // Check for invalid bounds
    int lBoundIndex = -1;
    int uBoundIndex = -1;
    double lBound = 0;
    double uBound = 0;

    for (int i = 0; i < pvNameArr.length; i++) {
      validateArgument(pvNameArr[i], pvValueArr[i]);

      if (pvNameArr[i].equals("lower-bound")) {
        lBoundIndex = i;
        try {
          lBound = Double.valueOf(pvValueArr[i].trim()).doubleValue();
        }
        catch (NumberFormatException e) {
          // Nothing to do here
        }
      }
      else if (pvNameArr[i].equals("upper-bound")) {
        uBoundIndex = i;
        try {
          uBound = Double.valueOf(pvValueArr[i].trim()).doubleValue();
        }
        catch (NumberFormatException e) {
          // Nothing to do here
        }
      }
    }

    // If the lower bound of this range
    // is greater than the upper bound, throw a NdArgumentValidationException.
    if ( (lBoundIndex != -1) && (uBoundIndex != -1) && (lBound > uBound)) {
      String[] names = {
                       pvNameArr[lBoundIndex], pvNameArr[uBoundIndex]};
      String[] values = {
                        pvValueArr[lBoundIndex], pvValueArr[uBoundIndex]};
      throw new NdArgumentValidationException(names, values,
                                              NdStrings.getText("RealProviderInvalidLowerLimit"));
    }
  }

  public String getDisplayName(NdProviderContext pvContext) throws
      NdTemplateException {
    return NdStrings.getText("RealProviderDisplayName");
  }

  public String getDescription(NdProviderContext pvContext) throws
      NdTemplateException {
    return NdStrings.getText("RealProviderDescription");
  }

  public String getDisplayKey(NdProviderContext pvContext) throws NdTemplateException {
    return "RealProvider";
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext pvContext) throws
      NdTemplateException {
    NdDesignProviderArg[] argDescriptors;
    final int NUM_ARGUMENTS = 4;

    // Get base descriptions
    argDescriptors = getRangeArgumentDescriptors(NUM_ARGUMENTS);

    return argDescriptors;
  }
} // End class NdRealProvider
