package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;

/**
 * A base class for default functions providers. This base class provides
 * the default behavior common to all functions providers.
 * <br><br>
 * When enabled by the system properties, the functions provider supports
 * an optional boolean argument whose name is defined by a constant in
 * this class.
 */

public abstract class NdAbstractFunctionsProvider extends NdDefaultConstrainedListProvider implements NdTemplateDefItemTypes, NdDesignProvider, NdProviderArgInfo {
    /**
     * The arg name indicating that function signatures may be returned.
     */
    public static final String ARG_DISPLAY_SIGNATURES = "display-signatures";

    /**
     * The valid arg setting for this provider is either true or false.
     */
    private static NdHashMap argDescriptors = new NdHashMap(11, 1);
    static {
        // Evaluated once, when the class loads. If signatures are disabled, the table stays empty.
        if (NdSystemProperties.isFunctionProviderDisplaySignaturesEnabled()) {
            argDescriptors.put(ARG_DISPLAY_SIGNATURES, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        }
    }

    /**
     * Retrieves an argument descriptor for the func provider.
     *
     * @param argName The arg name.
     *
     * @return The associated arg descriptor.
     *
     * @exception NdTemplateException In case of problems.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        // When signatures are disabled, the table is empty and every argument name is rejected.
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get(argName);
        if (descriptor == null) {
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
                "InvalidArgumentName", argName, getClass().getName()));
        }
        return descriptor;
    }

    /**
     * This provider is a functions provider.
     *
     * @param providerContext Context for the provider.
     *
     * @return The functions provider type description.
     *
     * @exception NdTemplateException If appropriate.
     */
    public String getProviderType(NdProviderContext providerContext) throws NdTemplateException {
        return "Functions provider";
    }

    /**
     * Default behavior for functions converts the function signatures
     * into a form where only the function name is returned.
     *
     * @param providerContext Context for the provider.
     * @param functionName The name of the function to convert.
     *
     * @return The function name without parameter list.
     *
     * @exception NdTemplateException If appropriate.
     */
    public String convertToContentValue(NdProviderContext providerContext,
                                        String functionName) throws NdTemplateException {
        String result;
        // For example, "max(a, b)" gives "max". A name without '(' is returned unchanged, and
        // "(x)" gives an empty string.
        int index = functionName.indexOf('(');
        if (index >= 0)
            result = functionName.substring(0, index);
        else
            result = functionName;
        return result;
    }

    /**
     * The display name for an NdAbstractFunctionsProvider.
     *
     * @param providerContext The provider context.
     */
    public String getDisplayName(NdProviderContext providerContext) throws NdTemplateException {
        return NdStrings.getString("FunctionsProviderDisplayName");
    }

    /**
     * A description for an NdAbstractFunctionsProvider.
     *
     * @param providerContext The provider context.
     */
    public String getDescription(NdProviderContext providerContext) throws NdTemplateException {
        return NdStrings.getString("FunctionsProviderDescription");
    }

    /**
     * A display key for an NdAbstractFunctionsProvider.
     *
     * @param providerContext The provider context.
     *
     * @return The key.
     *
     * @exception NdTemplateException In case of error.
     */
    public String getDisplayKey(NdProviderContext providerContext) throws NdTemplateException {
        return "FunctionsProvider";
    }

    /**
     * Provides descriptions for the display-signatures arg.
     *
     * @param providerContext The provider context.
     *
     * @return An array of arg descriptors.
     *
     * @exception NdTemplateException In case of error.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext providerContext) throws NdTemplateException {
        NdDesignProviderBooleanArg retval = null;
        // The system property is read again on each call, whereas the descriptor table was fixed
        // at class load.
        if (NdSystemProperties.isFunctionProviderDisplaySignaturesEnabled()) {
            String argName = ARG_DISPLAY_SIGNATURES;
            // The boolean argument defaults to false.
            retval = new NdDesignProviderBooleanArg(argName, false);
            retval.setDisplayName(NdStrings.getString("FunctionsDisplaySignaturesArgDisplayName"));
            retval.setDescription(NdStrings.getString("FunctionsDisplaySignaturesArgDescription"));
            retval.setMandatory(false);
        }
        // When disabled, an empty array is returned, never an array holding a null element.
        NdDesignProviderArg[] retval2 = NdSystemProperties.isFunctionProviderDisplaySignaturesEnabled() ? new NdDesignProviderArg[] { retval } : new NdDesignProviderArg[0];
        return retval2;
    }
}
