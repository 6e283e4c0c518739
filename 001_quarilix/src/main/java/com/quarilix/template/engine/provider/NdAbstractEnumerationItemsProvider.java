package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;

/**
 * This class encapsulates functionality shared by different providers of
 * enumeration items.
 *
 * A concrete implementation must set the enumeration name from the
 * parameter passed to setArgs before template execution begins.
 *
 */
public abstract class NdAbstractEnumerationItemsProvider extends NdDefaultConstrainedListProvider
implements NdDesignProvider, NdTemplateDefItemTypes, NdProviderArgInfo {
    /**
     * Argument that represents the enumeration variable.
     */
    public static final String ARG_ENUMERATION = "enumeration";

    /**
     * This table holds only the enumeration argument. Unlike the BTT provider, there is no
     * superclass fallback.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1);
    static {
        argDescriptors.put(ARG_ENUMERATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }


    /**
     * Returns the descriptor for an argument passed to the provider.
     *
     * @param argName The argument name.
     *
     * @return The argument descriptor.
     *
     * @exception NdTemplateException In case of error
     *                                  (e.g. invalid argument name).
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get(argName);
        if (descriptor == null) {
            // An unknown argument name is an error here rather than being passed to the
            // superclass.
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
                "InvalidArgumentName", argName, getClass().getName()));
        }
        return descriptor;
    }


    /**
     * Returns the provider type.
     *
     * @param providerContext The provider context.
     *
     * @return The provider type.
     *
     * @exception NdTemplateException In case of error.
     */
    public String getProviderType(NdProviderContext providerContext) throws NdTemplateException {
        // A fixed type string. It is not localized, unlike the display name.
        return "Internal enumeration items provider";
    }


    /**
     * Resets the provider state before a call to setArgs.
     *
     * @param providerContext The provider context.
     *
     * @exception NdTemplateException In case of error.
     */
    public void reset(NdProviderContext providerContext) throws NdTemplateException {
        // The name is cleared so that checkEnumArgument detects a provider whose new arguments
        // lack an enumeration.
        enumArgument = null;
    }


    /**
     * Checks whether the name of the enumeration has been supplied to the provider.
     * Subclasses must call this method after processing the arguments passed to the provider.
     *
     * @param providerContext The provider context.
     *
     * @exception NdTemplateException In case of error.
     */
    protected void checkEnumArgument(NdProviderContext providerContext) throws NdTemplateException {
        // Only null counts as missing. An empty name set by a subclass passes this check.
        if (enumArgument == null) missingArgument(ARG_ENUMERATION, providerContext);
    }


    /**
     * Returns the name of the enumeration.
     *
     * @return enumerationName.
     */
    protected String getEnumArgument() {
        return enumArgument;
    }

    /**
     * Sets the name of the enumeration.
     *
     * @param enumerateArgument Enumeration name.
     *
     */
    protected void setEnumArgument(String enumerateArgument) {
        // Subclasses call this while processing their arguments, before checkEnumArgument.
        enumArgument = enumerateArgument;
    }

    /**
     * Returns the display name of the provider.
     *
     * @param providerContext The provider context.
     *
     * @return The display name.
     *
     * @exception NdTemplateException In case of error.
     */
    public String getDisplayName(NdProviderContext providerContext) throws NdTemplateException {
        return NdStrings.getString("EnumerationItemsProviderDisplayName");
    }

    /**
     * Returns the description of the provider.
     *
     * @param providerContext The provider context.
     *
     * @return The description.
     *
     * @exception NdTemplateException In case of error.
     */
    public String getDescription(NdProviderContext providerContext) throws NdTemplateException {
        return NdStrings.getString("EnumerationItemsProviderDescription");
    }

    /**
     * Returns the localization key of the provider.
     *
     * @param providerContext The provider context.
     *
     * @return The key.
     *
     * @exception NdTemplateException In case of error.
     */
    public String getDisplayKey(NdProviderContext providerContext) throws NdTemplateException {
        return "EnumerationItemsProvider";
    }

    /**
     * Returns descriptors of arguments supplied to the provider instance.
     * The order of these descriptors is the same as the order of arguments
     * supplied at runtime.
     *
     * @param providerContext The provider context.
     *
     * @exception NdTemplateException In case of error.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext providerContext) throws NdTemplateException {
        NdDesignProviderSrlEntityArg retval;
        String argName = ARG_ENUMERATION;
        retval = new NdDesignProviderSrlEntityArg(argName);
        retval.setDisplayName(NdStrings.getString("EnumerationValueArgDisplayName"));
        retval.setDescription(NdStrings.getString("EnumerationItemsEnumerationArgDescription"));
        // Restricts the choice to entities of type "enumeration".
        retval.setTypes(new String[] {"enumeration"});
        retval.setMandatory(true);
        // The enumeration is the only descriptor. A subclass adding arguments must extend this
        // array.
        NdDesignProviderArg[] retval2 = { retval };
        return retval2;
    }


    /**
     * Converts an item to a value that correctly represents this item
     * in the content type. The method is intended to be overriden if
     * there is another convention of representing enumeration items
     * in this provider.
     *
     * @param providerContext NdProviderContext object.
     * @param item String to convert.
     *
     * @return A converted string.
     *
     * @exception NdTemplateException In case of error.
     */
    public String convertToContentValue(NdProviderContext providerContext,
                                        String item) throws NdTemplateException {
        // For example, enumeration "Color" and item "RED" give "Color.RED". If no name was set,
        // StringBuffer appends "null", giving "null.RED".
        return new StringBuffer().append(enumArgument).append(".").append(item).toString();
    }


    /**
     * Name of the enumeration.
     */
    private String enumArgument;
}
