/*
 * Abstract base for value providers limited by optional lower and upper bound arguments. reset
 * clears the stored state. setArgs then records each bound's text, or, when the text is empty,
 * whether the bound is marked not available and why. setArgs never clears anything, so reset must
 * come first for a fresh invocation. The getters pass an unavailable bound to
 * missingDynamicArgument before returning the stored text, and the same values feed the default
 * value, the range error messages, the invalid-value text and the two design descriptors.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInvalidValueMessageProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.util.NdLocalizedConstants;

import java.util.Hashtable;

public abstract class NdRangeProvider extends NdDefaultTemplateValueProvider implements
    NdTemplateDefItemTypes, ComparableValueProvider, NdInvalidValueMessageProvider
{
    public static final String ARG_LOWER_BOUND = "lower-bound";

    public static final String ARG_UPPER_BOUND = "upper-bound";

    /**
     * Resolved once when the class loads, so the group label is whatever NdStrings returns at that
     * moment.
     */
    public static final String GROUP_RANGE = NdStrings.getString("Range");

    private String lowerBoundValue;

    private String upperBoundValue;

    /**
     * True only when setArgs saw a null or empty bound whose static argument reports it not
     * available; the reason exception is kept alongside it for missingDynamicArgument.
     */
    private boolean lowerBoundMissing;

    private NdTemplateException lowerBoundMissingReason;

    private boolean upperBoundMissing;

    private NdTemplateException upperBoundMissingReason;

    public void reset(NdProviderContext context) throws NdTemplateException
    {
        lowerBoundValue = upperBoundValue = null;
        lowerBoundMissing = false;
        lowerBoundMissingReason = null;
        upperBoundMissing = false;
        upperBoundMissingReason = null;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg bounds[])
        throws NdTemplateException
    {
        for (int i = 0; i < bounds.length; i++)
        {
            String argName = bounds[i].getName();
            String argVal = bounds[i].getValue();
            // Names other than the two bound names are skipped. A non-empty value is kept as text,
            // while an empty one leaves the stored value unchanged and records availability
            // instead.
            if (argName.equals(ARG_LOWER_BOUND))
                if (argVal != null && argVal.length() != 0)
                {
                    lowerBoundValue = argVal;
                }
                else
                {
                    lowerBoundMissing = bounds[i].isNotAvailable();
                    lowerBoundMissingReason = bounds[i].getNotAvailableReason();
                }
            else if (argName.equals(ARG_UPPER_BOUND))
                if (argVal != null && argVal.length() != 0)
                {
                    upperBoundValue = argVal;
                }
                else
                {
                    upperBoundMissing = bounds[i].isNotAvailable();
                    upperBoundMissingReason = bounds[i].getNotAvailableReason();
                }
        }
    }

    protected static void addArgDescriptors(Hashtable argDescriptors)
    {
        // Both bounds are registered as single-value arguments under their argument names, so
        // subclasses can merge them into their own descriptor table.
        argDescriptors.put(ARG_LOWER_BOUND, new NdProviderArgDescriptor(
            NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_UPPER_BOUND, new NdProviderArgDescriptor(
            NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    public String getUpperBound(NdProviderContext context) throws NdTemplateException
    {
        // A bound marked unavailable is handed to missingDynamicArgument with its recorded reason
        // before the stored value, null in that case, is returned.
        if (upperBoundMissing)
            missingDynamicArgument(ARG_UPPER_BOUND, context, upperBoundMissingReason);
        return upperBoundValue;
    }

    public String getLowerBound(NdProviderContext context) throws NdTemplateException
    {
        if (lowerBoundMissing)
            missingDynamicArgument(ARG_LOWER_BOUND, context, lowerBoundMissingReason);
        return lowerBoundValue;
    }

    public String provideDefaultValue(NdProviderContext context) throws NdTemplateException
    {
        // The lower bound wins: for lower "1" and upper "10" the default is "1", and with only
        // upper "10" set it is "10".
        String defValue = getLowerBound(context);
        if (defValue == null)
            defValue = getUpperBound(context);
        return defValue;
    }

    protected void valueFailsRangeConstraint(String value, String providerName)
        throws NdTemplateException
    {
        String constraintMsg = buildConstraintMessage(value, providerName);
        throw new NdTemplateException(constraintMsg);
    }

    protected void valueFailsRangeConstraint(String value, String providerName, Exception ex)
        throws NdTemplateException
    {
        String constraintMsg = buildConstraintMessage(value, providerName);
        throw new NdTemplateException(ex, constraintMsg);
    }

    private String buildConstraintMessage(String value, String providerName)
    {
        String msg = NdStrings.formatTwo("ValueFailsConstraint", value, providerName)
            + NdLocalizedConstants.getColon();
        // Bounds are appended from the fields directly. For value "15", lower "1" and upper "10",
        // the text after the formatted prefix and colon is "lower-bound = 1 upper-bound = 10 ",
        // trailing space included.
        if (lowerBoundValue != null)
            msg = msg + "lower-bound = " + lowerBoundValue + " ";
        if (upperBoundValue != null)
            msg = msg + "upper-bound = " + upperBoundValue + " ";
        return msg;
    }

    public NdDesignProviderArg[] getRangeArgumentDescriptors(int type) throws NdTemplateException
    {
        // Both descriptors share GROUP_RANGE and the caller's type code, and are returned lower
        // bound first.
        NdDesignProviderTypedArg lowArg = new NdDesignProviderTypedArg(ARG_LOWER_BOUND);
        lowArg.setDisplayName(NdStrings.getString("LowerBoundDisplayName"));
        lowArg.setDescription(NdStrings.getString("LowerBoundDescription"));
        lowArg.setGroup(GROUP_RANGE);
        lowArg.setType(type);
        NdDesignProviderTypedArg highArg = new NdDesignProviderTypedArg(ARG_UPPER_BOUND);
        highArg.setDisplayName(NdStrings.getString("UpperBoundDisplayName"));
        highArg.setDescription(NdStrings.getString("UpperBoundDescription"));
        highArg.setGroup(GROUP_RANGE);
        highArg.setType(type);
        return new NdDesignProviderArg[] { lowArg, highArg };
    }

    public String getScalarTemplateValueDataTypeName(NdProviderContext context)
    {
        try
        {
            // Any NdTemplateException from getProviderType turns into a null type name.
            return getProviderType(context);
        }
        catch (NdTemplateException de)
        {
            return null;
        }
    }

    public String getInvalidValueMessage(NdProviderContext context, String value)
    {
        String message = null;
        try
        {
            // Each bound getter is called twice, once for the null test and once for the text; a
            // null bound contributes an empty string.
            message = NdStrings.formatTwo(
                "OutOfRangeMessage",
                getLowerBound(context) == null ? "" : NdStrings.getString("LowerBound") + " = '"
                    + getLowerBound(context) + "'",
                getUpperBound(context) == null ? "" : NdStrings.getString("UpperBound") + " = '"
                    + getUpperBound(context) + "'");
        }
        catch (NdTemplateException be)
        {
        }
        // Null when either bound getter throws, since that exception is dropped.
        return message;
    }
}
