/*
 * Translates the two logical operator keywords, "and" and "or", between their stored form and
 * display texts that a template can set through two arguments. setArgs fills the display texts,
 * starting from the keywords themselves, and records whether each argument was reported as not
 * available. convertToDisplayValue and convertFromDisplayValue first run checkRequiredArgs on that
 * state and then map in either direction. Content values are just the validated keywords, and the
 * default-value methods hand out "and" before "or". At design time, validateAllArguments requires
 * both argument names with distinct values.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdArgumentValidator;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

public class NdAndOrProvider extends NdDefaultConstrainedListProvider
    implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator,
               NdItemTypeProvider, NdProviderArgInfo
{
    public static final String ARG_AND_VALUE = "and-value";
    public static final String ARG_OR_VALUE = "or-value";

    public static final String DEFAULT_AND_VALUE = "and";
    public static final String DEFAULT_OR_VALUE = "or";

    /**
     * Resolved through NdStrings once, when the class is initialized, and used as the design group
     * for both arguments in getArgumentDescriptors.
     */
    public static final String GROUP_DISPLAY_VALUES = NdStrings.getText("DisplayValues");

    /**
     * Shared static lookup table for getDescriptor, filled once by the static block below; it
     * holds only these two names, both single-valued.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1);

    static
    {
        argDescriptors.put(ARG_AND_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                      false));
        argDescriptors.put(ARG_OR_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                                                     false));
    }


    /**
     * Display texts for the two keywords; null until setArgs runs, and null again if an argument
     * arrives with a null value, which checkRequiredArgs then reports.
     */
    private String andValue;
    private String orValue;

    /**
     * True when the matching argument was reported not available; set only when that argument
     * appears in setArgs, and used to choose which missing-argument report checkRequiredArgs
     * makes.
     */
    private boolean andValueDynamic;
    private boolean orValueDynamic;


    /**
     * Any name other than the two arguments is rejected with an exception naming both the argument
     * and this class, rather than returning null.
     */
    public NdProviderArgDescriptor getDescriptor(String argumentName)
        throws NdTemplateException
    {
        NdProviderArgDescriptor result =
            (NdProviderArgDescriptor) argDescriptors.get(argumentName);

        if (result == null)
        {
            throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName",
                                                                  argumentName, getClass().getName()));
        }
        else
        {
            return result;
        }
    }

    public String getProviderType(NdProviderContext context)
    {
        return "And-Or provider";
    }

    /**
     * Each call starts again from the keyword defaults, so an argument left out of this call shows
     * the plain keyword; unknown names are skipped and, if a name repeats, the last occurrence
     * wins.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
    {
        andValue = DEFAULT_AND_VALUE;
        orValue = DEFAULT_OR_VALUE;

        for (int index = 0; index < args.length; index += 1)
        {
            String argName = args[index].getName();

            if (argName.equals(ARG_AND_VALUE))
            {
                andValue = args[index].getValue();
                andValueDynamic = args[index].isNotAvailable();
            }
            else if (argName.equals(ARG_OR_VALUE))
            {
                orValue = args[index].getValue();
                orValueDynamic = args[index].isNotAvailable();
            }
        }
    }

    /**
     * Guards the display conversions: a null display text is reported through
     * missingDynamicArgument when its argument was flagged not available, otherwise through
     * missingArgument.
     */
    private void checkRequiredArgs(NdProviderContext context)
        throws NdTemplateException
    {
        if (andValue == null)
        {
            if (andValueDynamic)
                missingDynamicArgument(ARG_AND_VALUE, context);
            else
                missingArgument(ARG_AND_VALUE, context);
        }

        if (orValue == null)
        {
            if (orValueDynamic)
                missingDynamicArgument(ARG_OR_VALUE, context);
            else
                missingArgument(ARG_OR_VALUE, context);
        }
    }

    /**
     * Always the two keywords, whatever display texts setArgs received.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context)
        throws NdTemplateException
    {
        return new String[]{DEFAULT_AND_VALUE, DEFAULT_OR_VALUE};
    }

    // convert external string value to content value
    public String convertToContentValue(NdProviderContext context, String externalValue)
        throws NdTemplateException
    {
        // The content form equals the external keyword, so this only validates; for example, "or"
        // returns "or" while "xor" throws InvalidOperator.
        if (!validateInstantiationValue(context, externalValue))
                throw new NdTemplateException(NdStrings.formatWithOne("InvalidOperator",
                                                                      externalValue));

        return externalValue;
    }

    /**
     * Keyword to display text: with an or-value argument of "OU", the input "or" returns "OU"; any
     * other input throws InvalidOperator.
     */
    public Object convertToDisplayValue(NdProviderContext context,
                                        String externalValue)
        throws NdTemplateException
    {
        checkRequiredArgs(context);

        if (externalValue.equals(DEFAULT_AND_VALUE))
            return andValue;
        else if (externalValue.equals(DEFAULT_OR_VALUE))
            return orValue;
        else
            throw new NdTemplateException(NdStrings.formatWithOne("InvalidOperator",
                                                                  externalValue));
    }

    /**
     * Reverse of convertToDisplayValue: display "OU" maps back to "or". The and-text is tested
     * first, so if both texts were equal every match would give "and", which is the setup
     * validateAllArguments rejects.
     */
    public String convertFromDisplayValue(NdProviderContext context,
                                          Object displayValue)
        throws NdTemplateException
    {
        checkRequiredArgs(context);

        if (displayValue.equals(andValue))
            return DEFAULT_AND_VALUE;
        else if (displayValue.equals(orValue))
            return DEFAULT_OR_VALUE;
        else
            throw new NdTemplateException(NdStrings.formatWithOne("InvalidOperator",
                                                                  displayValue));
    }

    public boolean validateInstantiationValue(NdProviderContext context, String instantiationValue)
    {
        // True only for an exact, case-sensitive match of "and" or "or"; the double negation
        // amounts to an either-or test.
        return !(!instantiationValue.equals(DEFAULT_AND_VALUE) &&
                 !instantiationValue.equals(DEFAULT_OR_VALUE));
    }

    public String provideDefaultValue(NdProviderContext context)
    {
        return DEFAULT_AND_VALUE;
    }

    /**
     * Hands out keywords in fixed order: 0 gives an empty array, 1 gives {"and"}, 2 gives {"and",
     * "or"}, and any count above 2 throws TooManyOperators, since only two distinct values exist.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, int nbValues)
        throws NdTemplateException
    {
        if (nbValues > 2)
            throw new NdTemplateException(NdStrings.getText("TooManyOperators"));

        String[] values = new String[nbValues];

        if (nbValues > 0)
        {
            values[0] = DEFAULT_AND_VALUE;

            if (nbValues > 1)
                values[1] = DEFAULT_OR_VALUE;
        }

        return values;
    }

    /**
     * All checking happens on the combination, in validateAllArguments.
     */
    public void validateArgument(String name, String value)
    {
        // individual values are not restricted
    }

    /**
     * Requires exactly two entries, one named and-value and one named or-value, and their two
     * values must differ.
     */
    public void validateAllArguments(String[] names, String[] values)
        throws NdArgumentValidationException
    {
        if (names.length != 2)
            throw new NdArgumentValidationException(names, values,
                                                    NdStrings.getText("InvalidNumberOfArgumentsForAndOrProvider"));

        boolean foundAndName = false;
        boolean foundOrName = false;

        // Only the two positions are scanned; {"and-value", "and-value"} passes the count check
        // but leaves foundOrName false and fails below.
        for (int index = 0; index < 2; index += 1)
        {
            if (names[index].equals(ARG_AND_VALUE))
                foundAndName = true;
            else if (names[index].equals(ARG_OR_VALUE))
                foundOrName = true;
        }

        if (!foundAndName)
            throw new NdArgumentValidationException(names, values,
                                                    NdStrings.getText("NoAndValueForAndOrProvider"));

        if (!foundOrName)
            throw new NdArgumentValidationException(names, values,
                                                    NdStrings.getText("NoOrValueForAndOrProvider"));

        // The two values must be different
        if (values[0].equals(values[1]))
            throw new NdArgumentValidationException(names, values,
                                                    NdStrings.getText("SameValueForAndAndOr"));
    }


    public String getDisplayName(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getText("AndOrProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
        throws NdTemplateException
    {
        return NdStrings.getText("AndOrProviderDescription");
    }

    /**
     * A fixed key, unlike the display name and description, which come from NdStrings.
     */
    public String getDisplayKey(NdProviderContext context)
        throws NdTemplateException
    {
        return "AndOrProvider";
    }

    /**
     * Both arguments are mandatory, share the display-values group and default to their keyword,
     * matching what setArgs uses when an argument is absent.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        NdDesignProviderTypedArg andValueDesc = new NdDesignProviderTypedArg(ARG_AND_VALUE);
        andValueDesc.setDisplayName(NdStrings.getText("AndValueArgDisplayName"));
        andValueDesc.setDescription(NdStrings.getText("OrValueArgDescription"));
        andValueDesc.setGroup(GROUP_DISPLAY_VALUES);
        andValueDesc.setType(5);
        andValueDesc.setDefaultValue(DEFAULT_AND_VALUE);
        andValueDesc.setMandatory(true);

        NdDesignProviderTypedArg orValueDesc = new NdDesignProviderTypedArg(ARG_OR_VALUE);
        orValueDesc.setDisplayName(NdStrings.getText("OrValueArgDisplayName"));
        orValueDesc.setDescription(NdStrings.getText("OrValueArgDescription"));
        orValueDesc.setGroup(GROUP_DISPLAY_VALUES);
        orValueDesc.setType(5);
        orValueDesc.setDefaultValue(DEFAULT_OR_VALUE);
        orValueDesc.setMandatory(true);

        return new NdDesignProviderArg[]{andValueDesc, orValueDesc};
    }
}
