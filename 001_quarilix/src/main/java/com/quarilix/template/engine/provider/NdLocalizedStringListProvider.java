/*
 * Offers a fixed list of string keys, taken from template arguments, as the allowed values, and
 * maps each key to and from its localized text in a resource bundle. setArgs collects one
 * resource-bundle argument and any number of string-name arguments. getAllowedInstantiationValues
 * returns the keys, convertToDisplayValue looks a key's text up, and convertFromDisplayValue
 * searches the keys for the one whose text matches. setArgs creates the key vector, so it must run
 * before the list and reverse-lookup methods; reset clears both fields. The remaining methods
 * describe the arguments to design tools.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdStringsLoader;

import java.util.Vector;

public class NdLocalizedStringListProvider extends NdDefaultConstrainedListProvider
    implements NdProviderArgInfo, NdDesignProvider
{
    /**
     * Name of the repeatable argument; each non-empty occurrence adds one key to stringNames.
     */
    private static final String ARG_STRING_NAME = "string-name";
    /**
     * Single-value descriptor for string-name; the second constructor argument is true here,
     * whereas the single-string provider passes false.
     */
    private static final NdProviderArgDescriptor stringNameDescriptor =
        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true);
    /**
     * Bundle name from the last non-empty resource-bundle argument; null until setArgs sees one,
     * and null again after reset.
     */
    private String resourceBundle;
    /**
     * Keys in the order their arguments appear; duplicates are kept.
     */
    private Vector stringNames;

    public NdLocalizedStringListProvider()
    {
        super();
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        // A fresh vector on each call, so keys from an earlier setArgs do not carry over, while
        // resourceBundle is not cleared and survives a call that lacks that argument.
        stringNames = new Vector();

        for (int i = 0; i < args.length; i++)
        {
            String name = args[i].getName();
            String value = args[i].getValue();

            // Null or empty values are skipped for both arguments, and arguments with any other
            // name are ignored without error.
            if (name.equals("resource-bundle") &&
                value != null && value.length() > 0)
            {
                resourceBundle = value;
            }
            else if (name.equals(ARG_STRING_NAME) && value != null && value.length() > 0)
            {
                stringNames.addElement(value);
            }
        }
    }

    public void reset(NdProviderContext context) throws NdTemplateException
    {
        resourceBundle = null;
        stringNames = null;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context)
        throws NdTemplateException
    {
        // Keys come back in insertion order; arguments string-name=a then string-name=b give {"a",
        // "b"}.
        String[] ss = new String[stringNames.size()];
        stringNames.copyInto(ss);
        return ss;
    }

    public Object convertToDisplayValue(NdProviderContext context, String value)
        throws NdTemplateException
    {
        if (value == null)
            return null;

        // A key absent from the bundle yields the empty string; only a null key yields null.
        String displayValue = loadStringsLoader(context).get(value);

        if (displayValue == null)
            displayValue = "";

        return displayValue;
    }

    public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
        throws NdTemplateException
    {
        if (displayValue == null)
            return null;

        NdStringsLoader loader = loadStringsLoader(context);

        // Linear search in insertion order, so when two keys share a text the first one wins; keys
        // a and b both mapping to "Yes" return "a".
        for (int i = 0; i < stringNames.size(); i++)
        {
            String name = (String)stringNames.elementAt(i);
            String stringValue = loader.get(name);

            // The display value is compared as an Object, so one that is not an equal String never
            // matches.
            if (stringValue != null && stringValue.equals(displayValue))
                return name;
        }

        // No match gives the empty string rather than null, mirroring convertToDisplayValue.
        return "";
    }

    /**
     * Shared by both conversions; the bundle argument is checked before loading so that its
     * absence is reported by name through missingArgument.
     */
    private NdStringsLoader loadStringsLoader(NdProviderContext context) throws NdMissingArgumentException
    {
        if (resourceBundle == null)
            missingArgument("resource-bundle", context);

        return NdLocalizedProviderSupport.getStringsLoader(context, resourceBundle);
    }

    public String getProviderType(NdProviderContext context) throws NdTemplateException
    {
        return "Localized string list provider";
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
        return NdStrings.getString("LocalizedStringListProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException
    {
        return NdStrings.getString("LocalizedStringListProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException
    {
        return "LocalizedStringListProvider";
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
        stringNameDesignProviderArg.setNewCmdName(
            NdStrings.getString("NewStringNameArgDisplayName"));
        stringNameDesignProviderArg.setType(5);
        // Marked multiple, with a label for adding another entry, matching the repeatable
        // string-name handling in setArgs.
        stringNameDesignProviderArg.setMultiple(true);

        return new NdDesignProviderArg[] {
            resourceBundleDesignProviderArg,
            stringNameDesignProviderArg,
        };
    }
}
