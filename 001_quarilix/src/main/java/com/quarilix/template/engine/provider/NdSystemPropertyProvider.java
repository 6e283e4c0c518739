package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateContentValueProvider;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Properties;

/**
 * <P>The NdSystemPropertyProvider returns the value of a named
 * system property.  If the system property is not defined, the
 * property is looked up in the provider context.  An undefined
 * rma.type property yields "standalone"; any other undefined
 * property yields an empty string.  Backslashes in the value
 * are escaped.</P>
 */
public class NdSystemPropertyProvider
extends NdDefaultTemplateValueProvider
implements NdTemplateContentValueProvider, NdTemplateLogicalValueProvider,
    NdProviderArgInfo, NdDesignProvider {
    /**
     * The only argument name this provider reads in setArgs and accepts in getDescriptor; any
     * other name passed to getDescriptor throws NdUnsupportedProviderArgException.
     */
    private static final String ARG_PROPERTY = "property";

    /** String that is empty. */
    private static final String EMPTY_STRING = "";

    /** Display key of this provider. */
    private static final String DISPLAY_KEY_NAME = "SystemPropertyProvider";

    /** name of property identifying the manager type. */
    public static final String RMA_TYPE_PROPERTY_NAME = "rma.type";
    /** legal value for rma.type in the IDE case. */
    public static final String IDE_PROPERTY_VALUE     = "ide";
    /** legal value for rma.type in the standalone case. */
    public static final String STANDALONE_PROPERTY_VALUE = "standalone";

    private static final NdProviderArgDescriptor PROPERTY_ARG_DESCRIPTOR =
        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);

    /**
     * Stays null until setArgs sees a non-empty property argument; requirePropertyArgument takes
     * null to mean the argument was not given.
     */
    private String propertyName;
    private boolean propertyNotAvailable;
    private NdTemplateException notAvailableReason;

    /**
     * Fields are not cleared here, so reset must run first to drop earlier values. An empty value
     * only records why the argument is unavailable and leaves propertyName as it was; with several
     * property arguments the last non-empty one wins.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg args[])
    throws NdTemplateException {
        for (int i = 0; i < args.length; ++i) {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals(ARG_PROPERTY)) {
                if (value == null || value.length() == 0) {
                    propertyNotAvailable = args[i].isNotAvailable();
                    notAvailableReason = args[i].getNotAvailableReason();
                } else
                    propertyName = value;
            }
        }
    }

    public void reset(NdProviderContext context)
    throws NdTemplateException {
        propertyName = null;
        propertyNotAvailable = false;
        notAvailableReason = null;
    }

    public String getContentValue(NdProviderContext context)
    throws NdTemplateException {
        return getEscapedPropertyValue(context);
    }

    public String getInstantiationValue(NdProviderContext context)
    throws NdTemplateException {
        return getEscapedPropertyValue(context);
    }

    public Object getDisplayValue(NdProviderContext context)
    throws NdTemplateException {
        return convertToDisplayValue(context, getEscapedPropertyValue(context));
    }

    /**
     * Lookup order matters: a system property overrides a context property of the same name, and
     * the rma.type fallback applies only when neither defines it. The result is never null, so
     * escapeBackslashes always gets a string; C:\tmp comes back as C:\\tmp.
     */
    private String getEscapedPropertyValue(NdProviderContext context)
    throws NdMissingArgumentException {
        requirePropertyArgument(context);

        String value = NdSystemProperties.getSystemProperty(propertyName);

        // The context value must be a String, or the cast throws ClassCastException.
        if (value == null)
            value = (String)context.getProperty(propertyName);
        if (value == null && propertyName.equals(RMA_TYPE_PROPERTY_NAME))
            value = STANDALONE_PROPERTY_VALUE;
        if (value == null)
            value = EMPTY_STRING;

        return escapeBackslashes(value);
    }
    /**
     * Escape any backslashes in a string by doubling them.
     * Input a,\,b, return a,\\,b. Returns null for a null input.
     */
    public String escapeBackslashes(String sourceDisplayValue) {
        String displayValue = null;
        if (sourceDisplayValue != null) {
            int charAt;
            // The initial capacity is the source length; each backslash adds one more char, so the
            // buffer grows past it when any are present.
            StringBuffer buff = new StringBuffer(sourceDisplayValue.length());
            char[] sourceChars = sourceDisplayValue.toCharArray();

            for (int i = 0 ; i < sourceChars.length ; i++) {
                charAt = sourceChars[i];
                // check for BackSlash
                if (charAt == '\\') {
                    buff.append("\\\\");
                } else
                    buff.append(sourceChars[i]);
            }
            displayValue = buff.toString();
        }
        return displayValue;
    }

    /**
        * @throws NdMissingArgumentException if no property name has been given.
        */
    private void requirePropertyArgument(NdProviderContext context)
    throws NdMissingArgumentException {
        // Nothing below may run with a null name, because the lookups call equals on it.
        if (propertyName == null) {
            // if the argument was marked not available, a dynamic
            // missing argument is reported.
            if (propertyNotAvailable)
                missingDynamicArgument(ARG_PROPERTY, context,
                    notAvailableReason);
            else
                missingArgument(ARG_PROPERTY, context);
        }
    }

    /**
     * This compares against the escaped form, so the caller must pass the value as
     * getInstantiationValue produced it, with backslashes already doubled.
     */
    public boolean validateInstantiationValue(
        NdProviderContext context, String instantiationValue)
    throws NdTemplateException {
        return NdBaseObject.areIdentical(getEscapedPropertyValue(context), instantiationValue);
    }

    public String getProviderType(NdProviderContext context)
    throws NdTemplateException {
        return "System properties provider";
    }

    public NdProviderArgDescriptor getDescriptor(String argumentName)
    throws NdTemplateException {
        if (argumentName.equals(ARG_PROPERTY))
            return PROPERTY_ARG_DESCRIPTOR;
        else
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatTwo("InvalidArgumentName", argumentName,
                this.getClass().getName()));
    }

    public String getDisplayName(NdProviderContext context)
    throws NdTemplateException
    {
        return (NdStrings.getString("SystemPropertyProviderDisplayName"));
    }

    public String getDescription(NdProviderContext context)
    throws NdTemplateException
    {
        return (NdStrings.getString("SystemPropertyProviderDescription"));
    }

    public String getDisplayKey(NdProviderContext context)
    throws NdTemplateException
    {
        return (DISPLAY_KEY_NAME);
    }

    /**
     * Return the sorted names of the known system properties,
     * together with rma.type.
     */
    public String[] getDefaultValues() {
        Properties properties = NdSystemProperties.getSystemProperties();
        Enumeration keys = properties.propertyNames();
        int size = properties.size();
        // One extra slot holds rma.type. If rma.type is also a system property, it appears twice
        // in the list.
        String[] result = new String[size + 1];
        for (int i = 0; i < size ; i++)
            result[i] = (String)keys.nextElement();
        // add rma.type, which may not be a system property.
        result[size] = RMA_TYPE_PROPERTY_NAME;

        // ok - use the sorter to sort this new array
        NdItemSorter sorter = new NdItemSorter(result);
        int[] sortIndexes = sorter.getSortedIndexes();
        String[] finalResult = new String[size + 1];
        for (int i = 0; i < size + 1; i++) {
            // sortIndexes maps each sorted position to a position in result, so finalResult is
            // result reordered, with the same length.
            finalResult[i] = result[sortIndexes[i]];
        }
        return finalResult;
    }

    /**
     * Describe the property argument, offering the known property names as choices.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException {
        NdDesignProviderSelectableArg arg = new NdDesignProviderSelectableArg(
            NdSystemPropertyProvider.ARG_PROPERTY);
        arg.setDisplayName(NdStrings.getString("SystemPropertyPropertyArgDisplayName"));
        arg.setDescription(NdStrings.getString("SystemPropertyPropertyArgDescription"));
        String[] values = getDefaultValues();
        arg.setChoices(values);
        arg.setDisplayChoices(values);
        // Being editable lets the user type a property name that is not in the offered list.
        arg.setEditable(true);
        arg.setMandatory(true);
        arg.setMultiple(false);
        arg.setDynamicOnly(false);
        arg.setOverrideOnly(false);
        // getDefaultValues always returns at least rma.type, so this always sets the first sorted
        // name as the default.
        if (values != null && values.length > 0)
            arg.setDefaultValue(values[0]);
        return new NdDesignProviderArg[] {
            arg
        };
    }
}
