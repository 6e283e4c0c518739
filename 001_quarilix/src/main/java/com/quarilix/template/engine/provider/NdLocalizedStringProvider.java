/*
 * Resolves a single localized string from a resource bundle and a key, both given as template
 * arguments, and returns it as the content, instantiation and display value. setArgs records the
 * two arguments, and each getter goes through resolveValue. resolveValue requires both arguments,
 * loads the bundle and looks up the key. If the bundle file is not found, two older bundle names
 * are retried at newer names. reset clears both fields. The rest describes the arguments to design
 * tools.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateContentValueProvider;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdStringsLoader;
import com.quarilix.util.NdStringsResourceFileNotFoundException;

public class NdLocalizedStringProvider extends NdDefaultTemplateValueProvider
    implements NdTemplateContentValueProvider, NdTemplateLogicalValueProvider,
               NdProviderArgInfo, NdDesignProvider
{
    /**
     * Public so other code can refer to the same argument name.
     */
    public static final String ARG_STRING_NAME = "string-name";
    private static final NdProviderArgDescriptor stringNameDescriptor =
        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);
    /**
     * Set from the last non-empty resource-bundle argument; setArgs never clears it, so a value
     * persists across setArgs calls until reset.
     */
    private String resourceBundle;
    /**
     * Same rule as resourceBundle: last non-empty string-name wins and persists until reset.
     */
    private String stringName;

    public NdLocalizedStringProvider()
    {
        super();
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        // Unlike the list provider, nothing is cleared before the loop; a call without an argument
        // keeps its earlier value.
        for (int i = 0; i < args.length; i++)
        {
            String name = args[i].getName();
            String value = args[i].getValue();

            if (name.equals("resource-bundle") &&
                value != null && value.length() > 0)
            {
                resourceBundle = value;
            }
            else if (name.equals(ARG_STRING_NAME) && value != null && value.length() > 0)
            {
                stringName = value;
            }
        }
    }

    public void reset(NdProviderContext context) throws NdTemplateException
    {
        resourceBundle = null;
        stringName = null;
    }

    public String getContentValue(NdProviderContext context) throws NdTemplateException
    {
        // Content and instantiation values are the same resolved string.
        return resolveValue(context);
    }

    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException
    {
        return resolveValue(context);
    }

    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException
    {
        // The display value is the resolved string passed through convertToDisplayValue.
        return convertToDisplayValue(context, resolveValue(context));
    }

    private String resolveValue(NdProviderContext context) throws NdTemplateException
    {
        // Both arguments are checked before any bundle is loaded, bundle first, so when both are
        // missing resource-bundle is the one reported.
        if (resourceBundle == null)
            missingArgument("resource-bundle", context);

        if (stringName == null)
            missingArgument(ARG_STRING_NAME, context);

        String value;

        try
        {
            // The bundle is loaded on every call rather than cached in a field.
            value = NdLocalizedProviderSupport.getStringsLoader(context, resourceBundle).get(stringName);
        }
        catch (NdStringsResourceFileNotFoundException e)
        {
            NdStringsLoader stringsLoader;

            // fall back to the new locations of the older bundle names
            if (resourceBundle.equals("com.quarilix.devtools.dectree.strings"))
            {
                stringsLoader = NdLocalizedProviderSupport.getStringsLoader(
                    context, "com.quarilix.template.metaphor.dectree.strings");
            }
            else if (resourceBundle.equals("com.quarilix.test.rules.strings"))
            {
                stringsLoader = NdLocalizedProviderSupport.getStringsLoader(
                    context, "com.quarilix.template.repository.test.strings");
            }
            else
                throw e;

            // The same key is looked up unchanged in the substitute bundle.
            value = stringsLoader.get(stringName);
        }

        // A key missing from the bundle yields the empty string, so every getter that returns the
        // resolved string returns a non-null value.
        if (value == null)
            value = "";

        return value;
    }

    public String getProviderType(NdProviderContext context) throws NdTemplateException
    {
        return "Localized string provider";
    }

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
        if (argName.equals("resource-bundle"))
            return NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE_DESCRIPTOR;
        else if (argName.equals(ARG_STRING_NAME))
            return stringNameDescriptor;
        else
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException
    {
        return NdStrings.getString("LocalizedStringProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException
    {
        return NdStrings.getString("LocalizedStringProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException
    {
        return "LocalizedStringProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        NdDesignProviderArg resourceBundleDesignProviderArg =
            NdLocalizedProviderSupport.getResourceBundleDesignProviderArg();

        NdDesignProviderTypedArg stringNameDesignProviderArg =
            new NdDesignProviderTypedArg(ARG_STRING_NAME);

        stringNameDesignProviderArg.setDisplayName(
            NdStrings.getString("StringNameArgDisplayName"));
        stringNameDesignProviderArg.setDescription(
            NdStrings.getString("StringNameArgDescription"));
        stringNameDesignProviderArg.setType(5);
        // Mandatory and not multiple, matching resolveValue, which needs exactly one string name.
        stringNameDesignProviderArg.setMandatory(true);

        return new NdDesignProviderArg[] {
            resourceBundleDesignProviderArg,
            stringNameDesignProviderArg,
        };
    }
}
