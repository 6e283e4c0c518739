/*
 * Produces a text suffix of the form " as a <target>" when the configured source type is listed in
 * a static table as assignable to the configured target type, and an empty string otherwise.
 * setArgs stores the sourceType and targetType arguments and sets a dirty flag when either value
 * differs from the stored one. Every value and conversion method ignores its input and calls
 * buildSuffix, which recomputes the cached suffix only when the flag is set or nothing has been
 * computed since reset. reset clears both types and the cache. getArgumentDescriptors adds
 * descriptors for the two arguments after those of the superclass.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;
import com.quarilix.template.engine.provider.NdStringProvider;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class extends NdStringProvider.
 * It provides a type suffix depending on the source and target types passed as arguments.
 */

public class NdPromSrlTypeAssignableProvider extends NdStringProvider implements NdTemplateLogicalValueProvider
{
    public static final String ARG_SOURCE_TYPE = "sourceType";  // NON-NLS-1
    public static final String ARG_TARGET_TYPE = "targetType";  // NON-NLS-1

    private static final String typeSuffixPrefix = " as a "; // NON-NLS-1
    private static final String bigDecimalType = "BigDecimal"; // NON-NLS-1

    /**
     * A hashtable listing the compatible target types for each source type
     */
    private static Hashtable compatibleTargets = new Hashtable();
    /**
     * Built once when the class loads; each key is a source type and its Vector holds the targets
     * it can be assigned to. Lookups use String equality, so they are case-sensitive: "money"
     * matches, "Money" does not, and the key for big decimals is "BigDecimal" with that casing.
     */
    static
    {
        Vector tmpReal = new Vector(1);
        compatibleTargets.put("real", tmpReal);
        tmpReal.addElement("integer");

        Vector tmpMoney = new Vector(2);
        compatibleTargets.put("money", tmpMoney);
        tmpMoney.addElement("real");
        tmpMoney.addElement("integer");

        Vector tmpBigDecimal = new Vector(2);
        compatibleTargets.put(bigDecimalType, tmpBigDecimal);
        tmpBigDecimal.addElement("real");
        tmpBigDecimal.addElement("integer");
    }


    // the cached suffix is recomputed only when the source or target types have changed
    /** from arg, assumed a SRL type */
    private String sourceType;
    /** from arg, assumed a SRL type */
    private String targetType;

    /**
     * Dirty flag set by setArgs whenever a type argument actually changes, and cleared by
     * buildSuffix after it recomputes.
     */
    private boolean changed;
    /**
     * Cached result of buildSuffix; null means nothing has been computed since construction or the
     * last reset, which forces a recompute.
     */
    private String suffix;


    public void reset(NdProviderContext context) throws NdTemplateException
    {
        super.reset(context);
        sourceType = null;
        targetType = null;
        changed = false;
        suffix = null;
    }


    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
    {
        super.setArgs(context, args);

        for (int i = 0; i < args.length; i++)
        {
            String argName = args[i].getName();
            String argValue = args[i].getValue();

            // Null or empty values are skipped, so an argument can never clear a type that was
            // already set; only reset returns the types to null.
            if (argValue == null || argValue.length() == 0)
                continue;


            if (argName.equals(ARG_SOURCE_TYPE))
            {
                // Passing the same value again leaves the flag unchanged, so the cached suffix is
                // kept; the first non-empty value always counts as a change because sourceType
                // starts as null.
                if (!argValue.equals(sourceType))
                {
                    sourceType = argValue;
                    changed = true;
                }
            }
            else if (argName.equals(ARG_TARGET_TYPE))
            {
                if (!argValue.equals(targetType))
                {
                    targetType = argValue;
                    changed = true;
                }
            }
        }
    }


    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
    {
        NdDesignProviderTypedArg sourceTypeArg = new NdDesignProviderTypedArg(ARG_SOURCE_TYPE);
        sourceTypeArg.setDisplayKey("Value");
        sourceTypeArg.setDisplayName(NdStrings.getString("TypeAssignableProviderSourceTypeArgDisplayName"));
        sourceTypeArg.setNewCmdName(NdStrings.getString("TypeAssignableProviderSourceTypeArgDisplayName"));
        sourceTypeArg.setDescription(NdStrings.getString("TypeAssignableProviderSourceTypeArgDisplayName"));
        sourceTypeArg.setType(5);
        sourceTypeArg.setDynamicOnly(false);
        sourceTypeArg.setMultiple(false);

        NdDesignProviderTypedArg targetTypeArg = new NdDesignProviderTypedArg(ARG_TARGET_TYPE);
        targetTypeArg.setDisplayKey("Value");
        targetTypeArg.setDisplayName(NdStrings.getString("TypeAssignableProviderTargetTypeArgDisplayName"));
        targetTypeArg.setNewCmdName(NdStrings.getString("TypeAssignableProviderTargetTypeArgDisplayName"));
        targetTypeArg.setDescription(NdStrings.getString("TypeAssignableProviderTargetTypeArgDisplayName"));
        targetTypeArg.setType(5);
        targetTypeArg.setDynamicOnly(false);
        targetTypeArg.setMultiple(false);

        NdDesignProviderArg[] superArgs = super.getArgumentDescriptors(context);
        // The result has two more slots than the superclass array: the superclass descriptors keep
        // their positions, followed by the source type and then the target type.
        NdDesignProviderArg[] newArgs = new NdDesignProviderArg[superArgs.length + 2];

        for (int i = 0; i < superArgs.length; i++)
            newArgs[i] = superArgs[i];
        newArgs[superArgs.length] = sourceTypeArg;
        newArgs[superArgs.length+1] = targetTypeArg;

        return newArgs;
    }

    // All value methods return the suffix: if the source type is assignable
    // to the target type, the type suffix, otherwise an empty string.

    public Object getDisplayValue(NdProviderContext context)
            throws NdTemplateException
    {
        // The result depends only on the stored types and never on the context, so all the value
        // methods below give the same string for the same arguments.
        return buildSuffix(context);
    }

    public String provideDefaultValue(NdProviderContext context)
            throws NdTemplateException
    {
        return buildSuffix(context);
    }

    public String convertFromDisplayValue(NdProviderContext context, Object value)
            throws NdTemplateException
    {
        // The value parameter is ignored here and in the other conversion methods; converting any
        // input yields the current suffix.
        return buildSuffix(context);
    }

    public String convertFromJavaObject(NdProviderContext context, Object value)
            throws NdTemplateException
    {
        return buildSuffix(context);
    }

    public String convertToContentValue(NdProviderContext context, String value)
            throws NdTemplateException
    {
        return buildSuffix(context);
    }

    public Object convertToDisplayValue(NdProviderContext context, String value)
            throws NdTemplateException
    {
        return buildSuffix(context);
    }

    public Object convertToJavaObject(NdProviderContext context, String value)
            throws NdTemplateException
    {
        return buildSuffix(context);
    }

    public String getInstantiationValue(NdProviderContext context)
            throws NdTemplateException
    {
        return buildSuffix(context);
    }



    public String getDisplayName(NdProviderContext context)
            throws NdTemplateException
    {
        return NdStrings.getString("TypeAssignableProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
            throws NdTemplateException
    {
        return NdStrings.getString("TypeAssignableProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context)
            throws NdTemplateException
    {
        return "CustomProvider";
    }


    /**
     * This method returns the type suffix to be used depending on the arguments
     */
    private String buildSuffix(NdProviderContext context)
    {
        // Recomputes when arguments changed or no suffix is cached, for example on the first call
        // after reset.
        if (changed || suffix == null)
        {
            // Starting from the empty string makes the cache non-null even when no match is found,
            // so later calls skip recomputation until an argument changes.
            suffix = ""; // NON-NLS-1

            // check if the types have been set
            if (sourceType != null && targetType != null)
            {
                // Is the target type among the compatible targets of the source type?
                Vector compatibleTypes = (Vector)compatibleTargets.get(sourceType);
                // A source type with no entry in the table gives null here, which counts as not
                // assignable. Example: source "money" with target "integer" finds ["real",
                // "integer"] and gives " as a integer"; source "integer" has no entry and gives
                // "".
                if (compatibleTypes != null && compatibleTypes.contains(targetType))
                    suffix = typeSuffixPrefix + targetType;
            }

            // Clearing the flag after recomputing lets repeated calls return the cached string
            // without another lookup.
            changed = false;
        }
        return suffix;
    }
}
