/*
 * Handles whole-number placeholder values held as long integers, limited by optional lower and
 * upper bounds from its range superclass. The bounds are parsed lazily on first use and cached
 * until reset. Reset also creates the display-locale number format that the display conversions
 * need, so reset must run before them. Values move between a plain stored string, a localized
 * display string and a Long object, and the content form is localized when the content and
 * persistent locales differ. The provider also produces distinct default values inside the bounds
 * and checks bound arguments both one at a time and as a pair.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Hashtable;
import java.util.Locale;

public class NdIntegerProvider extends NdRangeProvider implements NdProvidesDefaultValue,
                                                                   NdDesignProvider,
                                                                   NdArgumentValidator,
                                                                   NdItemTypeProvider,
                                                                   NdProviderArgInfo
{
  private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
  static
  {
    // The range superclass fills in the descriptors for the bound arguments.
    addArgDescriptors(argDescriptors);
  }

  private long lowerLimit;
  private long upperLimit;
  private NumberFormat numberFormat;
  /**
   * True while lowerLimit and upperLimit hold limits parsed from the current bounds.
   */
  private boolean boundsResolved;

  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
  {
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);

    if(desc == null)
      throw new NdTemplateException
        (
          NdStrings.formatWithTwo("InvalidArgumentName", argName, this.getClass().getName())
        );
    else
      return desc;
  }

  public void reset(NdProviderContext context) throws NdTemplateException
  {
    super.reset(context);
    // Dropping the flag makes the next check reparse the bounds from the superclass rather than
    // reuse limits from before the reset.
    boundsResolved = false;
    numberFormat = NumberFormat.getInstance(NdProviderContext.getDisplayLocale());
  }

  public String getProviderType(NdProviderContext context)
  {
    return "Integer provider";
  }

  /**
   * The name only labels the error message; for example, parseBound("upper-bound", "ten") fails
   * with InvalidIntegerConstraint.
   */
  private long parseBound(String name, String bound) throws NdTemplateException
  {
    try
    {
      // Surrounding whitespace is ignored.
      return Long.parseLong(bound.trim());
    }
    catch (NumberFormatException e)
    {
      throw new NdTemplateException
                   (
                     NdStrings.formatWithTwo("InvalidIntegerConstraint", name, bound)
                   );
    }
  }

  private void resolveBounds(NdProviderContext context) throws NdTemplateException
  {
    String upperBound = getUpperBound(context);
    String lowerBound = getLowerBound(context);

    // An absent bound becomes the extreme long value, so the range test never needs a null check,
    // and with no bounds every long passes.
    if (lowerBound != null)
      lowerLimit = parseBound("lower-bound", lowerBound);
    else
      lowerLimit = Long.MIN_VALUE;

    if (upperBound == null)
      upperLimit = Long.MAX_VALUE;
    else
      upperLimit = parseBound("upper-bound", upperBound);

    boundsResolved = true;
  }

  private boolean isWithinBounds(long value, NdProviderContext context) throws NdTemplateException
  {
    if (!boundsResolved)
      resolveBounds(context);

    // Both limits are inclusive: with bounds "1" and "10", 10 passes and 11 fails.
    if ((value >= lowerLimit) && (value <= upperLimit))
      return true;
    else
      return false;
  }

  /*
   * Parses the value as a long and formats it in 'locale'.
   */
  private String formatInLocale(String value, Locale locale)
  {
    // A locale's default number format groups digits, so "1234" becomes "1,234" for US English;
    // non-numeric text throws NumberFormatException to the caller.
    NumberFormat format = NumberFormat.getInstance(locale);
    format.setParseIntegerOnly(true);
    return (format.format(Long.parseLong(value.trim())));
  }

  /**
   * Out-of-range or non-numeric values go to valueFailsRangeConstraint before any formatting is
   * tried.
   */
  public String convertToContentValue(NdProviderContext context,
                                      String value) throws NdTemplateException
  {
    // Validate the raw value.
    if (!validateInstantiationValue(context, value))
      valueFailsRangeConstraint("Long", value);

    try
    {
      Locale salLocale = NdProviderContext.getContentLocale();
      Locale boLocale = NdProviderContext.getPersistentLocale();
      // The locales are compared by reference, so the value is reformatted only when they are
      // different objects; otherwise the stored string is returned unchanged.
      if (salLocale != boLocale)
        value = formatInLocale(value, salLocale);
      return value;
    }
    catch (java.lang.NumberFormatException e)
    {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidIntegerValue", value));
    }
  }

  public Object convertToDisplayValue(NdProviderContext context,
                                      String value) throws NdTemplateException
  {
    String displayValue = value;

    try
    {
      long longValue = Long.parseLong(value.trim());
      // numberFormat is created in reset, so this formats in the display locale in effect at that
      // time.
      return numberFormat.format(longValue);
    }
    catch(java.lang.NumberFormatException e)
    {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidIntegerValue", value));
    }
  }

  public String convertFromDisplayValue(NdProviderContext context,
                                        Object displayValue) throws NdTemplateException
  {
    if (displayValue == null)
    {
      throw new NdValueConversionException(NdStrings.formatWithOne("InvalidIntegerValue", NdStrings.getText("Null")));
    }
    try
    {
      Number value;
      // Integer-only parsing stops at a decimal separator, so "12.5" leaves the position at 2 and
      // is rejected by the trailing-text check.
      numberFormat.setParseIntegerOnly(true);
      String stringValue = ((String)displayValue).trim();
      // The position records how much text was consumed, which exposes trailing characters:
      // "12abc" parses as 12 but stops at index 2.
      ParsePosition position = new ParsePosition(0);
      value = numberFormat.parse(stringValue, position);
      if (value == null)
      {
        throw new NdValueConversionException
          (
            NdStrings.formatWithOne
            (
              "InvalidIntegerValue",
              ((displayValue != null) ? displayValue.toString() : NdStrings.getText("Null"))
            )
          );
      }
      else if (position.getIndex() < stringValue.length())
      {
        // Thrown inside the try so the catch below turns it into the same conversion error as the
        // other failures.
        throw new ParseException
          (
            NdStrings.formatWithOne("IsNotValid", stringValue),
            position.getIndex()
          );
      }
      else
        return value.toString();
    }
    catch(java.lang.ClassCastException e)
    {
      // A display value that is not a String fails the cast and is reported here.
      throw new NdValueConversionException
        (
          NdStrings.formatWithOne
          (
            "InvalidIntegerValue",
            ((displayValue != null) ? displayValue.toString() : NdStrings.getText("Null"))
          )
        );
    }
    catch (ParseException e)
    {
      throw new NdValueConversionException
        (
          NdStrings.formatWithOne("InvalidIntegerValue", displayValue)
        );
    }
  }

  public Object convertToJavaObject(NdProviderContext context,
                                     String value) throws NdTemplateException
  {
    try
    {
      // Surrounding whitespace is removed before parsing, as in the other conversions, and the
      // bounds are not checked here.
      return new Long(value.trim());
    }
    catch (java.lang.NumberFormatException e)
    {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidIntegerValue", value));
    }
  }

  public String convertFromJavaObject(NdProviderContext context,
                                       Object javaObject) throws NdTemplateException
  {
    // Any object other than a Long fails the cast with ClassCastException.
    return ((Long)javaObject).toString();
  }

  public Class getValueClass(NdProviderContext context)
  {
    return Long.class;
  }

  public boolean validateInstantiationValue(NdProviderContext context,
                                             String value) throws NdTemplateException
  {
    try
    {
      // Non-numeric text counts as invalid rather than as an error, and a numeric value resolves
      // the bounds on first use.
      return isWithinBounds(Long.parseLong(value.trim()), context);
    }
    catch(java.lang.NumberFormatException e)
    {
      return false;
    }
  }

  public String provideDefaultValue(NdProviderContext context) throws NdTemplateException
  {
    String value = super.provideDefaultValue(context);
    // When the superclass gives no default, the value is "0".
    if (value == null)
      value = "0";
    return value;
  }

  /*
   * Returns up to 'count' distinct values that satisfy the bounds:
   *
   * 1. both bounds: ascending from the lower bound, stopping at the upper bound
   * 2. lower bound only: ascending from the lower bound
   * 3. upper bound only: descending from the upper bound
   * 4. no bounds: ascending from 0
   */
  public String[] provideUniqueDefaultValues(NdProviderContext context, int count)
    throws NdTemplateException
  {
    long start;
    long end;
    long i;
    boolean up;

    // The limits are resolved first, but the raw bound strings choose the case, because the
    // resolved limits can't show whether a bound was given.
    if (!boundsResolved)
      resolveBounds(context);

    String upperBound = getUpperBound(context);
    String lowerBound = getLowerBound(context);

    if ((lowerBound != null) && (upperBound != null))
    {
      // First case: full upper and lower limits.
      start = lowerLimit;
      // With lower "5", upper "7" and count 5, end starts at 9 and is clipped to 7, so the loop
      // yields 5, 6 and 7 and then stops.
      end = start + (count - 1);
      if (end > upperLimit)
        end = upperLimit;
      up = true;
    }
    else if (lowerBound != null)
    {
      // Second case: just a lower limit.
      start = lowerLimit;
      // end lies just behind the start, so counting up never reaches it within count steps and all
      // count values are produced.
      end = start - 1;
      up = true;
    }
    else if (upperBound != null)
    {
      // Third case: just an upper limit.
      start = upperLimit;
      // Counting down from the upper limit, end lies behind the start and is never reached: upper
      // "10" with count 3 gives 10, 9 and 8.
      end = start + 1;
      up = false;
    }
    else
    {
      // Fourth case: no limits.
      start = 0;
      end = -1;
      up = true;
    }

    i = start;
    String result[] = new String[count];
    int returnedValuesCount = 0;

    for (int j = 0; j < count; j++)
    {
      result[j] = String.valueOf(i);
      returnedValuesCount++;
      if (i == end)
        break;
      if (up)
        i++;
      else
        i--;
    }

    // An early stop leaves unused slots, so the result is copied into an array of the filled
    // length; a count of 0 gives an empty array.
    if (returnedValuesCount != count)
    {
      String array2[] = new String[returnedValuesCount];
      System.arraycopy(result, 0, array2, 0, returnedValuesCount);
      result = array2;
    }

    return result;
  }

  public void validateArgument(String argName, String argValue)
    throws NdArgumentValidationException
  {
    // Only the bound arguments are checked, and any other name passes.
    if(argName.equals("lower-bound") || argName.equals("upper-bound"))
    {
      try
      {
        parseBound(argName, argValue);
      }
      catch (NdTemplateException e)
      {
        throw new NdArgumentValidationException(argName, argValue, e.getMessage());
      }
    }
  }

  public void validateAllArguments(String argNames[], String argValues[])
    throws NdArgumentValidationException
  {
    int lowerFound = -1;
    int upperFound = -1;
    long lowerValue = 0;
    long upperValue = 0;

    for (int i = 0; i < argNames.length; i++)
    {
      // Each bound is checked on its own first, so the parses below only see text that parseBound
      // accepted.
      validateArgument(argNames[i], argValues[i]);
      if (argNames[i].equals("lower-bound"))
      {
        // If a bound name appears more than once, the last one's index and value are the ones
        // compared.
        lowerFound = i;
        try
        {
          lowerValue = Long.parseLong(argValues[i].trim());
        }
        catch (java.lang.NumberFormatException e) { /* already validated */ }
      }
      else if (argNames[i].equals("upper-bound"))
      {
        upperFound = i;
        try
        {
          upperValue = Long.parseLong(argValues[i].trim());
        }
        catch (java.lang.NumberFormatException e) { /* already validated */ }
      }
    }

    // Check that both limits are OK.
    if ((lowerFound != -1) && (upperFound != -1))
    {
      // Equal bounds pass, while lower "10" with upper "5" fails with an error naming both
      // arguments and their values.
      if (lowerValue > upperValue)
      {
        throw new NdArgumentValidationException(
                      new String[]{argNames[lowerFound], argNames[upperFound]},
                      new String[]{argValues[lowerFound], argValues[upperFound]},
                      NdStrings.getText("IntegerProviderInvalidLowerLimit"));
      }
    }
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getText("IntegerProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getText("IntegerProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException
  {
    return "IntegerProvider";
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
  {
    return getRangeArgumentDescriptors(2);
  }
}
