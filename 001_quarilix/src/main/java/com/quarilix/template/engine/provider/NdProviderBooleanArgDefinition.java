/*
 * Holds a selectable argument whose text value is read as a boolean. When no value is set it falls
 * back to a default given to the constructor, and it builds a boolean design descriptor for the
 * argument.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;

public class NdProviderBooleanArgDefinition extends NdProviderSelectableArgDefinition
{
    private final boolean defaultValue2;

    public NdProviderBooleanArgDefinition(String argName, String displayName, String description,
        boolean defaultValue)
    {
        super(argName, displayName, description);
        defaultValue2 = defaultValue;
    }

    public boolean isTrue()
    {
        String strVal = getArgValue();
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while
        // "yes" or "1" give false; only a null value uses the default.
        if (strVal == null)
            return defaultValue2;
        else
            return Boolean.valueOf(strVal).booleanValue();
    }

    public NdDesignProviderArg createDesignProviderArg(NdProviderContext context)
    {
        NdDesignProviderBooleanArg argDescriptor = new NdDesignProviderBooleanArg(getArgName(),
            defaultValue2);
        String choices[] = getChoices();
        // Choice lists with zero or one entry are left off the descriptor; the inherited choices
        // start as an empty array, so by default none are passed.
        if (choices != null && choices.length > 1)
            argDescriptor.setChoices(choices);
        String displayChoices[] = getDisplayChoices();
        if (displayChoices != null && displayChoices.length > 1)
            argDescriptor.setDisplayChoices(displayChoices);
        return argDescriptor;
    }
}
