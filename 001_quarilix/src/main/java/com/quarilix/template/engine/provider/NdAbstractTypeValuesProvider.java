/*
 * Supplies values for a template item whose value type is named by a "type" argument, by
 * forwarding each request to a provider picked for that type. setArgs keeps only the "literal"
 * arguments and reset returns the type to "string" while clearing all per-use state. Every routed
 * call goes through resolveProvider, which first tries a customization template registered for the
 * exact type name, then a cached standard provider, and only then builds one. Most routed calls
 * are wrapped in a per-method invoker guard on the context so that re-entering the same operation
 * on this provider fails instead of looping.
 */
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
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstract implementation of NdDynamicConstrainedListProvider which delegates
 * value handling to a provider chosen by the current type.
 */
public abstract class NdAbstractTypeValuesProvider
        extends NdDefaultConstrainedListProvider
        implements NdDynamicConstrainedListProvider,
        NdProvidesDefaultValue,
        NdDesignProvider,
        NdProviderArgInfo,
        NdTemplateDefItemTypes,
        ComparableValueProvider {
    /**
     * Argument names. ARG_TYPE and ARG_CUSTOMIZATION key the descriptor table, while ARG_TEMPLATE
     * only names the template sub-argument of a customization in getArgumentDescriptors.
     */
    public static final String ARG_TYPE = "type";
    public static final String ARG_CUSTOMIZATION = "customization";
    public static final String ARG_TEMPLATE = "template";

    /**
     * The type used after reset().
     */
    public static final String DEFAULT_TYPE = "string";

    /**
     * Static, so one table serves every instance. It is filled once by the static block and only
     * read afterwards, by getDescriptor.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
    /**
     * Name of the current value type. Subclasses set it through setType, and resolveProvider
     * matches it exactly against the standard names and the customization keys.
     */
    private String type;
    /**
     * When set, checkTypeAvailable reports a missing "type" argument, with typeNotAvailableReason
     * attached, before any provider is resolved.
     */
    private boolean typeNotAvailable;
    private NdTemplateException typeNotAvailableReason;
    // key is type name, contents hold the customization template reference and static argument
    private Hashtable customizations = new Hashtable(11, 1.0f);
    /**
     * Maps a CacheKey built from type and staticArgs to the standard provider already configured
     * for that pair. Customization providers are never stored here.
     */
    private Hashtable providerCache = new Hashtable(11, 1.0f);
    /**
     * Holds only the "literal" arguments from the last setArgs call. It is handed to every
     * standard provider this class builds.
     */
    private NdProviderStaticArg[] staticArgs;

    static {
        // "type" and "literal" take a single value and "customization" takes several. Any other
        // name, "template" included, is rejected by getDescriptor.
        argDescriptors.put(ARG_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put("literal", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
    }

    /**
     * Looks the name up in the shared table and throws NdUnsupportedProviderArgException for an
     * unknown name, so a null result never reaches the caller.
     */
    public NdProviderArgDescriptor getDescriptor(String name)
            throws NdTemplateException {
        NdProviderArgDescriptor descriptor =
                (NdProviderArgDescriptor)argDescriptors.get(name);
        if (null == descriptor) {
            throw new NdUnsupportedProviderArgException(
                    NdStrings.formatTwo("InvalidArgumentName", name,
                            this.getClass().getName()));
        }
        return descriptor;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException {
        super.setArgs(context, args);
        // filterLiteralArgs never returns null, so after this line staticArgs is safe to use for
        // CacheKey construction and for setArgs on child providers.
        staticArgs = filterLiteralArgs(args);
    }

    /**
     * providerCache is cleared here, since its providers were resolved with the arguments of the
     * previous use. staticArgs stays null until setArgs runs again, and resolveProvider needs it
     * set for a standard type.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        super.reset(context);
        type = DEFAULT_TYPE;
        typeNotAvailable = false;
        typeNotAvailableReason = null;
        staticArgs = null;
        customizations.clear();
        providerCache.clear();
    }

    public String getProviderType(NdProviderContext context) {
        return "Type values provider";
    }

    // Routes calls to allowed values provider
    public String convertToContentValue(NdProviderContext context,
            String value) throws NdTemplateException {
        // Guard pattern shared by the routing methods. The context is asked whether this provider
        // is already running this method's number, and if so a recursion exception is thrown.
        // Otherwise the number is registered and then removed in finally, so an exception from the
        // delegate still clears it.
        if (context.isInvoked(this, 16)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 16);
            // Only this routing path passes true for enumSupport. That flag reaches
            // getTypeValuesProviderForEnums only when the type is neither customized, cached nor a
            // standard name.
            return resolveProvider(context, true).
                    convertToContentValue(context, value);
        } finally {
            context.removeInvoker(this, 16);
        }
    }

    // Routes calls to allowed values provider
    public Object convertToDisplayValue(NdProviderContext context, String value)
            throws NdTemplateException {
        if (context.isInvoked(this, 14)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 14);
            return resolveProvider(context, false).convertToDisplayValue(context,
                    value);
        } finally {
            context.removeInvoker(this, 14);
        }
    }

    // Routes calls to allowed values provider
    public String convertFromDisplayValue(NdProviderContext context,
            Object value) throws NdTemplateException {
        if (context.isInvoked(this, 15)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 15);
            return resolveProvider(context, false).
                    convertFromDisplayValue(context, value);
        } finally {
            context.removeInvoker(this, 15);
        }
    }

    // Routes calls to allowed values provider
    public Object convertToJavaObject(NdProviderContext context, String value)
            throws NdTemplateException {
        if (context.isInvoked(this, 18)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 18);
            return resolveProvider(context, false).
                    convertToJavaObject(context, value);
        } finally {
            context.removeInvoker(this, 18);
        }
    }

    // Routes calls to allowed values provider
    public String convertFromJavaObject(NdProviderContext context,
            Object value) throws NdTemplateException {
        if (context.isInvoked(this, 19)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 19);
            return resolveProvider(context, false).
                    convertFromJavaObject(context, value);
        } finally {
            context.removeInvoker(this, 19);
        }
    }

    // Routes calls to allowed values provider
    public boolean validateInstantiationValue(NdProviderContext context,
            String value) throws NdTemplateException {
        if (value == null) {
            // A null value is rejected before the recursion guard and before any provider is
            // resolved.
            return false;
        }
        if (!context.getValidate()) {
            // With validation switched off on the context, any non-null value is accepted without
            // consulting the type's provider.
            return true;
        }
        if (context.isInvoked(this, 17)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 17);
            return resolveProvider(context, false).
                    validateInstantiationValue(context, value);
        } finally {
            context.removeInvoker(this, 17);
        }
    }

    // Routes calls to allowed values provider
    public String[] getAllowedInstantiationValues(NdProviderContext context)
            throws NdTemplateException {
        if (context.isInvoked(this, 200)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this, 200);
            NdTemplateValueProvider provider = resolveProvider(context, false);
            // A resolved provider that cannot list values, such as a plain scalar provider, yields
            // an empty array rather than null.
            if (provider instanceof NdConstrainedListProvider) {
                return ( (NdConstrainedListProvider)provider).
                        getAllowedInstantiationValues(context);
            } else {
                return new String[0];
            }

        } finally {
            context.removeInvoker(this, 200);
        }
    }

    public Class getValueClass(NdProviderContext context)
            throws NdTemplateException {
        // Unlike the routing methods, this path runs no recursion guard; it resolves the provider
        // and asks it directly.
        return getCurrentValueProvider(context).getValueClass(context);
    }

    public Class getDisplayValueClass(NdProviderContext context)
            throws NdTemplateException {
        return getCurrentValueProvider(context).getDisplayValueClass(context);
    }

    public String provideDefaultValue(NdProviderContext context)
            throws NdTemplateException {
        // The availability check runs before the guard is set, so a missing type fails without
        // touching the invoker state.
        checkTypeAvailable(context);
        if (context.isInvoked(this,
                100)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this,
                    100);
            String defaultVal = NdValuedTemplate.generateDefaultValueForProvider(
                    resolveProvider(context, false), context);
            // The shared generator may return null for a provider that cannot make a default. Here
            // that becomes an error naming the type, while provideUniqueDefaultValues turns null
            // into an empty array instead.
            if (defaultVal == null) {
                throw new NdIllegalTypeException(NdStrings.formatOne(
                        "CannotGenerateDefaultTypeValue", type));
            }
            return defaultVal;
        } finally {
            context.removeInvoker(this,
                    100);
        }


    }

    public String[] provideUniqueDefaultValues(NdProviderContext context, int count)
            throws NdTemplateException {
        checkTypeAvailable(context);
        if (context.isInvoked(this,
                101)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        }
        try {
            context.setInvoker(this,
                    101);
            String[] defaultValues = NdValuedTemplate.generateUniqueDefaultValuesForProvider(
                    this.resolveProvider(context, false), count, context);
            // Callers get an empty array rather than null when nothing could be generated for the
            // type.
            if (defaultValues == null) {
                defaultValues = new String[0];
            }
            return defaultValues;

        } finally {
            context.removeInvoker(this,
                    101);
        }

    }

    public NdTemplateValueProvider getCurrentValueProvider(
            NdProviderContext context) throws NdTemplateException {
        // Same resolution as the routing methods with enumSupport false, but without the recursion
        // guard.
        return resolveProvider(context, false);
    }

    // Used in resolveProvider to cache the customizationTemplate and static
    // argument
    private static class Entry2 {
        /**
         * Repository reference of the customization template. It is looked up through the context
         * on each resolveProvider call.
         */
        private NdRepositoryItemReference reference;
        /**
         * Static argument passed with the reference to context.lookupTemplate. It may be null,
         * since updateCustomization does not check it.
         */
        private NdProviderStaticArg arg;

        Entry2(NdRepositoryItemReference reference, NdProviderStaticArg arg) {
            this.reference = reference;
            this.arg = arg;
        }

        NdRepositoryItemReference getReference() {
            return reference;
        }

        NdProviderStaticArg getArg() {
            return arg;
        }
    }

    /**
     * Order matters: the availability check, then the rejection of array and association types,
     * then the customization lookup, then the cache, and finally construction. A customization
     * therefore overrides even a standard name such as "integer".
     */
    private NdTemplateValueProvider resolveProvider(NdProviderContext context,
            boolean enumSupport) throws NdTemplateException {
        checkTypeAvailable(context);
        // Do not resolve to association or array
        if (type.indexOf("array ") != -1 ||
                type.indexOf("association ") != -1) {
            // This is a substring test, so "array string" or "association x" lands here, while
            // "array" without the trailing space falls through to the later lookups.
            throw new
                    NdIllegalTypeException(NdStrings.formatOne(
                            "CannotGenerateTypeValue", type));
        }
        try {
            // The key is the exact type string, as stored by updateCustomization. Any other
            // spelling misses the customization.
            Entry2 entry =
                    (Entry2)customizations.get(type);
            if (entry != null) {
                NdTemplate template = context.lookupTemplate(
                        entry.getReference(), entry.getArg());
                // The lookup returned no template for the reference, so the error message
                // describes the reference through the template manager's repository.
                if (template == null) {
                    throw new NdTemplateException(NdStrings.formatOne(
                            "UnableToLocateTemplate",
                            TemplateLocationNames.describeReference(entry.getReference(),
                                    context.getTemplateManager().getRepository())));
                }
                // Only a valued template has a provider to delegate to. Any other kind of template
                // is reported with its description.
                if (!template.isValued()) {
                    throw new NdTemplateException(NdStrings.formatOne(
                            "typeValuesTemplateNotValued",
                            TemplateLocationNames.describeTemplate(template)));
                }
                // This provider comes from the template itself: it is not cached here and setArgs
                // is not called on it by this class.
                return ( (NdValuedTemplate)template).getProvider();
            }


        } catch (NdInvalidTemplateException ite) {
            // Invalid-template failures from the lookup are wrapped so that callers only see
            // NdTemplateException.
            throw new NdTemplateException(ite);
        }
        // No customization applies, find a standard provider
        NdTemplateValueProvider cachedProvider =
                (NdTemplateValueProvider)providerCache.get(new CacheKey(type,
                        staticArgs, false));
        // The lookup key wraps staticArgs without cloning, because it is only compared and never
        // stored.
        if (cachedProvider != null) {
            return cachedProvider;
        }
        String className = null;
        NdTemplateValueProvider tvp = null;
        // Standard type names map to provider class names that NdValuedTemplate.loadProvider
        // loads. Example: "money" gives "NdMoneyProvider".
        if (type.equals("boolean")) {
            className = "NdBooleanProvider";
        } else if (type.equals("integer")) {
            className = "NdIntegerProvider";
        } else if (type.equals("real")) {
            className = "NdRealProvider";
        } else if (type.equals("string")) {
            className = "NdStringProvider";
        } else if (type.equals("date")) {
            className = "NdDateProvider";
        } else if (type.equals("money")) {
            className = "NdMoneyProvider";
        } else if (type.equals("time")) {
            className = "NdTimeProvider";
        } else if (type.equals("duration")) {
            className = "NdDurationProvider";
        } else if (type.equals("timestamp")) {
            className = "NdTimestampProvider";
        } else if (type.equals("object")) {
            // "object" gets the private NullValueProvider, whose only allowed value is "null".
            tvp = new NullValueProvider();
        }

        // Find a provider!
        if (tvp == null) {
            if (className != null) {
                tvp = NdValuedTemplate.loadProvider(context, className);
            } else {
                // Let the subclass resolve other types
                tvp = getTypeValuesProviderForEnums(context, enumSupport);
                // An unknown type that the subclass also cannot handle falls back to
                // NullValueProvider instead of failing.
                if (tvp == null) {
                    // If the type isn't supported, don't throw an exception,
                    // use the NullValueProvider
                    tvp = new NullValueProvider();
                }
            }

        }
        // Every provider built here, including the fallback, is configured with the literal
        // arguments before it is cached, so later cache hits are already set up.
        tvp.setArgs(context, staticArgs);
        // The stored key clones each argument, so later changes to the argument objects held in
        // staticArgs do not alter the cached key.
        providerCache.put(new CacheKey(type, staticArgs, true), tvp);
        return tvp;
    }

    /**
     * Cache key pairing a type name with the literal arguments that the provider was configured
     * with.
     */
    private static class CacheKey {
        private String typeName;
        private NdProviderStaticArg[] args;

        CacheKey(String typeName, NdProviderStaticArg[] args,
                boolean cloneArgs) {
            this.typeName = typeName;
            // Cloning is requested only for keys that get stored. Both branches read args.length
            // or the array itself, so args must not be null.
            if (cloneArgs) {
                this.args = new NdProviderStaticArg[args.length];
                for (int i = 0; i < args.length; i++) {
                    this.args[i] = (NdProviderStaticArg)args[i].clone();
                }
            } else {
                this.args = args;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof CacheKey) {
                CacheKey other = (CacheKey)obj;
                // Keys match only if their argument arrays have the same length and every element
                // is equal in the same order.
                if (args.length == other.args.length) {
                    for (int i = 0; i < args.length; i++) {
                        if (!args[i].equals(other.args[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            // The hash combines the type's hash with the argument count. Example: "integer" with
            // one literal argument hashes to "integer".hashCode() + 1.
            return typeName.hashCode() + args.length;
        }
    }

    /**
     * Keeps, in their original order, only the arguments named "literal". Example: args named
     * type, literal and customization give a one-element array holding the literal argument.
     */
    private static NdProviderStaticArg[] filterLiteralArgs(NdProviderStaticArg[] providerArgs) {
        if (providerArgs != null && providerArgs.length > 0) {
            Vector filteredArgs = new Vector();
            for (int i = 0; i < providerArgs.length; i++) {
                if ("literal".equals(providerArgs[i].getName())) {
                    filteredArgs.addElement(providerArgs[i]);
                }
            }
            if (filteredArgs.size() > 0) {
                NdProviderStaticArg[] literalArgs = new
                        NdProviderStaticArg[filteredArgs.size()];
                filteredArgs.copyInto(literalArgs);
                return literalArgs;
            }
        }
        // A null input, an empty input or one without "literal" entries all yield a new empty
        // array, never null.
        return new NdProviderStaticArg[0];
    }

    private void checkTypeAvailable(NdProviderContext context)
            throws NdMissingArgumentException {
        if (getTypeNotAvailable()) {
            // Delegates to missingDynamicArgument with the stored reason, which may be null if a
            // subclass set only the flag.
            missingDynamicArgument(ARG_TYPE, context,
                    getTypeNotAvailableReason());
        }
    }

    protected boolean getTypeNotAvailable() {
        return typeNotAvailable;
    }

    protected void setTypeNotAvailable(boolean typeNotAvailable) {
        this.typeNotAvailable = typeNotAvailable;
    }

    protected NdTemplateException getTypeNotAvailableReason() {
        return typeNotAvailableReason;
    }

    protected void setTypeNotAvailableReason(NdTemplateException
            typeNotAvailableReason) {
        this.typeNotAvailableReason = typeNotAvailableReason;
    }

    /**
     * Called only when the type is neither customized, cached, a standard name nor "object".
     * Returning null makes resolveProvider use NullValueProvider.
     */
    protected abstract NdTemplateValueProvider getTypeValuesProviderForEnums(
            NdProviderContext context, boolean enumSupport) throws
            NdTemplateException;

    // Acting as design provider
    public String getDisplayName(NdProviderContext context)
            throws NdTemplateException {
        return NdStrings.getString("TypeValuesProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
            throws NdTemplateException {
        return NdStrings.getString("TypeValuesProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context)
            throws NdTemplateException {
        return "TypeValuesProvider";
    }

    /**
     * Builds the design-time argument tree: a single "type" argument, an optional boolean
     * "literal" and an optional, repeatable "customization" group, which holds a mandatory type
     * and a mandatory valued template.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext
                                                        context) throws
            NdTemplateException {

        // "type"
        NdDesignProviderSrlTypeArg typeArg = new NdDesignProviderSrlTypeArg(ARG_TYPE);
        typeArg.setDisplayName(NdStrings.getString("TypeValuesTypeArgDisplayName"));
        typeArg.setDescription(NdStrings.getString("TypeValuesTypeArgDescription"));
        // Ties the type argument to the template sub-argument by the name ARG_TEMPLATE.
        typeArg.setDependentArgName(ARG_TEMPLATE);
        typeArg.setTypeFlags(1);

        NdDesignProviderBooleanArg literalArg = new NdDesignProviderBooleanArg("literal", false);
        literalArg.setDisplayName(NdStrings.getString("LiteralValuesTypeArgDisplayName"));
        literalArg.setDescription(NdStrings.getString("LiteralValuesTypeArgDescription"));
        literalArg.setMandatory(false);

        // "customization"
        NdDesignProviderTypedArg customTypeArg = new NdDesignProviderTypedArg(ARG_TYPE);
        customTypeArg.setDisplayName(NdStrings.getString(
                "TypeValuesCustomizationTypeArgDisplayName"));
        customTypeArg.setDescription(NdStrings.getString(
                "TypeValuesCustomizationTypeArgDescription"));
        customTypeArg.setType(5);
        customTypeArg.setMandatory(true);

        NdDesignProviderValuedTemplateArg customTemplateArg =
                new NdDesignProviderValuedTemplateArg(ARG_TEMPLATE);
        customTemplateArg.setDisplayName(NdStrings.getString(
                "TypeValuesTemplateArgDisplayName"));
        customTemplateArg.setDescription(NdStrings.getString(
                "TypeValuesTemplateArgDescription"));
        // The customization template may be global, local or list-valued, so resolveProvider may
        // meet any of these through the stored reference.
        customTemplateArg.setGlobalTemplateAllowed(true);
        customTemplateArg.setLocalTemplateAllowed(true);
        customTemplateArg.setListValuedTemplateAllowed(true);
        customTemplateArg.setMandatory(true);
        NdDesignProviderMultiArg customArg = new NdDesignProviderMultiArg(
                ARG_CUSTOMIZATION);
        customArg.setDisplayName(NdStrings.getString("TypeValuesCustomizationArgDisplayName"));
        customArg.setNewCmdName(NdStrings.getString("NewTypeValuesCustomizationArgDisplayName"));
        customArg.setDescription(NdStrings.getString("TypeValuesCustomizationArgDescription"));
        customArg.setArgumentDescriptors(new NdDesignProviderArg[] {customTypeArg,
                customTemplateArg});
        customArg.setGroup(NdStrings.getString("Customizations"));
        // Allows several customizations, each of which reaches updateCustomization as one type
        // name and template pair.
        customArg.setMultiple(true);
        customArg.setMandatory(false);
        return new NdDesignProviderArg[] {typeArg, literalArg, customArg };
    }

    public int compareValues(String one, String two,
                             NdProviderContext context)
            throws NdTemplateException {
        NdTemplateValueProvider prov = resolveProvider(context, false);
        // Fallback equality gives only 0 or 1. Example: "a" and "b" give 1, two distinct "a"
        // strings give 0, null and "a" give 1, and two nulls give 0 because they are the same
        // reference.
        if (!(prov instanceof ComparableValueProvider)) {
            // Plain equality when the provider cannot compare values
            return (one == two) ? 0 : ( (one == null || two == null ||
                    !one.equals(two)) ? 1 : 0);
        }

        return ( (ComparableValueProvider)prov).compareValues(one,
                two, context);
    }

    public String getScalarTemplateValueDataTypeName(NdProviderContext context) {
        try {
            // Resolution errors are swallowed below, so this method signals both a failed lookup
            // and a non-comparable provider by returning null.
            NdTemplateValueProvider prov = resolveProvider(context, false);
            if (!(prov instanceof ComparableValueProvider)) {
                return null;
            }
            return ( (ComparableValueProvider)prov).
                    getScalarTemplateValueDataTypeName(context);
        } catch (NdTemplateException nte) {
        }
        return null;
    }

    protected String getType() {
        return type;
    }

    protected void setType(String type) {
        this.type = type;
    }

    protected void updateCustomization(NdRepositoryItemReference customTemplate,
                                       String customType,
                                       NdProviderStaticArg staticArg) {
        // A call missing either the type name or the template is ignored silently. A repeated type
        // name replaces the earlier entry.
        if (customType == null || customTemplate == null) {
            return;
        }
        customizations.put(customType, new Entry2(customTemplate, staticArg));
    }

    /**
     * Fallback provider for "object" and for unsupported types. It ignores reset and arguments and
     * inherits everything else from NdDefaultConstrainedListProvider.
     */
    private static class NullValueProvider
            extends NdDefaultConstrainedListProvider {
        /**
         * Shared static array, so every caller of getAllowedInstantiationValues receives the same
         * array instance.
         */
        private static String[] NULL_VALUES = {"null"};

        public void reset(NdProviderContext context) {}

        public void setArgs(NdProviderContext context,
                            NdProviderStaticArg[] args) {}

        public String[] getAllowedInstantiationValues(NdProviderContext
                context) {
            return NULL_VALUES;
        }
    }
}
