/*
 * Converts boolean content values, the strings "true" and "false", to and from configurable
 * display strings, Java Boolean objects and design-time argument descriptions. setArgs must run
 * before the display conversions. It resets both display strings to the defaults and then takes
 * any true-value or false-value arguments. convertToDisplayValue and convertFromDisplayValue check
 * that both strings are present and then compare against them. The content-side methods (Java
 * conversion, validation, allowed values and default values) ignore the display strings and accept
 * only the two default strings. The static descriptor table and validateAllArguments govern which
 * argument names are legal.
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

public class NdBooleanProvider extends NdDefaultConstrainedListProvider
        implements NdProvidesDefaultValue, NdDesignProvider, NdArgumentValidator, NdItemTypeProvider, NdProviderArgInfo {

    public static final String ARG_TRUE_VALUE = "true-value";
    public static final String ARG_FALSE_VALUE = "false-value";
    public static final String DEFAULT_TRUE_VALUE = Boolean.TRUE.toString();
    public static final String DEFAULT_FALSE_VALUE = Boolean.FALSE.toString();
    public static final String GROUP_DISPLAY_VALUES = (NdStrings.getText("DisplayValues"));
    /**
     * Maps each accepted argument name to its descriptor; it is filled once by the static block
     * and read by getDescriptor.
     */
    private static Hashtable argumentDescriptors = new Hashtable(11, 1.0f);
    private String trueValue;
    private String falseValue;
    /**
     * Copied from isNotAvailable of the matching argument, so that a null value can be reported as
     * a missing dynamic argument rather than a missing static one.
     */
    private boolean trueValueDynamic;
    private boolean falseValueDynamic;
    /**
     * Holds the Boolean class once getValueClass has resolved it, so later calls skip the lookup.
     */
    static Class class$java$lang$Boolean;


    static {
        argumentDescriptors.put(ARG_TRUE_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));

        argumentDescriptors.put(ARG_FALSE_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    /**
     * A name with no entry throws, and the message carries the name and this class's name; for
     * example, "foo" throws.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argumentDescriptors.get(argName);
        if (desc == null) {
            throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, this.getClass().getName()));
        }

        return desc;
    }


    public String getProviderType(NdProviderContext context) {
        return "Boolean provider";
    }


    /**
     * Both display strings go back to the defaults on every call before the arguments are scanned.
     * Names other than the two are ignored, and a repeated name overwrites the earlier value, so
     * the last one wins.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg args[]) {
        trueValue = DEFAULT_TRUE_VALUE;
        falseValue = DEFAULT_FALSE_VALUE;

        for (int i = 0; i < args.length; i++) {
            String name = args[i].getName();

            if (name.equals(ARG_TRUE_VALUE)) {
                trueValue = args[i].getValue();
                trueValueDynamic = args[i].isNotAvailable();
            } else if (name.equals(ARG_FALSE_VALUE)) {
                falseValue = args[i].getValue();
                falseValueDynamic = args[i].isNotAvailable();
            }
        }
    }


    /**
     * Runs before each display conversion. For each display string that is null, it passes the
     * name to missingDynamicArgument or missingArgument, chosen by the flag setArgs recorded.
     */
    private void checkValuesPresent(NdProviderContext context) throws NdTemplateException {

        if (trueValue == null) {
            if (trueValueDynamic) {
                missingDynamicArgument(ARG_TRUE_VALUE, context);
            } else {
                missingArgument(ARG_TRUE_VALUE, context);
            }
        }


        if (falseValue == null) {
            if (falseValueDynamic) {
                missingDynamicArgument(ARG_FALSE_VALUE, context);
            } else {
                missingArgument(ARG_FALSE_VALUE, context);
            }
        }
    }

    /**
     * Always the two default strings, whatever display strings are configured.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
        String values[] = new String[2];
        values[0] = DEFAULT_TRUE_VALUE;
        values[1] = DEFAULT_FALSE_VALUE;
        return values;
    }


    /**
     * A valid value passes through unchanged; anything other than the exact defaults throws.
     */
    public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
        if (!validateInstantiationValue(context, value)) {
            throw new NdTemplateException(NdStrings.formatWithOne("InvalidBooleanValue", value));
        }

        return value;
    }


    /**
     * Content "true" maps to the configured true string and "false" to the false one; for example,
     * with true-value "Yes", "true" returns "Yes".
     */
    public Object convertToDisplayValue(NdProviderContext context, String contentValue) throws NdTemplateException {
        checkValuesPresent(context);

        if (contentValue.equals(DEFAULT_TRUE_VALUE)) {
            return trueValue;
        }

        if (contentValue.equals(DEFAULT_FALSE_VALUE)) {
            return falseValue;
        }

        throw new NdTemplateException(NdStrings.formatWithOne("InvalidBooleanValue", contentValue));
    }

    /**
     * The reverse of convertToDisplayValue. The true string is tested first, so if both display
     * strings were equal every match would give "true"; validateAllArguments rejects that
     * configuration.
     */
    public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {
        checkValuesPresent(context);

        if (displayValue.equals(trueValue)) {
            return DEFAULT_TRUE_VALUE;
        }

        if (displayValue.equals(falseValue)) {
            return DEFAULT_FALSE_VALUE;
        }

        throw new NdTemplateException(NdStrings.formatWithOne("InvalidBooleanValue", displayValue));
    }


    /**
     * The match is exact and case-sensitive, so "TRUE" throws rather than giving Boolean.TRUE.
     */
    public Object convertToJavaObject(NdProviderContext context, String contentValue) throws NdTemplateException {
        if (contentValue.equals(DEFAULT_TRUE_VALUE)) {
            return Boolean.TRUE;
        }

        if (contentValue.equals(DEFAULT_FALSE_VALUE)) {
            return Boolean.FALSE;
        }

        throw new NdTemplateException(NdStrings.formatWithOne("InvalidBooleanValue", contentValue));
    }


    /**
     * Matching uses equals, so any Boolean instance converts, and any other object throws.
     */
    public String convertFromJavaObject(NdProviderContext context, Object object) throws NdTemplateException {
        if (object.equals(Boolean.TRUE)) {
            return DEFAULT_TRUE_VALUE;
        }

        if (object.equals(Boolean.FALSE)) {
            return DEFAULT_FALSE_VALUE;
        }

        throw new NdTemplateException(NdStrings.formatWithOne("InvalidBooleanValue", object));
    }

    /**
     * Resolves the class through class$ on first use and caches it in the static field; class$
     * turns ClassNotFoundException into NoClassDefFoundError.
     */
    public Class getValueClass(NdProviderContext context) {
        return (class$java$lang$Boolean != null ? class$java$lang$Boolean : (class$java$lang$Boolean = class$("java.lang.Boolean")));
    }

    /**
     * A case-sensitive comparison against the two default strings only.
     */
    public boolean validateInstantiationValue(NdProviderContext context, String value) {
        if (value.equals(DEFAULT_TRUE_VALUE) || value.equals(DEFAULT_FALSE_VALUE)) {
            return true;
        } else {
            return false;
        }
    }


    public String provideDefaultValue(NdProviderContext context) {
        return DEFAULT_TRUE_VALUE;
    }

    /**
     * Gives at most two distinct values: 0 yields an empty array, 1 yields {"true"}, 2 yields
     * {"true", "false"}, and 3 or more throws. A negative count fails at array creation with
     * NegativeArraySizeException.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, int noItems) throws NdTemplateException {
        if (noItems > 2) {
            throw new NdTemplateException(NdStrings.getText("TooManyBooleanValues"));
        }

        String[] values = new String[noItems];

        if (noItems > 0) {
            values[0] = DEFAULT_TRUE_VALUE;

            if (noItems > 1) {
                values[1] = DEFAULT_FALSE_VALUE;
            }
        }

        return values;
    }


    /**
     * Accepts any single argument; the real checks happen in validateAllArguments.
     */
    public void validateArgument(String name, String value) {
    }


    /**
     * Requires exactly two names, one true-value and one false-value, in either order. Unknown
     * names are skipped in the loop, so {"true-value", "true-value"} fails the false-value check.
     * The final check compares the two values by position, which works whichever name comes first.
     */
    public void validateAllArguments(String argNames[], String argValues[]) throws NdArgumentValidationException {
        // expecting  true-value  and false-value

        if (argNames.length != 2) {
            throw new NdArgumentValidationException(argNames, argValues, NdStrings.getText("InvalidNumberOfArgumentsForBooleanProvider"));
        }


        boolean gotTrue = false;
        boolean gotFalse = false;

        for (int i = 0; i < 2; i++) {
            String name = argNames[i];

            if (name.equals(NdBooleanProvider.ARG_TRUE_VALUE)) {
                gotTrue = true;
            } else if (name.equals(NdBooleanProvider.ARG_FALSE_VALUE)) {
                gotFalse = true;
            }
        }


        if (!gotTrue) {
            throw new NdArgumentValidationException(argNames, argValues, NdStrings.getText("NoTrueValueForBooleanProvider"));
        }

        if (!gotFalse) {
            throw new NdArgumentValidationException(argNames, argValues, NdStrings.getText("NoFalseValueForBooleanProvider"));
        }

        if (argValues[0].equals(argValues[1])) {
            throw new NdArgumentValidationException(argNames, argValues, NdStrings.getText("SameValueForTrueAndFalse"));
        }
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("BooleanProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("BooleanProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "BooleanProvider";
    }

    /**
     * Builds new descriptors on each call. Both are mandatory, share the display-values group and
     * default to the matching content string, so an untouched design reproduces "true" and
     * "false".
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderTypedArg trueArg = new NdDesignProviderTypedArg(ARG_TRUE_VALUE);
        trueArg.setDisplayName(NdStrings.getText("BooleanTrueValueArgDisplayName"));
        trueArg.setDescription(NdStrings.getText("BooleanTrueValueArgDescription"));
        trueArg.setGroup(GROUP_DISPLAY_VALUES);
        trueArg.setType(5);
        trueArg.setDefaultValue(DEFAULT_TRUE_VALUE);
        trueArg.setMandatory(true);


        NdDesignProviderTypedArg falseArg = new NdDesignProviderTypedArg(ARG_FALSE_VALUE);
        falseArg.setDisplayName(NdStrings.getText("BooleanFalseValueArgDisplayName"));
        falseArg.setDescription(NdStrings.getText("BooleanFalseValueArgDescription"));
        falseArg.setGroup(GROUP_DISPLAY_VALUES);
        falseArg.setType(5);
        falseArg.setDefaultValue(DEFAULT_FALSE_VALUE);
        falseArg.setMandatory(true);

        NdDesignProviderArg[] result = {trueArg, falseArg};

        return result;
    }


    static Class class$(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
