/*
 * Holds a provider argument chosen from a list. It stores choice values, optional display labels,
 * names of dependent arguments and a default text, and passes them by reference into a selectable
 * design descriptor. Subclasses fill the lists through the setters, as the string operator
 * definition does in its constructor.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;

public class NdProviderSelectableArgDefinition extends NdDefaultProviderArgDefinition
{
    /**
     * Defaults to an empty array rather than null, while the display labels, dependent names and
     * default value all start null.
     */
    private String choices[] = new String[0];

    private String defaultValue = null;

    private String displayChoices[] = null;

    private String dependentArgNames[] = null;

    public NdProviderSelectableArgDefinition(String argName, String displayName, String description)
    {
        super(argName, displayName, description);
    }

    public String[] getChoices()
    {
        return choices;
    }

    public void setChoices(String choices[])
    {
        this.choices = choices;
    }

    public String[] getDisplayChoices()
    {
        return displayChoices;
    }

    public void setDisplayChoices(String displayChoices[])
    {
        this.displayChoices = displayChoices;
    }

    public String[] getDependentArgNames()
    {
        return dependentArgNames;
    }

    public void setDependentArgNames(String dependentArgNames[])
    {
        this.dependentArgNames = dependentArgNames;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context)
    {
        NdDesignProviderSelectableArg argDescriptor = new NdDesignProviderSelectableArg(
            getArgName());
        String values[] = getChoices();
        String displayValues[] = getDisplayChoices();
        argDescriptor.setChoices(values);
        // Without display labels the descriptor shows the raw values; for example, choices
        // {"a","b"} with no display choices appear as "a" and "b".
        argDescriptor.setDisplayChoices((displayValues != null) ? displayValues : values);
        argDescriptor.setDependentArgNames(getDependentArgNames());
        argDescriptor.setDefaultValue(getDefaultValue());
        return argDescriptor;
    }
}
