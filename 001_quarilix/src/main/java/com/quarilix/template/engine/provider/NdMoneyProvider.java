/*
 * Converts currency amount text between a persistent-locale form, a content-locale form and a
 * display-locale form, and checks amounts against optional lower and upper bounds taken from the
 * inherited range arguments. reset must run before any converter, because it supplies the
 * NdCurrencyManager that the parse and format calls use. The manager and its DecimalFormatSymbols
 * are shared through the template manager, keyed by persistent locale. Bound texts are parsed
 * lazily on the first bound check or default-value request after each reset, then cached in
 * fields. Argument validation parses bound texts the same way and also rejects a lower bound above
 * the upper bound.
 */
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
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The NdMoneyProvider uses values of the MoneyAmount type to represent currency
 * amounts.
 */


public class NdMoneyProvider extends NdRangeProvider
    implements NdProvidesDefaultValue, NdDesignProvider,
               NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo
{
    /**
     * Descriptors for the arguments this provider accepts. The static block fills them once from
     * the range provider's set, and all instances share them.
     */
    private static Hashtable argDescriptors = new Hashtable (11, (float) 1.0);

    static
    {
        NdRangeProvider.addArgDescriptors (argDescriptors);
    }

   /**
    * Constructs a new NdMoneyProvider object.
    */
    public NdMoneyProvider()
    {
        super ();
    }

    
    /**
     * An unknown argument name is an error rather than a null result; the message names the
     * argument and this class.
     */
    public NdProviderArgDescriptor getDescriptor (String argName)
      throws NdTemplateException
    {
        NdProviderArgDescriptor argDesc = (NdProviderArgDescriptor)
                argDescriptors.get (argName);
        if (argDesc == null)
        {
           throw new NdUnsupportedProviderArgException (
                        NdStrings.formatTwo ("InvalidArgumentName", argName,
                        this.getClass ().getName ()));
        }
        
        return argDesc;
    }


    public String getProviderType (NdProviderContext context)
    {
        return "Money provider";
    }


    /**
     * The currency manager is set at most once per instance. The template manager property for the
     * persistent locale lets later providers with an equal locale reuse the stored manager and
     * symbols instead of building new ones. Clearing boundsLoaded forces the bound texts, which
     * getLowerBound and getUpperBound read from the context, to be parsed again on next use.
     */
    public void reset (NdProviderContext context)
      throws NdTemplateException
    {
        super.reset (context);

        if (currencyManager == null)
        {
            NdTemplateManager tManager = context.getTemplateManager ();
            // LocaleKey compares locales by value, so any Locale equal to the persistent one finds
            // the same stored state.
            LocaleKey key = new LocaleKey (NdProviderContext.getPersistentLocale ());
            CurrencyFormatState formatState = (CurrencyFormatState) tManager.getProperty (key);
            if (formatState == null)
            {
                currencyManager = new NdCurrencyManager (NdProviderContext.getPersistentLocale ());
                formatSymbols = new DecimalFormatSymbols (NdProviderContext.getPersistentLocale ());
                tManager.setProperty (key,
                        new CurrencyFormatState (currencyManager, formatSymbols));

                // Persistent content stored this way
                currencyManager.setFormatMode (1);
            }
            else
            {
                currencyManager = formatState.getManager ();
                formatSymbols = formatState.getSymbols ();
            }
        }

        boundsLoaded = false;
    }

    /**
     * Trims the text and parses it with the persistent manager. A ParseException becomes a
     * template exception whose message names the argument and the rejected text, which
     * validateArgument passes on.
     */
    private NdMoneyAmount parseBound (String argName, String text)
      throws NdTemplateException
    {
        try
        {
            return currencyManager.parse (text.trim ());
        }
        catch (ParseException pEx)
        {
            throw new NdTemplateException (pEx,
                    NdStrings.formatTwo ("InvalidMoneyConstraint", argName, text));
        }
    }

    /**
     * An absent bound text leaves that side open as null. A malformed bound throws before
     * boundsLoaded is set, so the next call tries the parse again.
     */
    private void loadBounds (NdProviderContext context)
      throws NdTemplateException
    {
        String upperString = getUpperBound (context);
        String lowerString = getLowerBound (context);

        if (lowerString != null)
        {
            lowerBound = parseBound ("lower-bound", lowerString);
        }
        else
            lowerBound = null;

        if (upperString != null)
        {
            upperBound = parseBound ("upper-bound", upperString);
        }
        else
            upperBound = null;

        boundsLoaded = true;
    }

    /**
     * Bounds are inclusive: with lower 10 USD and upper 20 USD, both 10 and 20 pass and 9.99
     * fails. A null bound skips that side, so with no bounds every value passes.
     */
    private boolean isWithinBounds (NdMoneyAmount value,
            NdProviderContext context)
      throws NdTemplateException
    {
        if (!boundsLoaded)
            loadBounds (context);

        if (lowerBound != null)
        {
            if (value.compareTo (lowerBound) < 0)
                return false;
        }

        if (upperBound != null)
        {
            if (value.compareTo (upperBound) > 0)
                return false;
        }

        return true;
    }

    /**
     * Reads the value in persistent-locale form, then renders it with a new manager for the
     * display locale; a ParseException goes to the caller.
     */
    private String formatForDisplay (String value, Locale displayLocale)
      throws ParseException
    {
        NdMoneyAmount tmpMoney = currencyManager.parse ((value.trim ()));
        NdCurrencyManager displayManager = new NdCurrencyManager (displayLocale);
        return tmpMoney.toString (displayManager);
    }

    /**
     * Works like formatForDisplay, but for the content locale, and sets format mode 1 on the
     * content manager, the same mode reset sets on a manager it creates.
     */
    private String formatForContent (String value, Locale contentLocale)
      throws ParseException
    {
        NdMoneyAmount tmpMoney = currencyManager.parse (value.trim ());
        NdCurrencyManager contentManager = new NdCurrencyManager (contentLocale);
        contentManager.setFormatMode (1);
        return tmpMoney.toString (contentManager);
    }

    /**
     * The value must first parse and lie within bounds. Either failure is reported through
     * valueFailsRangeConstraint, with the ParseException attached when parsing was the cause. The
     * text is then moved into the content locale if needed, and its grouping separators are
     * stripped.
     */
    public String convertToContentValue (NdProviderContext context, String value) throws NdTemplateException {
        boolean inRange;

        ParseException ex = null;

        try
        {
            inRange = checkValue (context, value);
        }
        catch (ParseException pEx)
        {
            // Keeping the exception lets the report show that the text did not parse, rather than
            // only that it was out of range.
            ex = pEx;
            inRange = false;
        }

       if (!inRange)
       {
            if (ex == null)
                valueFailsRangeConstraint ("Money", value);
            else
                valueFailsRangeConstraint ("Money", value, ex);
        }

        DecimalFormatSymbols contentSymbols = formatSymbols;
        String contentValue = value;
        Locale contentLocale = NdProviderContext.getContentLocale ();

        try
        {
            // Locales are compared by reference here. Reformatting is skipped only when
            // getContentLocale returns the same Locale instance as the persistent one; otherwise
            // the text is rewritten in the content locale, and that locale's symbols drive the
            // stripping.
            if (contentLocale != NdProviderContext.getPersistentLocale ())
            {
                contentValue = formatForContent (value, contentLocale);
                contentSymbols = new DecimalFormatSymbols (contentLocale);
            }

            StringBuffer newValue = new StringBuffer ();
            char currValue[] = contentValue.toCharArray ();

            // Characters are matched against the symbols of the locale the text is now written
            // in. With ',' grouping and '.' decimal in both locales, "1,234.50" becomes
            // "1234.50".
            char dSeparator = contentSymbols.getGroupingSeparator ();
            // dDecimal and cDecimal read the same decimal separator, so decimal characters are
            // copied unchanged and only grouping characters are dropped.
            char dDecimal = contentSymbols.getDecimalSeparator ();
            char cDecimal = contentSymbols.getDecimalSeparator ();

            for (int idx = 0; idx < currValue.length; idx++)
            {
                if (currValue[idx] == dDecimal)
                    newValue.append (cDecimal);
                else if (currValue[idx] == dSeparator)
                    ;
                else
                    newValue.append (currValue[idx]);
            }

            return newValue.toString ();
       }
       catch (ParseException pEx)
       {
          // Only formatForContent throws ParseException in this block, so contentValue still holds
          // the original text when it is reported with the content locale.
          throw new NdTemplateException (pEx,
                    NdStrings.formatTwo ("InvalidMoneyInLocale", contentValue,
                      contentLocale.toString ()));
       }
    }


    /**
     * With no display locale the persistent text is returned as is. Otherwise it is parsed and
     * re-rendered for that locale, and a parse failure names the text and the display locale.
     */
    public Object convertToDisplayValue (NdProviderContext context, String value) throws NdTemplateException {
        Object newValue = value;
        Locale displayLocale = NdProviderContext.getDisplayLocale ();
        
        try
        {
            if (displayLocale != null)
            {
                newValue = formatForDisplay (value, displayLocale);
            }
            
            return newValue;
        }
        catch (ParseException pEx)
        {
            throw new NdTemplateException (pEx,
                    NdStrings.formatTwo ("InvalidMoneyInLocale", value,
                      displayLocale.toString ()));
        }
    }

    /**
     * Reverses convertToDisplayValue. The display text is parsed with a manager for the display
     * locale, or with the persistent manager when no display locale is set, then written back in
     * persistent form. Null, a non-String value or unparseable text raises
     * NdValueConversionException.
     */
    public String convertFromDisplayValue (NdProviderContext context, Object newValue) throws NdTemplateException {
        if (newValue == null)
            throw new NdValueConversionException (NdStrings.formatOne ("InvalidMoneyValue", NdStrings.getString ("Null")));
        try
        {
            Locale displayLocale = NdProviderContext.getDisplayLocale ();
            NdCurrencyManager cMngr = currencyManager;

            if (displayLocale != null)
                cMngr = new NdCurrencyManager (displayLocale);

            NdMoneyAmount money = cMngr.parse (((String) newValue).trim ());
            return money.toString (currencyManager);
        }
        catch (ClassCastException e)
        {
            // Reached for a value that is not a String; its toString text goes into the message.
            throw new NdValueConversionException (
                    NdStrings.formatOne ("InvalidMoneyValue",
                    (newValue != null) ? newValue.toString ()
                        : NdStrings.getString ("Null")));
        }
        catch (ParseException pEx)
        {
            throw new NdValueConversionException (pEx, 
                    NdStrings.formatOne ("InvalidMoneyValue", newValue));
        }
    }

    /**
     * Parses persistent text into an NdMoneyAmount, the class that getValueClass reports.
     */
    public Object convertToJavaObject (NdProviderContext context, String value) throws NdTemplateException {
        try
        {
            return currencyManager.parse (value.trim ());
        }
        catch (ParseException pEx)
        {
            throw new NdTemplateException (pEx,
                    NdStrings.formatOne ("InvalidMoneyValue", value));
        }
    }

    /**
     * Renders an NdMoneyAmount in persistent form. Any failure, including null or a value of
     * another type, becomes a template exception naming the value or the localized "Null" text.
     */
    public String convertFromJavaObject (NdProviderContext context, Object value) throws NdTemplateException {
        try
        {
            return ((NdMoneyAmount) value).toString (currencyManager);
        }
        catch (Exception e)
        {
            throw new NdTemplateException (
                    NdStrings.formatOne ("InvalidMoneyValue",
                    (value != null) ? value.toString () :
                        NdStrings.getString ("Null")));
        }
    }

    public Class getValueClass (NdProviderContext context) {
        return NdMoneyAmount.class;
    }

    /**
     * Returns false for null, and true without parsing when the context turns validation off.
     * Otherwise it returns whether the text parses and lies within bounds; a parse failure counts
     * as invalid rather than as an error.
     */
    public boolean validateInstantiationValue (NdProviderContext context, String value) throws NdTemplateException {
        if (value == null)
            return false;

        if (!context.getValidate ())
            return true;

        try
        {
            return checkValue (context, value);
        }
        catch  (ParseException pEx)
        {
            return false;
        }
    }

    /**
     * Parse failures propagate so that callers can tell bad text apart from out-of-range amounts.
     */
    private boolean checkValue (NdProviderContext context, String testValue)
            throws ParseException, NdTemplateException
    {
        NdMoneyAmount checkAmount = currencyManager.parse (testValue.trim ());
        return isWithinBounds (checkAmount, context);
    }

    /**
     * Orders two persistent texts by amount, using NdMoneyAmount.compareTo. If either text fails
     * to parse, the method throws.
     */
    public int compareValues (String lvalue, String rvalue, NdProviderContext context) throws NdTemplateException {

        try
        {
            NdMoneyAmount lMoney = currencyManager.parse (lvalue.trim ());
            NdMoneyAmount rMoney = currencyManager.parse (rvalue.trim ());
            return lMoney.compareTo (rMoney);
         }
         catch (ParseException pEx)
         {
             throw new NdTemplateException (pEx);
         }
    }

    /**
     * Falls back to 1.0 USD when the range provider supplies no default.
     */
    public String provideDefaultValue (NdProviderContext context) throws NdTemplateException {
        String defaultValue = super.provideDefaultValue (context);
        if (defaultValue == null)
            defaultValue = "1.0 USD";

        return defaultValue;
    }

    /**
     * Builds up to maxUnique distinct amounts spaced maxUnique USD apart. With both bounds it
     * starts at the lower bound and stops past a limit capped at the upper bound. For maxUnique 3,
     * lower 10 USD and upper 15 USD, the step is 3, the limit 10 + 3 × 2 = 16 is cut to 15, and
     * the result is 10 and 13 USD. A lower bound alone counts up from it, an upper bound alone
     * counts down from it, and with no bounds the values start at 0 USD.
     */
    public String[] provideUniqueDefaultValues (NdProviderContext context, int maxUnique)
      throws NdTemplateException
    {
        if (!boundsLoaded)
            loadBounds (context);

        try
        {
            NdMoneyAmount increment;
            NdMoneyAmount nextValue;
            NdMoneyAmount limit;
            boolean growing;

            String upperString = getUpperBound (context);
            String lowerString = getLowerBound (context);
            // The step is parsed from text such as "3 USD" for maxUnique 3, so it is always in
            // USD.
            increment = currencyManager.parse (String.valueOf (maxUnique) + " USD");

            if (lowerString != null && upperString != null)
            {
                NdMoneyAmount tmpAmount = increment.multiply (new Integer (maxUnique - 1));
                limit = lowerBound.add (tmpAmount);
                if (limit.compareTo (upperBound) > 0)
                    limit = upperBound;
                nextValue = lowerBound;
                growing = true;
            }
            else if (lowerString != null)
            {
                nextValue = lowerBound;
                growing = true;
                limit = null;
            }
            else if (upperString != null)
            {
                nextValue = upperBound;
                growing = false;
                limit = null;
            }
            else
            {
                nextValue = currencyManager.parse (String.valueOf (0) + " USD");
                growing = true;
                limit = null;
            }

            Vector retVector = new Vector ();
            // Without a limit, only the count ends the loop; with a limit, the loop also ends once
            // the next value passes it. A maxUnique of 0 or less yields an empty array.
            for (int i = 0;
                (i < maxUnique) && (
                    (limit == null)
            ||
                    (growing && (nextValue.compareTo (limit) <= 0))
            ||
                    ((!growing) && (nextValue.compareTo (limit) >= 0))); i++)
            {
                // Each amount is stored as persistent-form text.
                retVector.addElement (nextValue.toString (currencyManager));

                if (growing)
                    nextValue = nextValue.add (increment);
                else
                    nextValue = nextValue.subtract (increment);

            }

            String returnComplete[] = new String[retVector.size ()];

            retVector.copyInto (returnComplete);
            return returnComplete;
        }
        catch (ParseException pEx)
         {
             throw new NdTemplateException (pEx,
                     NdStrings.getString ("ErrorGeneratingUniqueDefaultMoney"));
         }

    }

    /**
     * Only lower-bound and upper-bound are checked, by parsing them as bounds; any other argument
     * name passes unchecked.
     */
    public void validateArgument (String argName, String argValue)
      throws NdArgumentValidationException
    {
        if (argName.equals ("lower-bound") || argName.equals ("upper-bound"))
        {
            try
            {
                parseBound (argName, argValue);
            }
            catch (NdTemplateException tEx)
            {
                throw new NdArgumentValidationException (argName, argValue,
                        tEx.getMessage ());
            }
        }
    }

    /**
     * Validates each argument, then, when both bounds are present, requires that lower does not
     * exceed upper; equal bounds pass. If a name repeats, its last occurrence is the one compared.
     */
    public void validateAllArguments (String argNames[], String argValues[])
      throws NdArgumentValidationException
    {
        int lowIndex = -1;
        int upperIndex = -1;

        NdMoneyAmount lowValue = null;
        NdMoneyAmount upperValue = null;

        for (int idx = 0; idx < argNames.length; idx++)
        {
            validateArgument (argNames[idx], argValues[idx]);

            if (argNames[idx].equals ("lower-bound"))
            {
                lowIndex = idx;
                try {
                    lowValue = currencyManager.parse (argValues[idx].trim ());
                }
                catch (ParseException pEx) {}
            }
            else if (argNames[idx].equals ("upper-bound"))
            {
                upperIndex = idx;
                try {
                    upperValue = currencyManager.parse (argValues[idx].trim ());
                }
                catch (ParseException pEx) {}
            }
        }

        if (lowIndex != -1 && upperIndex != -1 && lowValue.compareTo (upperValue) > 0)
        {
            throw new NdArgumentValidationException (
                new String[] {argNames[lowIndex], argNames[upperIndex]},
                new String[] {argValues[lowIndex], argValues[upperIndex]},
                    NdStrings.getString ("MoneyProviderInvalidLowerLimit"));
        }


    }

   // These are the methods which comprise the NdDesignProvider interface

   /**
    * Returns the name of the provider as it should be displayed in the
    * template authoring environment.
    */

   public String getDisplayName (NdProviderContext context)
      throws NdTemplateException
   {
       return NdStrings.getString ("MoneyProviderDisplayName");
   }

   /**
    * Returns a short description of the provider; as it should be displayed
    * in the template authoring environment.
    */

   public String getDescription (NdProviderContext context)
      throws NdTemplateException
   {
      return NdStrings.getString ("MoneyProviderDescription");
   }

   /**
    * Returns a key for the provider.
    */

   public String getDisplayKey (NdProviderContext context)
      throws NdTemplateException
   {
      return "MoneyProvider";
   }

   public NdDesignProviderArg[] getArgumentDescriptors (NdProviderContext context)
      throws NdTemplateException
   {
       return getRangeArgumentDescriptors (3);
   }

  /**
   * Parsed bounds, with null for an open side; they hold current values only while boundsLoaded is
   * true.
   */
  private NdMoneyAmount lowerBound;
   private NdMoneyAmount upperBound;
   /**
    * Shared per persistent locale through the template manager, and null until the first reset.
    */
   private com.quarilix.objects.java.NdCurrencyManager currencyManager;
   /**
    * Symbols of the persistent locale; they drive separator stripping when the content locale is
    * the same instance.
    */
   private DecimalFormatSymbols formatSymbols;
   private boolean boundsLoaded;

   /**
    * Wraps a Locale so it can serve as a template manager property key. Hash and equality follow
    * the Locale's value, and only another LocaleKey can be equal.
    */
   private static class LocaleKey
   {
       Locale locale;

       LocaleKey (Locale lCale)
       {
           locale = lCale;
       }

       public int hashCode ()
       {
           return locale.hashCode ();
       }

       public boolean equals (Object other)
       {
           if (!(other instanceof LocaleKey))
               return false;
           LocaleKey otherKey = (LocaleKey) other;
           return locale.equals (otherKey.locale);
       }


   }

   /**
    * Pairs a currency manager with the symbols of the same locale, so both are stored and fetched
    * under one key.
    */
   private static class CurrencyFormatState
   {
        com.quarilix.objects.java.NdCurrencyManager manager;
        DecimalFormatSymbols symbols;

        CurrencyFormatState (com.quarilix.objects.java.NdCurrencyManager curMngr,
                DecimalFormatSymbols curSymbols)
        {
            manager = curMngr;
            symbols = curSymbols;
        }

        com.quarilix.objects.java.NdCurrencyManager getManager ()
        {
            return manager;
        }

        DecimalFormatSymbols getSymbols ()
        {
            return symbols;
        }
   }

}
