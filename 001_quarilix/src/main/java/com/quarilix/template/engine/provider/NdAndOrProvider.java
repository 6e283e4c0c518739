/*
 * Maps between two fixed stored tokens, "and" and "or", and display labels that the and-value and
 * or-value arguments can replace. setArgs loads localized default labels, overrides them with any
 * non-empty argument values and records whether each argument was marked not available; the
 * display conversions check through requireValues that both labels exist before mapping. Stored
 * values are validated against the fixed tokens only, so changing labels never changes what is
 * stored. Design-time validation requires exactly both arguments with different values, which
 * keeps the reverse mapping from label to token unambiguous.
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
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;

public class NdAndOrProvider
    extends NdDefaultConstrainedListProvider
    implements NdProvidesDefaultValue, NdDesignProvider,
               NdArgumentValidator, NdItemTypeProvider,
               NdProviderArgInfo {

    public static final String ARG_AND_VALUE = "and-value";
    public static final String ARG_OR_VALUE = "or-value";

    public static final String DEFAULT_AND_VALUE = "and";
    public static final String DEFAULT_OR_VALUE = "or";

    /**
     * Looked up once when the class is initialized and used as the group for both design
     * arguments.
     */
    public static final String GROUP_DISPLAY_VALUES = NdStrings.getString("DisplayValues");

    /**
     * Holds only this provider's two argument names; getDescriptor rejects any other name.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1);

    static {
        argDescriptors.put(ARG_AND_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_OR_VALUE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    public NdProviderArgDescriptor getDescriptor(String name)
        throws NdTemplateException {

        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(name);

        if (descriptor == null)
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));

        return descriptor;
    }
  
    /**
     * Display labels: null until setArgs runs, after which each is the localized default or the
     * non-empty argument value.
     */
    private String andValue;
    private String orValue;

    /**
     * Assigned only when the matching argument is present in setArgs, otherwise keeping earlier
     * values; the reasons are passed on to missingDynamicArgument.
     */
    private boolean andNotAvailable;
    private boolean orNotAvailable;
    private NdTemplateException andNotAvailableReason;
    private NdTemplateException orNotAvailableReason;

    public String getProviderType(NdProviderContext ctx) {

        return("And-Or provider");

    }

    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) {

        // Labels are reset to the localized defaults on every call, so an argument left out of a
        // later call falls back to the default instead of an older label.
        andValue = NdStrings.getString("AndValue");
        orValue = NdStrings.getString("OrValue");

        for (int i=0; i<args.length; i++) {

            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals(ARG_AND_VALUE)) {
                // A null or empty value keeps the default label, but the not-available flag and
                // reason are still recorded.
                if (value != null && value.length() > 0)
                    andValue = value;
                andNotAvailable = args[i].isNotAvailable();
                andNotAvailableReason = args[i].getNotAvailableReason();
            } else if (name.equals(ARG_OR_VALUE)) {
                if (value != null && value.length() > 0)
                    orValue = value;
                orNotAvailable = args[i].isNotAvailable();
                orNotAvailableReason = args[i].getNotAvailableReason();
            }

        }

    }

    private void requireValues(NdProviderContext ctx)
        throws NdTemplateException {

        // Each label is checked on its own; the not-available flag chooses which missing-argument
        // handler is called.
        if (andValue == null) {
            if (andNotAvailable) {
                missingDynamicArgument(ARG_AND_VALUE, ctx, andNotAvailableReason);
            } else {
                missingArgument(ARG_AND_VALUE, ctx);
            }
        }

        if (orValue == null) {
            if (orNotAvailable) {
                missingDynamicArgument(ARG_OR_VALUE, ctx, orNotAvailableReason);
            } else {
                missingArgument(ARG_OR_VALUE, ctx);
            }
        }

    }

    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
        throws NdTemplateException {

        // Always the two fixed tokens, independent of the display labels.
        String[] result = { DEFAULT_AND_VALUE, DEFAULT_OR_VALUE };

        return(result);

    }

    public String convertToContentValue(NdProviderContext ctx, String str)
        throws NdTemplateException {

        // Only the two tokens pass when the context validates; with validation off any non-null
        // text is returned unchanged.
        if (!validateInstantiationValue(ctx, str))
            throw new NdTemplateException(NdStrings.formatOne("InvalidOperator", str));

        return(str);

    }

    public Object convertToDisplayValue(NdProviderContext ctx, String instVal)
        throws NdTemplateException {

        requireValues(ctx);

        // With and-value "ET", stored "and" is shown as "ET"; any text other than the two tokens
        // is an error.
        if (instVal.equals(DEFAULT_AND_VALUE)) {
            return andValue;
        }

        if (instVal.equals(DEFAULT_OR_VALUE)) {
            return orValue;
        }

        throw new NdTemplateException(NdStrings.formatOne("InvalidOperator", instVal));

    }

    public String convertFromDisplayValue(NdProviderContext ctx, Object obj)
        throws NdTemplateException {

        requireValues(ctx);

        // The and label is tested first, so with equal labels "or" could never be returned;
        // validateAllArguments rejects equal labels.
        if (obj.equals(andValue))
            return DEFAULT_AND_VALUE;

        if (obj.equals(orValue))
            return DEFAULT_OR_VALUE;

        throw new NdTemplateException(NdStrings.formatOne("InvalidOperator", obj));

    }

    public boolean validateInstantiationValue(NdProviderContext ctx, String str) {

        if (str == null)
            return false;

        if (!ctx.getValidate())
            return true;
      
        // Comparison is exact and case-sensitive, so "AND" is rejected.
        return(str.equals(DEFAULT_AND_VALUE) || str.equals(DEFAULT_OR_VALUE));

    }

    public String provideDefaultValue(NdProviderContext ctx) {

        return(DEFAULT_AND_VALUE);

    }

    public String[] provideUniqueDefaultValues(NdProviderContext ctx, int count)
        throws NdTemplateException {

        // Only two distinct tokens exist; count 0 returns an empty array, and a negative count
        // fails when the array is created.
        if (count > 2)
            throw new NdTemplateException(NdStrings.getString("TooManyOperators"));

        String[] array = new String[count];

        if (count > 0) {
            array[0] = DEFAULT_AND_VALUE;
            if (count > 1) {
                array[1] = DEFAULT_OR_VALUE;
            }
        }

        return(array);

    }

    /**
     * Nothing is checked per argument; every check is in validateAllArguments, which needs both
     * arguments together.
     */
    public void validateArgument(String name, String value) {
    }

    public void validateAllArguments(String[] name, String[] value)
        throws NdArgumentValidationException {

        // Exactly two arguments are required; two entries both named and-value pass this test but
        // fail the or-value check below.
        if (name.length != 2) {
            throw new NdArgumentValidationException(name, value,
                                                    NdStrings.getString("InvalidNumberOfArgumentsForAndOrProvider"));
        }

        // make sure we have both

        boolean hasAndValue = false;
        boolean hasOrValue = false;

        for (int i=0; i<2; i++) {
            if (name[i].equals(ARG_AND_VALUE))
                hasAndValue = true;
            else if (name[i].equals(ARG_OR_VALUE))
                hasOrValue = true;
        }

        if (hasAndValue == false) {
            throw new NdArgumentValidationException(name, value,
                                                    NdStrings.getString("NoAndValueForAndOrProvider"));
        } else if (hasOrValue == false) {
            throw new NdArgumentValidationException(name, value,
                                                    NdStrings.getString("NoOrValueForAndOrProvider"));
        } else if (value[0].equals(value[1])) {
            throw new NdArgumentValidationException(name, value,
                                                    NdStrings.getString("SameValueForAndAndOr"));
        }

    }

    public String getDisplayName(NdProviderContext ctx) 
        throws NdTemplateException {
        
        return NdStrings.getString("AndOrProviderDisplayName");

    }

    public String getDescription(NdProviderContext ctx) 
        throws NdTemplateException {

        return NdStrings.getString("AndOrProviderDescription");

    }

    public String getDisplayKey(NdProviderContext ctx) 
        throws NdTemplateException {

        return "AndOrProvider";

    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException {

        // and-value arg
        NdDesignProviderTypedArg andArg = new NdDesignProviderTypedArg(ARG_AND_VALUE);
        andArg.setDisplayName(NdStrings.getString("AndValueArgDisplayName"));
        andArg.setDescription(NdStrings.getString("OrValueArgDescription"));
        andArg.setGroup(GROUP_DISPLAY_VALUES);
        andArg.setType(5);
        // Design defaults are the current labels, which are null if setArgs has not run.
        andArg.setDefaultValue(andValue);
        andArg.setMandatory(true);

        // or-value arg
        NdDesignProviderTypedArg orArg = new NdDesignProviderTypedArg(ARG_OR_VALUE);
        orArg.setDisplayName(NdStrings.getString("OrValueArgDisplayName"));
        orArg.setDescription(NdStrings.getString("OrValueArgDescription"));
        orArg.setGroup(GROUP_DISPLAY_VALUES);
        orArg.setType(5);
        orArg.setDefaultValue(orValue);
        orArg.setMandatory(true);


        NdDesignProviderArg[] args = { andArg, orArg };

        return args;

    }

}
