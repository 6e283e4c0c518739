package com.quarilix.template.engine.provider;

import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
  This content provider provides methods and properties for
  manipulating money.
*/
public class NdMoneyProvider extends NdRangeProvider
			     implements NdProvidesDefaultValue,
					NdDesignProvider,
					NdArgumentValidator,
					NdItemTypeProvider,
					NdProviderArgInfo 
{
  /**
   * Shared by all instances. The static block below fills it once, and afterwards it is only read
   * through getDescriptor.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

  static {
    addArgDescriptors(argDescriptors);
  }
  
  // Implementation of NdProviderArgInfo interface

  /**
    Return the argument descriptor for the named argument.

    @param argumentName the name of the argument
    @return the argument descriptor
    @exception NdTemplateException if argumentName is not supported
  */
  public NdProviderArgDescriptor getDescriptor(String argumentName)
    throws NdTemplateException
  {
    // An unknown name throws instead of returning null, so callers never receive a null
    // descriptor.
    NdProviderArgDescriptor arg =
			      (NdProviderArgDescriptor) argDescriptors.get(argumentName);

    if (arg == null) {
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName",
							    argumentName,
							    this.getClass().getName()));
    }
    
    return arg;
  }
  
  // Implementation of NdItemTypeProvider interface
  
  /**
    Return the provider item type.

    @param context a provider context
    @return the provider item type
  */
  public String getProviderType(NdProviderContext context) {
    return "Money provider";
  }
  
  private NdMoneyAmount lowerBound2;
  private NdMoneyAmount upperBound2;
  private NdCurrencyManager currencyManager;
  private DecimalFormatSymbols symbols;
  private boolean boundsLoaded;
  
  //
  // This class is used to cache NdCurrencyManager instances in the template
  // manager, based on the persistent locale.
  //
  
  private static class LocaleKey {
    Locale locale;
    
    LocaleKey(Locale locale) {
      this.locale = locale;
    }
    
    /**
     * Hash and equality come from the wrapped locale. Keys built for equal locales therefore find
     * the same cached FormatState, even though each reset creates a new key.
     */
    public int hashCode() {
      return locale.hashCode();
    }
    
    public boolean equals(Object key) {
      if (key instanceof LocaleKey) {
	LocaleKey that = (LocaleKey)key;
	
	return locale.equals(that.locale);
      } else {
	return false;
      }
    }
  }
  
  //
  // This class is used to cache the NdCurrencyManager and DecimalFormatSymbols
  // associated with a given locale in the template manager.
  //
  
  private static class FormatState {
    /**
     * The manager and symbols are stored together, so one cache hit restores both.
     */
    NdCurrencyManager manager;
    DecimalFormatSymbols symbols;
    
    FormatState(NdCurrencyManager manager, DecimalFormatSymbols symbols) {
      this.manager = manager;
      this.symbols = symbols;
    }
    
    NdCurrencyManager getManager() {
      return manager;
    }
    
    DecimalFormatSymbols getSymbols() {
      return symbols;
    }
  }
  
  /**
    Reset the content provider state.

    @param context a provider context
    @exception NdTemplateException if the state could not be reset
  */
  
  public void reset(NdProviderContext context)
    throws NdTemplateException
  {
    super.reset(context);
    // The lookup runs only while no manager is held. Once set, later resets keep this instance's
    // manager and symbols without consulting the persistent locale again.
    if (currencyManager == null) {
      NdTemplateManager manager = context.getTemplateManager();
      Locale locale = NdProviderContext.getPersistentLocale();
      Object key = new LocaleKey(locale);

      // Instances sharing a template manager and persistent locale share one NdCurrencyManager and
      // one DecimalFormatSymbols through this entry.
      FormatState formatState = (FormatState)manager.getProperty(key);
      
      if (formatState == null) {
	currencyManager = new NdCurrencyManager(NdProviderContext.getPersistentLocale());
	symbols = new DecimalFormatSymbols(NdProviderContext.getPersistentLocale());
	manager.setProperty(key, new FormatState(currencyManager, symbols));
	// The mode is set on the object already stored in the cache. Later cache hits get the same
	// configured manager without setting it again.
	currencyManager.setFormatMode(1);
      } else {
	currencyManager = formatState.getManager();
	symbols = formatState.getSymbols();
      }
    }
    // Bounds are reloaded lazily from the configuration after every reset, by isWithinBounds or
    // provideUniqueDefaultValues.
    boundsLoaded = false;
  }
  
  /**
    Internal routine to parse a range boundary in persistent-locale format
    into an NdMoneyAmount.

    @param name the name of the parameter parsed, for use in error messages
    @param value the string containing the parameter value
    @return an NdMoneyAmount containing the value
    @exception NdTemplateException if the parameter value is not parsable.
  */

  private NdMoneyAmount parseBound(String name, String value)
    throws NdTemplateException
  {
    try {
      // Surrounding whitespace is ignored. The rest must be in the persistent-locale format
      // handled by currencyManager.
      return currencyManager.parse(value.trim());
    } catch (ParseException e) {
      // The parse failure is kept as the cause, and the message names the argument, such as
      // "lower-bound".
      throw new NdTemplateException(e, NdStrings.formatWithTwo("InvalidMoneyConstraint",
							       name, value));
    }
  }
  
  /**
    Internal routine to load lower and upper bounds from the provider configuration.

    @param context a provider context
    @exception NdTemplateException if an argument value cannot be parsed
  */
  
  private void loadBounds(NdProviderContext context)
    throws NdTemplateException
  {
    // Both bound fields are always overwritten, with null when a bound is absent, so a bound
    // dropped from the configuration does not linger.
    String upperBound = getUpperBound(context);
    String lowerBound = getLowerBound(context);
    
    if (lowerBound != null) {
      lowerBound2 = parseBound("lower-bound", lowerBound);
    } else {
      lowerBound2 = null;
    }
    
    if (upperBound != null) {
      upperBound2 = parseBound("upper-bound", upperBound);
    } else {
      upperBound2 = null;
    }
    boundsLoaded = true;
  }
  
  /**
    Internal routine to determine whether a value is within the bounds
    stored in lowerBound2 and upperBound2.

    @param moneyValue the value to check
    @param context a provider context
    @return true if the number falls within the bounds, or if there are no bounds,
      otherwise false
    @exception NdTemplateException if bounds appear to be invalid
  */
  
  private boolean isWithinBounds(NdMoneyAmount moneyValue, NdProviderContext context)
    throws NdTemplateException
  {
    if (!boundsLoaded) {
      loadBounds(context);
    }
    
    // Both bounds are inclusive. With a lower bound of 10 USD, 10 USD passes and 9.99 USD fails.
    if (lowerBound2 != null && moneyValue.compareTo(lowerBound2) < 0) {
      return false;
    }
    if (upperBound2 != null && moneyValue.compareTo(upperBound2) > 0) {
      return false;
    }

    return true;
  }

  //
  // Internal routine used to format a money value in a locale.
  // The value is in persistent-locale format; the return value is
  // formatted for nonpersistentLocale.
  //
  
  private String formatForDisplay(String value, Locale nonpersistentLocale)
    throws ParseException
  {
    // Parse in persistent locale, format in nonpersistent locale.
    NdMoneyAmount amount = currencyManager.parse(value.trim());

    // This local shadows the field. The parse above used the persistent-locale field; the
    // formatting below uses the display locale. Unlike formatForLocale, no format mode is set
    // here.
    NdCurrencyManager currencyManager =
     new NdCurrencyManager(nonpersistentLocale);
     
    return amount.toString(currencyManager);
  }

  //
  // Method to format a persistent-locale content value to a content locale.
  //
  
  private String formatForLocale(String value, Locale contentLocale)
    throws ParseException
  {
    // Parse in persistent locale, format in content locale.
    NdMoneyAmount amount = currencyManager.parse(value.trim());

    NdCurrencyManager currencyManager =
      new NdCurrencyManager(contentLocale);

    // Content-locale output uses the same format mode as the cached persistent-locale manager.
    currencyManager.setFormatMode(1);
    return amount.toString(currencyManager);
  }

  /**
    Convert a value from persistent-locale representation to content-locale
    representation.

    @param context a provider context
    @param persistentValue the value in persistent-locale representation
    @return the value in content-locale representation
    @exception NdTemplateException if the value is not valid
  */

  public String convertToContentValue(NdProviderContext context, String persistentValue)
    throws NdTemplateException
  {
    boolean valid;
    ParseException parseException = null;
    
    // Validate against bounds.
    
    try {
      // A parse failure counts as an invalid value, and its exception is passed to the
      // range-constraint report below.
      valid = isValidValue(context, persistentValue);
    } catch (ParseException e) {
      valid = false;
      parseException = e;
    }
    
    if (!valid) {
      if (parseException == null) {
	valueFailsRangeConstraint("Money",
				  persistentValue);
      } else {
	valueFailsRangeConstraint("Money",
				  persistentValue,
				  parseException);
      }
    }
    
    // Convert to content locale.
    
    Locale contentLocale = NdProviderContext.getContentLocale();
    String contentValue;
    
    try {
      DecimalFormatSymbols contentSymbols = symbols;
      
      // Otherwise the persistent string is kept as it is, and only its separators are rewritten
      // below, with the persistent symbols on both sides.
      if (contentLocale != NdProviderContext.getPersistentLocale()) {
	contentValue = formatForLocale(persistentValue, contentLocale);
	contentSymbols = new DecimalFormatSymbols(contentLocale);
      } else {
	contentValue = persistentValue;
      }
      
      // Replace group separators and decimal separators.
      
      StringBuffer contentResult = new StringBuffer();
      char[] buf = contentValue.toCharArray();
      char persistentGroupSeparator = contentSymbols.getGroupingSeparator(),
	   persistentDecimalSeparator = contentSymbols.getDecimalSeparator(),
	   contentDecimalSeparator = contentSymbols.getDecimalSeparator();
	   
      // The decimal test comes first, so a character equal to both separators is treated as a
      // decimal point. With ',' grouping and '.' decimal on both sides, "1,234.50" becomes
      // "1234.50".
      for (int i = 0; i < buf.length; i++) {
	if (buf[i] == persistentDecimalSeparator) {
	  contentResult.append(contentDecimalSeparator);
	} else if (buf[i] == persistentGroupSeparator) {
	  // Drop group separators.
	} else {
	  contentResult.append(buf[i]);
	}
      }
      contentValue = contentResult.toString();
      
      return contentValue;
    } catch (ParseException e) {
      throw new NdTemplateException(e, NdStrings.formatWithTwo("InvalidMoneyInLocale",
							       persistentValue,
							       contentLocale.toString()));
    }
  }

  /**
    Convert a value from persistent-locale representation to a display
    value for the user.

    @param context a provider context
    @param persistentValue the value in persistent-locale representation
    @return the converted value, as a String
    @exception NdTemplateException if the value cannot be converted
  */
  
  public Object convertToDisplayValue(NdProviderContext context,
				      String persistentValue)
    throws NdTemplateException
  {
    String result = persistentValue;
    Locale useNonpersistentLocale = NdProviderContext.getDisplayLocale();

    try {
      // With no display locale, the persistent value is returned unchanged and is never parsed.
      if (useNonpersistentLocale != null) {
	result = formatForDisplay(persistentValue, useNonpersistentLocale);
      }
      return result;
    } catch (ParseException e) {
      throw new NdTemplateException(e, NdStrings.formatWithTwo("InvalidMoneyInLocale",
						       persistentValue,
						       useNonpersistentLocale.toString()));
    }
  }
  
  /**
    Convert an Object from the user's display locale to a value in
    persistent-locale format.
    
    @param context a provider context
    @param displayValue the value in display-locale format, as an Object
    @return the value in persistent-locale format, as a String
    @exception NdTemplateException if the value cannot be converted
  */
  
  public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
    throws NdTemplateException
  {
    if (displayValue == null) {
      throw new NdValueConversionException(NdStrings.formatWithOne("InvalidMoneyValue", NdStrings.getText("Null")));
    }
    try {
      Locale useNonpersistentLocale = NdProviderContext.getDisplayLocale();
      NdCurrencyManager usedManager = currencyManager;

      if (useNonpersistentLocale != null) {
	usedManager = new NdCurrencyManager(useNonpersistentLocale);
      }
      // The input is parsed in the display locale and written back with the persistent-locale
      // manager. The result is in persistent format whatever locale the input used.
      return usedManager.parse(((String)displayValue).trim())
       .toString(currencyManager);
    } catch (ClassCastException e) {
      // A non-String display value ends up here.
      throw new NdValueConversionException(NdStrings.formatWithOne("InvalidMoneyValue",
								 displayValue != null
								  ? displayValue.toString()
								  : NdStrings.getText("Null")));
    } catch (ParseException e) {
      throw new NdValueConversionException(e, NdStrings.formatWithOne("InvalidMoneyValue",
							      displayValue));
    }
  }

  /**
    Convert a persistent-locale representation into its equivalent Java Object.
    
    @param context a provider context
    @param persistentValue the value in the persistent locale
    @return the equivalent Java object
    @exception NdTemplateException if the conversion cannot be made
  */
  
  public Object convertToJavaObject(NdProviderContext context, String persistentValue)
    throws NdTemplateException
  {
    try {
      return currencyManager.parse(persistentValue.trim());
    } catch (ParseException e) {
      throw new NdTemplateException(e, NdStrings.formatWithOne("InvalidMoneyValue",
						       persistentValue));
    }
  }

  /**
    Convert a value from a Java Object to a persistent-locale string.
    
    @param context a provider context
    @param javaObject the Java object to convert
    @return the persistent-locale string
    @exception NdTemplateException if the conversion cannot be made
  */
  
  public String convertFromJavaObject(NdProviderContext context, Object javaObject)
    throws NdTemplateException
  {
    try {
      // Any failure, including a wrong type or null, is reported as one invalid-value error
      // without the original exception attached.
      return ((NdMoneyAmount)javaObject).toString(currencyManager);
    } catch (Exception e) {
      throw new NdTemplateException(NdStrings.formatWithOne("InvalidMoneyValue",
				  javaObject != null ?
					    javaObject.toString() :
					    NdStrings.getText("Null")));
    }
  }

  private static Class moneyAmountClass;
  
  /**
   * Turns the checked ClassNotFoundException into an Error, so callers need not declare it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
    Get the Java class implemented by this provider.
    
    @param context a provider context
    @return the Java class of objects for this provider.
  */
  
  public Class getValueClass(NdProviderContext context)
  {
    // The class is looked up once and kept in a static field for all instances.
    if (moneyAmountClass != null) {
      return moneyAmountClass;
    } else {
      moneyAmountClass =
	classForName("com.quarilix.objects.java.NdMoneyAmount");
      
      return moneyAmountClass;
    }
  }

  /**
    Return true if a persistent-locale content value conforms to the content
    type or content type modifier.

    @param context a provider context
    @param value the value to validate
    @return true if the value is valid
    @exception NdTemplateException if the content type is broken
  */
  
  public boolean validateInstantiationValue(NdProviderContext context, String value)
    throws NdTemplateException
  {
    try {
      // Only parse failures become false. Errors from loading the bounds still propagate.
      return isValidValue(context, value);
    } catch (ParseException e) {
      return false;
    }
  }
  
  // Internal method to return true if value is valid.
  
  private boolean isValidValue(NdProviderContext context, String value)
    throws ParseException, NdTemplateException
  {
    // Validate for legal money syntax.
    
    NdMoneyAmount moneyValue = currencyManager.parse(value.trim());

    // Validate against defined limits.
    
    return isWithinBounds(moneyValue, context);
  }
  
  /**
    Return a default value, as a persistent-locale String. If default-value is defined
    in the content provider
    configuration, use that value. If not, return "1.0 USD" as the default
    value.

    @param context a provider context
    @return the default value
    @exception NdTemplateException if the default value could not be determined
  */
  
  public String provideDefaultValue(NdProviderContext context)
    throws NdTemplateException
  {
    // A configured default value wins. The fallback below is used only when the superclass returns
    // null.
    String defaultValue = super.provideDefaultValue(context);
      
    // If we were unable to get a default value, use something innocuous.
      
    if (defaultValue == null) {
      defaultValue = "1.0 USD";
    }
    return defaultValue;
  }
  
  /**
    Produce an array of unique default values conforming to the content provider's constraints.
    
    @param context a provider context
    @param count the number of unique default values desired
    @return an array of unique default values
    @exception NdTemplateException if the unique default values could not be generated
  */

  public String[] provideUniqueDefaultValues(NdProviderContext context, int count)
    throws NdTemplateException
  {
    NdMoneyAmount defaultValueMoney,
		   increment,
		   limit;
    
    // Loaded before the try, so a bad bound surfaces as its own NdTemplateException rather than
    // the generic unique-default error.
    if (!boundsLoaded) {
      loadBounds(context);
    }
    try {
      // Parse default values, and calculate increment.
      
      String upperBound = getUpperBound(context);
      String lowerBound = getLowerBound(context);
      boolean greaterThan;
      
      // The step between values equals count. For count 3 with bounds 10 USD and 100 USD, the step
      // is 3 USD, the limit is 10 + 3 * 2 = 16 USD, and the results are 10, 13 and 16 USD.
      increment = currencyManager.parse(count + " USD");
      if (upperBound != null && lowerBound != null) {
	limit = increment.multiply(new Integer(count - 1));
	limit = lowerBound2.add(limit);
	// The limit is capped at the upper bound, so fewer than count values can come back. With
	// bounds 10 and 12 USD and count 3, only 10 USD fits.
	if (limit.compareTo(upperBound2) > 0) {
	  limit = upperBound2;
	}
	defaultValueMoney = lowerBound2;
	greaterThan = true;
      } else if (upperBound != null) {
	// With only an upper bound, values count down from it with no lower stop.
	defaultValueMoney = upperBound2;
	limit = null;
	greaterThan = false;
      } else if (lowerBound != null) {
	defaultValueMoney = lowerBound2;
	limit = null;
	greaterThan = true;
      } else {
	// Start at zero just to be safe.
	defaultValueMoney = currencyManager.parse(0 + " USD");
	limit = null;
	greaterThan = true;
      }

      // Generate list.
      
      Vector results = new Vector();

      // The loop stops after count values, or when the next value passes the limit in the
      // direction of travel. A count of zero or less yields an empty array.
      for (int i = 0;
	   i < count
	    && (limit == null
		|| ((!greaterThan || defaultValueMoney.compareTo(limit) <= 0)
		    && (greaterThan || defaultValueMoney.compareTo(limit) >= 0)));
	   i++,
	   defaultValueMoney = greaterThan ?
				defaultValueMoney.add(increment) :
				defaultValueMoney.subtract(increment))
      {
	// Each value is written in persistent-locale format.
	results.addElement(defaultValueMoney.toString(currencyManager));
      }
      
      // Copy to array and return.
      
      String[] realResults = new String[results.size()];
      
      results.copyInto(realResults);
      return realResults;
    } catch (ParseException e) {
      throw new NdTemplateException(e, NdStrings.getText("ErrorGeneratingUniqueDefaultMoney"));
    }
  }
  
  /**
    Validate a provider argument.

    @param argumentName the name of the argument
    @param argumentValue the argument value
    @exception NdArgumentValidationException if the argument is not valid
  */
  
  public void validateArgument(String argumentName, String argumentValue)
    throws NdArgumentValidationException
  {
    // Other argument names are accepted here without checks.
    if (argumentName.equals("lower-bound") || argumentName.equals("upper-bound")) {
      try {
	parseBound(argumentName, argumentValue);
      } catch (NdTemplateException e) {
	throw new NdArgumentValidationException(argumentName,
						argumentValue,
						e.getMessage());
      }
    }
  }
  
  /**
    Validate multiple provider arguments.

    @param argumentNames an array containing the names of the arguments
    @param argumentValues an array containing the argument values
    @exception NdArgumentValidationException if the arguments are not valid
  */
  
  public void validateAllArguments(String[] argumentNames, String[] argumentValues)
    throws NdArgumentValidationException
  {
    // -1 means the argument was not seen. If a bound name repeats, the last occurrence is the one
    // compared.
    int lowerBoundCount = -1,
	upperBoundCount = -1;
    NdMoneyAmount lowerBound = null,
		   upperBound = null;
    
    // Names and values are read pairwise by index, so argumentValues must be at least as long as
    // argumentNames.
    for (int i = 0; i < argumentNames.length; i++) {
      // Each value is checked on its own first. An unparsable bound throws here, so the parses
      // below run only on values that already parsed.
      validateArgument(argumentNames[i], argumentValues[i]);
      if (argumentNames[i].equals("lower-bound")) {
	lowerBoundCount = i;
	try {
	  lowerBound = currencyManager.parse(argumentValues[i].trim());
	} catch (ParseException e) {
          //
	  // Parse errors are ignored here.
          //
	}
      } else if (argumentNames[i].equals("upper-bound")) {
	upperBoundCount = i;
	try {
	  upperBound = currencyManager.parse(argumentValues[i].trim());
	} catch (ParseException e) {
          //
	  // Parse errors are ignored here.
          //
	}
      }
    }
    
    if (lowerBoundCount != -1 && upperBoundCount != -1) {
      // Equal bounds pass. Only a lower bound above the upper bound fails, and the error names
      // both arguments.
      if (lowerBound.compareTo(upperBound) > 0) {
	throw new NdArgumentValidationException(
	      new String[] { argumentNames[lowerBoundCount], argumentNames[upperBoundCount] },
	      new String[] { argumentValues[lowerBoundCount], argumentValues[upperBoundCount] },
	      NdStrings.getText("MoneyProviderInvalidLowerLimit"));
      }
    }
  }

  // Implementation of NdDesignProvider methods

  /**
    Return the display name of the content provider.
    
    @param context a provider context
    @return the name of the content provider
    @exception NdTemplateException if the name could not be determined
  */
  
  public String getDisplayName(NdProviderContext context)
    throws NdTemplateException
  {
    return NdStrings.getText("MoneyProviderDisplayName");
  }
  
  /**
    Return a description of the content provider.
    
    @param context a provider context
    @return a description of the content provider
    @exception NdTemplateException if the description could not be determined
  */
  
  public String getDescription(NdProviderContext context)
    throws NdTemplateException
  {
    return NdStrings.getText("MoneyProviderDescription");
  }

  /**
    Get the key for the display properties.
    
    @param context a provider context
    @return a key used for the display properties
    @exception NdTemplateException if the key could not be determined
  */
  
  public String getDisplayKey(NdProviderContext context)
    throws NdTemplateException
  {
    return "MoneyProvider";
  }
  
  /**
    Return a list of provider arguments.
    
    @param context a provider context
    @return a list of provider arguments
    @exception NdTemplateException if the arguments list could not be determined
  */
  
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException
  {
    return getRangeArgumentDescriptors(3);
  }
}
