package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdDynamicConstrainedListProvider;
import com.quarilix.template.engine.NdIllegalTypeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;

public class NdTypeOperatorsProvider extends NdDefaultConstrainedListProvider implements NdDynamicConstrainedListProvider, NdProvidesDefaultValue, NdTemplateDefItemTypes, NdDesignProvider, NdProviderArgInfo
{
//provider argument names
public static final String ARG_TYPE = "type";
public static final String ARG_CUSTOMIZATION = "customization";
public static final String ARG_TEMPLATE = "template";

private static final String ARRAY_PREFIX = "array ";
private static final String ASSOCIATION_PREFIX = "association ";
private static final String BOOLEAN_PROVIDER = "NdBooleanOperatorsProvider";
private static final String BOOLEAN_TYPE = "boolean";
private static final String INTEGER_TYPE = "integer";
private static final String REAL_TYPE = "real";
private static final String DATE_TIME_PROVIDER = "NdDateTimeOperatorsProvider";
private static final String NUMERIC_PROVIDER = "NdNumericOperatorsProvider";
private static final String STRING_PROVIDER = "NdStringOperatorsProvider";
private static final String DATE_TYPE = "date";
private static final String MONEY_TYPE = "money";
private static final String TIME_TYPE = "time";
private static final String TIMESTAMP_TYPE = "timestamp";
private static final String DURATION_TYPE = "duration";
private static final String STRING_TYPE = "string";

public static final String DEFAULT_TYPE = STRING_TYPE;

/**
 * Shared by all instances, filled once in the static block and only read afterwards. With capacity
 * 11 and load factor 1.0, it first rehashes when the twelfth entry is added.
 */
private static Hashtable argDescriptors = new Hashtable(11, (float) 1.0);

/**
 * the selected type.
 */
private String selectedType;
/** Stores the reason the type argument is not available */
private NdTemplateException typeUnavailableReason;

/**
 * Maps a type name to the template that supplies its operators. It is cleared on reset.
 */
private Hashtable customizations = new Hashtable(11, (float) 1.0);
/**
 * Maps a base type name to its loaded provider. It is filled lazily by resolveValueProvider.
 */
private Hashtable providerCache = new Hashtable(11, (float) 1.0);

/**
 * The CustomizationEntry contains customization parameters
 */
private static class CustomizationEntry
{
    private NdRepositoryItemReference reference;
    private NdProviderStaticArg arg;

    CustomizationEntry(NdRepositoryItemReference _reference, NdProviderStaticArg _arg)
    {
        reference = _reference;
        arg = _arg;
    }
    NdRepositoryItemReference getReference()
    {
        return reference;
    }
    NdProviderStaticArg getArg()
    {
        return arg;
    }
}

static {
    // The type argument is single-valued. Customization is multi-valued, one entry per customized
    // type.
    argDescriptors.put(ARG_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
}

/**
 * get argument descriptor
 *
 * @param arg_name
 * @exception NdTemplateException
 */
public NdProviderArgDescriptor getDescriptor(String arg_name) throws NdTemplateException
{
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors.get(arg_name);
    // Unknown names are rejected, not ignored.
    if (desc == null) {
        throw new NdUnsupportedProviderArgException(
            NdStrings.formatTwo("InvalidArgumentName",
                arg_name,
                getClass().getName()));
    }
    return desc;
}

/**
 * Get provider type
 *
 * @param ctx Provider context
 * @see NdProviderContext
 */
public String getProviderType(NdProviderContext ctx)
{
    return "Type operators provider";
}

/**
 * Reset provider state.
 *
 * @param ctx Provider context
 * @exception NdTemplateException On error
 */
public void reset(NdProviderContext ctx) throws NdTemplateException {
    customizations.clear();
    // Without a type argument, the string operators are used. providerCache is kept, so providers
    // loaded for base types are reused after a reset.
    selectedType = DEFAULT_TYPE;
    typeUnavailableReason = null;
}

/**
 * Set provider arguments.
 *
 * @param ctx Provider context
 * @param args Array of provider static arguments.
 * @exception NdTemplateException On error
 */
public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) throws NdTemplateException {
    for (int i = 0; i < args.length; i++) {
        String name = args[i].getName();
        if (name.equals(ARG_TYPE)) {
            String value = args[i].getValue();
            // An empty value changes the state only when the argument is flagged not available.
            // Otherwise the previous type, normally DEFAULT_TYPE after reset, stays in force.
            if ((value == null) || (value.length() == 0)) {
                //argument is in 'Not Available' state.
                if (args[i].isNotAvailable()) {
                    //dynamic Not Available
                    selectedType = null;
                    typeUnavailableReason = args[i].getNotAvailableReason();
                }
            }
            else {
                //store type
                selectedType = value;
            }
        }
        else if (name.equals(ARG_CUSTOMIZATION)) {
            // The sub-arguments may come in any order, and empty sub-values are skipped.
            NdProviderStaticSingleArg[] multi_arg_struct = args[i].getMultiValue();
            String typeString = null;
            NdRepositoryItemReference ref = null;
            for (int k = 0; k < multi_arg_struct.length; k++) {
                String arg_name = multi_arg_struct[k].getName();
                String arg_value = multi_arg_struct[k].getValue();
                if ((arg_value != null) && (arg_value.length() != 0)) {
                    if (arg_name.equals(ARG_TYPE)) {
                        typeString = arg_value;
                    }
                    else if (arg_name.equals(ARG_TEMPLATE)) {
                        ref = createRepositoryItemReference(ctx, arg_value);
                    }
                }
            }
            // An entry is stored only when both a type and a template are given. A later
            // customization for the same type replaces the earlier one.
            if ((typeString != null) && (ref != null)) {
                customizations.put(typeString, new CustomizationEntry(ref, args[i]));
            }
        }
    }
}


/**
 * gets proper value provider
 *
 * @param ctx Provided context
 * @exception NdTemplateException On error
 * @see NdTemplateValueProvider
 */
private NdTemplateValueProvider resolveValueProvider(NdProviderContext ctx)
    throws NdTemplateException
{
    //type argument selects the right value provider.
    requireType(ctx);
    // The prefix test matches anywhere in the name, so "array integer" and "association string"
    // both get the boolean operators. It runs before the customization lookup, so a customization
    // keyed on such a type name is never consulted.
    if ((selectedType.indexOf(ARRAY_PREFIX) != -1) || (selectedType.indexOf(ASSOCIATION_PREFIX) != -1)) {
        return NdValuedTemplate.loadProvider(ctx, BOOLEAN_PROVIDER);
    }
    else {
        try {
            // Customized types are looked up before the cache and are never cached. Each call
            // looks the template up again through the context, using the whole customization
            // argument stored with it.
            CustomizationEntry customizationEntry = (CustomizationEntry) customizations.get(selectedType);
            if (customizationEntry != null) {
                //this is a customized type
                NdTemplate tmplt = ctx.lookupTemplate(customizationEntry.getReference(),
                    customizationEntry.getArg());
                // Only a valued template has a provider to delegate to.
                if (!tmplt.isValued()) {
                    throw new NdTemplateException(
                        NdStrings.formatOne("typeOperatorsTemplateNotValued",
                            TemplateLocationNames.describeTemplate(tmplt)));
                }
                else {
                    return ((NdValuedTemplate) tmplt).getProvider();
                }

            }
        }
        catch (NdInvalidTemplateException iex) {
            throw new NdTemplateException(iex);
        }

        //this is a base type
        NdTemplateValueProvider provider = (NdTemplateValueProvider) providerCache.get(selectedType);
        if (provider != null) {
            return provider;
        }

        // Any name not matched below, and "boolean" itself, falls through to the boolean
        // operators. Integer, real and money share the numeric operators. Date, time, timestamp
        // and duration share the date-time operators.
        String providerClassName = BOOLEAN_PROVIDER;    //default provider
        if (selectedType.equals(BOOLEAN_TYPE)) {
            providerClassName = BOOLEAN_PROVIDER;
        }
        else if (selectedType.equals(INTEGER_TYPE)) {
            providerClassName = NUMERIC_PROVIDER;
        }
        else if (selectedType.equals(REAL_TYPE)) {
            providerClassName = NUMERIC_PROVIDER;
        }
        else if (selectedType.equals(STRING_TYPE)) {
            providerClassName = STRING_PROVIDER;
        }
        else if (selectedType.equals(DATE_TYPE)) {
            providerClassName = DATE_TIME_PROVIDER;
        }
        else if (selectedType.equals(MONEY_TYPE)) {
            providerClassName = NUMERIC_PROVIDER;
        }
        else if (selectedType.equals(TIME_TYPE)) {
            providerClassName = DATE_TIME_PROVIDER;
        }
        else if (selectedType.equals(TIMESTAMP_TYPE)) {
            providerClassName = DATE_TIME_PROVIDER;
        }
        else if (selectedType.equals(DURATION_TYPE)) {
            providerClassName = DATE_TIME_PROVIDER;
        }

        provider = NdValuedTemplate.loadProvider(ctx, providerClassName);
        // The cache is keyed by type name, so unrecognized names are cached too, each under its
        // own key. The cache is not cleared by reset.
        providerCache.put(selectedType, provider);
        return provider;
    }
}

/**
 * Checks if 'type' argument is present.
 *
 * @param ctx Provided context
 * @exception NdMissingArgumentException if 'type' is not defined
 */
private void requireType(NdProviderContext ctx) throws NdMissingArgumentException
{
    // selectedType is null only after setArgs saw an empty type value flagged as not available.
    // The stored reason is passed on so the report can explain why.
    if (selectedType == null) {
        missingDynamicArgument(ARG_TYPE, ctx, typeUnavailableReason);
    }
}

/**
 * getCurrentValueProvider
 *
 * @param ctx Provider context
 * @exception NdTemplateException On error
 * @see NdTemplateValueProvider
 */
public NdTemplateValueProvider getCurrentValueProvider(NdProviderContext ctx) throws NdTemplateException {
    return resolveValueProvider(ctx);    //resolve provider type here!
}

/**
 * generates default value of the selected type.
 * refer to javadoc in NdProvidesDefaultValue
 *
 * @param ctx Provided context
 * @exception NdTemplateException On error
 * @see NdProvidesDefaultValue
 */
public String provideDefaultValue(NdProviderContext ctx) throws NdTemplateException
{
    // requireType comes before the recursion guard, so a type in the 'Not Available' state is
    // reported as a missing argument, not as recursion.
    requireType(ctx);
    // Each operation marks itself with its own id before delegating. A re-entrant call of the same
    // operation on this provider throws here instead of recursing. The finally block removes the
    // mark even when resolution or generation throws, and the id must be the same in all three
    // calls.
    if (ctx.isInvoked(this, 100)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 100);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            String value = NdValuedTemplate.generateDefaultValueForProvider(provider, ctx);
            if (value == null) {
                // A null default is reported as an illegal type, naming the selected type.
                throw new NdIllegalTypeException(NdStrings.formatOne("CannotGenerateDefaultTypeOperator", selectedType));
            }
            return value;
        }
        finally {
            ctx.removeInvoker(this, 100);
        }
    }
}

/**
 * Generates array of unique instantiation values
 *
 * @param ctx Provided context
 * @param count Number of values to generate
 * @exception NdTemplateException On error
 */
public String[] provideUniqueDefaultValues(NdProviderContext ctx, int count) throws NdTemplateException
{
    requireType(ctx);
    if (ctx.isInvoked(this, 101)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 101);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            String[] values = NdValuedTemplate.generateUniqueDefaultValuesForProvider(provider, count, ctx);
            // Callers always get an array, empty when the provider generates none.
            return values != null ? values : new String[0];
        }
        finally {
            ctx.removeInvoker(this, 101);
        }
    }
}

/**
 * translate instantiation value into content value
 *
 * @param ctx Provided context
 * @param instantiationValue Instantiation value to be translated
 * @exception NdTemplateException On error
 * @return Content value
 */
public String convertToContentValue(NdProviderContext ctx, String instantiationValue)
    throws NdTemplateException {
    if (ctx.isInvoked(this, 16)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 16);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            return provider.convertToContentValue(ctx, instantiationValue);
        }
        finally {
            ctx.removeInvoker(this, 16);
        }
    }
}

/**
 * convert instantiation value to local representation
 *
 * @param ctx Provided context
 * @param instantiationValue Instantiation value to be converted
 * @exception NdTemplateException On error
 * @return Local representation of the instantiation value
 */
public Object convertToDisplayValue(NdProviderContext ctx, String instantiationValue)
    throws NdTemplateException {
    if (ctx.isInvoked(this, 14)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 14);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            return provider.convertToDisplayValue(ctx, instantiationValue);
        }
        finally {
            ctx.removeInvoker(this, 14);
        }
    }
}

/**
 * Converts local representation to an instantiation value
 *
 * @param ctx Provided context
 * @param localRepresentation Local representation of the instantiation value to be converted
 * @exception NdTemplateException On error
 * @return Instantiation value
 */
public String convertFromDisplayValue(NdProviderContext ctx, Object localRepresentation)
        throws NdTemplateException
{
    if (ctx.isInvoked(this, 15)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 15);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            return provider.convertFromDisplayValue(ctx, localRepresentation);
        }
        finally {
            ctx.removeInvoker(this, 15);
        }
    }
}

/**
 * Convert instantiation value to a Java object
 *
 * @param ctx Provided context
 * @param instantiationValue Instantiation value to be converted
 * @exception NdTemplateException On error
 * @return Java object
 */
public Object convertToJavaObject(NdProviderContext ctx, String instantiationValue)
    throws NdTemplateException {
    if (ctx.isInvoked(this, 18)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 18);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            return provider.convertToJavaObject(ctx, instantiationValue);
        }
        finally {
            ctx.removeInvoker(this, 18);
        }
    }
}

/**
 * Converts a Java object to an instantiation value
 *
 * @param ctx Provided context
 * @param javaObject Java object to be converted
 * @exception NdTemplateException On error
 * @return Instantiation value
 */
public String convertFromJavaObject(NdProviderContext ctx, Object javaObject)
        throws NdTemplateException {
    if (ctx.isInvoked(this, 19)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 19);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            return provider.convertFromJavaObject(ctx, javaObject);
        }
        finally {
            ctx.removeInvoker(this, 19);
        }
    }
}

/**
 * Returns value class
 *
 * @param ctx Provided context
 * @exception NdTemplateException On error
 * @return Value class as java class
 */
public Class getValueClass(NdProviderContext ctx)
        throws NdTemplateException
{
    // Unlike the conversion methods, this call sets no invoker mark.
    NdTemplateValueProvider provider = resolveValueProvider(ctx);
    return provider.getValueClass(ctx);
}

/**
 * Returns display value class
 *
 * @param ctx Provided context
 * @exception NdTemplateException On error
 * @return Display value class as java class
 */
public Class getDisplayValueClass(NdProviderContext ctx)
        throws NdTemplateException
{
    NdTemplateValueProvider provider = resolveValueProvider(ctx);
    return provider.getDisplayValueClass(ctx);
}

/**
 * validate instantiation value for creation of constants
 *
 * @param ctx Provided context
 * @param instantiationValue Instantiation value to validate
 * @exception NdTemplateException On error
 * @return Validation result as boolean
 */
public boolean validateInstantiationValue(NdProviderContext ctx, String instantiationValue)
        throws NdTemplateException
{
    // A null value is invalid even when validation is suppressed.
    if (instantiationValue == null) {
        return false;
    }
    else {
        // Returns before the provider is resolved, so suppressed validation succeeds even when the
        // type is not available.
        if (!ctx.getValidate()) {
            //validation has been suppressed
            return true;
        }
        if (ctx.isInvoked(this, 17)) {
            // exception carries the info to be displayed as a warning
            throw new NdProviderRecursiveInvocationException(this, ctx);
        }
        else {
            boolean valid = true;
            try {
                ctx.setInvoker(this, 17);
                NdTemplateValueProvider provider = resolveValueProvider(ctx);
                valid = provider.validateInstantiationValue(ctx, instantiationValue);
            }
            finally {
                ctx.removeInvoker(this, 17);
            }
            return valid;
        }
    }
}

/**
 * Get array of all allowed instantiation values
 *
 * @param ctx Provided contest
 * @exception NdTemplateException On error
 * @return All instantiation values as string array
 */
public String[] getAllowedInstantiationValues(NdProviderContext ctx) throws NdTemplateException
{
    if (ctx.isInvoked(this, 200)) {
        // exception carries the info to be displayed as a warning
        throw new NdProviderRecursiveInvocationException(this, ctx);
    }
    else {
        try {
            ctx.setInvoker(this, 200);
            NdTemplateValueProvider provider = resolveValueProvider(ctx);
            // The cast throws ClassCastException when the resolved provider is not a constrained
            // list provider.
            NdConstrainedListProvider clprov = (NdConstrainedListProvider) provider;
            return clprov.getAllowedInstantiationValues(ctx);
        }
        finally {
            ctx.removeInvoker(this, 200);
        }
    }
}

/* **************************************************************** */
/* ********************** NdDesignProvider Interface implementations *** */
/* **************************************************************** */

/**
 * get template provider display name
 *
 * @param ctx Provider context
 * @exception NdTemplateException On error
 */
public String getDisplayName(NdProviderContext ctx)
        throws NdTemplateException
{
    return NdStrings.getString("TypeOperatorsProviderDisplayName");
}

/**
 * get template privider description
 *
 * @param ctx Provider context
 * @exception NdTemplateException On error
 */
public String getDescription(NdProviderContext ctx)
        throws NdTemplateException
{
    return NdStrings.getString("TypeOperatorsProviderDescription");
}

/**
 * get display (template) key that
 * helps to identify template within repository
 * @param ctx Provider context
 * @exception NdTemplateException On error
 */
public String getDisplayKey(NdProviderContext ctx)
        throws NdTemplateException
{
    return "TypeOperatorsProvider";
}

/**
 * retrieve argument descriptors that describe template provider's arguments
 *
 * @param ctx Provider context
 * @exception NdTemplateException On error
 */
public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
{
    NdDesignProviderSrlTypeArg type = new NdDesignProviderSrlTypeArg(ARG_TYPE);
    type.setDisplayName(NdStrings.getString("TypeOperatorsTypeArgDisplayName"));
    type.setDescription(NdStrings.getString("TypeOperatorsTypeArgDescription"));
    type.setTypeFlags(1);

    // This reuses the name "type" inside each customization entry, matching the sub-argument name
    // that setArgs reads.
    NdDesignProviderTypedArg custolizedType = new NdDesignProviderTypedArg(ARG_TYPE);
    custolizedType.setDisplayName(NdStrings.getString("TypeOperatorsCustomizedTypeArgDisplayName"));
    custolizedType.setDescription(NdStrings.getString("TypeOperatorsCustomizedTypeArgDescription"));
    custolizedType.setType(5);
    custolizedType.setMandatory(true);

    NdDesignProviderValuedTemplateArg typeTemplate = new NdDesignProviderValuedTemplateArg(ARG_TEMPLATE);
    typeTemplate.setDisplayName(NdStrings.getString("TypeOperatorsTemplateArgDisplayName"));
    typeTemplate.setDescription(NdStrings.getString("TypeOperatorsTemplateArgDescription"));
    typeTemplate.setGlobalTemplateAllowed(true);
    typeTemplate.setLocalTemplateAllowed(true);
    typeTemplate.setListValuedTemplateAllowed(true);
    typeTemplate.setMandatory(true);

    NdDesignProviderMultiArg customization = new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
    customization.setDisplayName(NdStrings.getString("TypeOperatorsCustomizationArgDisplayName"));
    customization.setNewCmdName(NdStrings.getString("NewTypeOperatorsCustomizationArgDisplayName"));
    customization.setDescription(NdStrings.getString("TypeOperatorsCustomizationArgDescription"));
    // The sub-argument names here must match the ones setArgs looks for inside a customization:
    // "type" and "template".
    customization.setArgumentDescriptors(
        new NdDesignProviderArg[]{custolizedType, typeTemplate});
    customization.setGroup(NdStrings.getString("Customizations"));
    customization.setMultiple(true);
    customization.setMandatory(false);

    // The order is the type argument first, then the repeatable customization group.
    return new NdDesignProviderArg[]{type, customization};
}


}
