/*
 * Selects and delegates to an operators provider that matches a configured value type, so that one
 * template argument can offer the operators valid for strings, numbers, booleans or a user-chosen
 * template. setArgs records the current type and any per-type customization templates. Each value
 * operation then calls resolveProvider, which picks a provider in this order: a customization for
 * the type, then the per-type cache, then a built-in provider loaded by name. Every delegating
 * call is wrapped in an invoker marker on the context, so that a provider that reaches this one
 * again fails instead of recursing. reset clears the customizations and restores the default type
 * but keeps the provider cache.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdDynamicConstrainedListProvider;
import com.quarilix.template.engine.NdIllegalTypeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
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
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;

public class NdTypeOperatorsProvider extends NdDefaultConstrainedListProvider
   implements NdDynamicConstrainedListProvider, NdProvidesDefaultValue, NdTemplateDefItemTypes,
   NdDesignProvider, NdProviderArgInfo {

    public static final String ARG_TYPE = "type";
    public static final String ARG_CUSTOMIZATION = "customization";
    public static final String ARG_TEMPLATE = "template";
    public static final String DEFAULT_TYPE = "string";
    /**
     * Shared by all instances and filled once by the static initializer, with only "type" and
     * "customization" registered; "template" is only accepted inside a customization.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1.0F);
    /**
     * Stays null until reset or setArgs sets it; the default-value methods test for null before
     * resolving a provider.
     */
    private String currentType;
    /**
     * Maps a type name to the Customization that overrides the built-in provider for that type;
     * reset empties it.
     */
    private Hashtable customizations = new Hashtable(11, 1.0F);
    /**
     * Maps a type name to a built-in provider that has already been loaded, so the load happens
     * once per type name for each instance; reset does not clear it.
     */
    private Hashtable providerCache = new Hashtable(11, 1.0F);

    /**
     * Looks up the descriptor registered for a top-level argument name, and throws a template
     * exception naming the argument and this class for any other name.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(argName);
        if (descriptor == null) {
            throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, this.getClass().getName()));
        } else {
            return descriptor;
        }
    }

    public String getProviderType(NdProviderContext context) {
        return "Type operators provider";
    }

    /**
     * Restores the same state a fresh configuration expects: no customizations and the type
     * "string", matching DEFAULT_TYPE.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        this.customizations.clear();
        this.currentType = "string";
    }

    /**
     * Applies static arguments in order, so a later "type" or a later customization for the same
     * type name replaces an earlier one; unknown names are ignored.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
        NdRepository repository = context.getTemplateManager().getRepository();

        for (int i = 0; i < args.length; ++i) {
            String name = args[i].getName();
            if (name.equals("type")) {
                String value = args[i].getValue();
                // A null or empty type value is skipped, which leaves the previous type (for
                // example "string" after reset) in effect.
                if (value != null && value.length() != 0) {
                    this.currentType = value;
                }
            } else if (name.equals("customization")) {
                NdProviderStaticSingleArg[] multiValue = args[i].getMultiValue();
                String typeName = null;
                NdName templateName = null;
                // Inside one customization the last non-empty "type" and "template" sub-values
                // win, and template names are resolved against the template manager's repository.
                for (int i1 = 0; i1 < multiValue.length; ++i1) {
                    String argName = multiValue[i1].getName();
                    String value = multiValue[i1].getValue();
                    if (value != null && value.length() != 0) {
                        if (argName.equals("type")) {
                            typeName = value;
                        } else if (argName.equals("template")) {
                            templateName = NdName.createName(value, repository);
                        }
                    }
                }

                // A customization lacking either part is dropped without error; the whole static
                // arg is kept so the template can later be looked up with it.
                if (typeName != null && templateName != null) {
                    this.customizations.put(typeName, new Customization(templateName, args[i]));
                }
            }
        }
    }

    /**
     * Finds the provider that serves typeName: a customization's valued template first, then the
     * cache, then a built-in provider chosen by exact type name.
     */
    private NdTemplateValueProvider resolveProvider(String typeName, NdProviderContext context) throws NdTemplateException {
        if (typeName == null) {
            this.missingArgument("type", context);
        }

        // Array and association types always use the boolean operators
        if (typeName.indexOf("array ") == -1 && typeName.indexOf("association ") == -1) {
            try {
                // A customization is checked before the cache, so it wins even when a built-in
                // provider for the same type was cached earlier.
                Customization customization = (Customization) this.customizations.get(typeName);
                if (customization != null) {
                    NdName name = customization.getTemplateName();
                    NdTemplate template = context.lookupTemplate(name, customization.getArg());
                    // A customization must point at a valued template, because only a valued
                    // template has a provider to delegate to.
                    if (!template.isValued()) {
                        throw new NdTemplateException(NdStrings.formatWithOne("typeOperatorsTemplateNotValued", name));
                    } else {
                        return ((NdValuedTemplate) template).getProvider();
                    }
                }
            } catch (NdInvalidTemplateException e) {
                // Template lookup failures are rewrapped so callers only deal with
                // NdTemplateException.
                throw new NdTemplateException(e);
            }

            NdTemplateValueProvider provider = (NdTemplateValueProvider) this.providerCache.get(typeName);
            if (provider != null) {
                return provider;
            } else {
                // The boolean operators provider is the default, so a name that matches none of
                // the branches below, such as "color", also gets boolean operators and is cached
                // under that name.
                String providerName = "NdBooleanOperatorsProvider";
                if (typeName.equals("boolean")) {
                    providerName = "NdBooleanOperatorsProvider";
                } else if (typeName.equals("integer")) {
                    providerName = "NdNumericOperatorsProvider";
                } else if (typeName.equals("real")) {
                    providerName = "NdNumericOperatorsProvider";
                } else if (typeName.equals("string")) {
                    providerName = "NdStringOperatorsProvider";
                } else if (typeName.equals("date")) {
                    providerName = "NdNumericOperatorsProvider";
                } else if (typeName.equals("money")) {
                    providerName = "NdNumericOperatorsProvider";
                } else if (typeName.equals("time")) {
                    providerName = "NdNumericOperatorsProvider";
                }

                // The result is cached under the type name rather than the provider name, so
                // "integer" and "real" each load NdNumericOperatorsProvider once and hold separate
                // entries.
                NdTemplateValueProvider loaded = NdValuedTemplate.loadProvider(context, providerName);
                this.providerCache.put(typeName, loaded);
                return loaded;
            }
        } else {
            return NdValuedTemplate.loadProvider(context, "NdBooleanOperatorsProvider");
        }
    }

    public NdTemplateValueProvider getCurrentValueProvider(NdProviderContext context) throws NdTemplateException {
        return this.resolveProvider(this.currentType, context);
    }

    /**
     * Produces a default value by letting the resolved provider generate one; a null result
     * becomes an illegal type exception naming the current type.
     */
    public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
        if (this.currentType == null) {
            this.missingArgument("type", context);
        }

        // The invoker marker is set before delegating and removed in finally, so it is cleared
        // even when the delegate throws; a second entry during that window raises the recursion
        // exception.
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            String result;
            try {
                context.setInvoker(this);
                String generated = NdValuedTemplate.generateDefaultValueForProvider(this.resolveProvider(this.currentType, context), context);
                if (generated == null) {
                    throw new NdIllegalTypeException(NdStrings.formatWithOne("CannotGenerateDefaultTypeOperator", this.currentType));
                }

                result = generated;
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    /**
     * Unlike provideDefaultValue, a null result from the delegate becomes an empty array rather
     * than an error, so callers get zero values instead of an exception.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, int count) throws NdTemplateException {
        if (this.currentType == null) {
            this.missingArgument("type", context);
        }

        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            String[] result;
            try {
                context.setInvoker(this);
                String[] generated = NdValuedTemplate.generateUniqueDefaultValuesForProvider(this.resolveProvider(this.currentType, context), count, context);
                if (generated == null) {
                    generated = new String[0];
                }

                result = generated;
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    /**
     * Each conversion and validation method below follows the same guard, set invoker, delegate
     * and remove invoker sequence, forwarding its argument unchanged to the provider resolved for
     * the current type.
     */
    public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException {
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            String result;
            try {
                context.setInvoker(this);
                result = this.resolveProvider(this.currentType, context).convertToContentValue(context, value);
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException {
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            Object result;
            try {
                context.setInvoker(this);
                result = this.resolveProvider(this.currentType, context).convertToDisplayValue(context, value);
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    public String convertFromDisplayValue(NdProviderContext context, Object value) throws NdTemplateException {
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            String result;
            try {
                context.setInvoker(this);
                result = this.resolveProvider(this.currentType, context).convertFromDisplayValue(context, value);
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            boolean result;
            try {
                context.setInvoker(this);
                result = this.resolveProvider(this.currentType, context).validateInstantiationValue(context, value);
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
        if (context.isInvoked(this)) {
            throw new NdProviderRecursiveInvocationException(this, context);
        } else {
            String[] result;
            try {
                context.setInvoker(this);
                // The resolved provider must also implement NdConstrainedListProvider, because the
                // cast is made without a check.
                result = ((NdConstrainedListProvider) this.resolveProvider(this.currentType, context)).getAllowedInstantiationValues(context);
            } finally {
                context.removeInvoker(this);
            }

            return result;
        }
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("TypeOperatorsProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getText("TypeOperatorsProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "TypeOperatorsProvider";
    }

    /**
     * Builds the design-time argument tree: a top-level "type" argument and a repeatable, optional
     * "customization" group whose entries each need a type and a valued template.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderSrlTypeArg arg = new NdDesignProviderSrlTypeArg("type");
        arg.setDisplayName(NdStrings.getText("TypeOperatorsTypeArgDisplayName"));
        arg.setDescription(NdStrings.getText("TypeOperatorsTypeArgDescription"));
        arg.setTypeFlags(1);
        // This inner "type" shares its name with the top-level one, but it exists only inside a
        // customization entry, matching how setArgs reads sub-values.
        NdDesignProviderTypedArg arg1 = new NdDesignProviderTypedArg("type");
        arg1.setDisplayName(NdStrings.getText("TypeOperatorsCustomizedTypeArgDisplayName"));
        arg1.setDescription(NdStrings.getText("TypeOperatorsCustomizedTypeArgDescription"));
        arg1.setType(5);
        arg1.setMandatory(true);
        NdDesignProviderValuedTemplateArg arg2 = new NdDesignProviderValuedTemplateArg("template");
        arg2.setDisplayName(NdStrings.getText("TypeOperatorsTemplateArgDisplayName"));
        arg2.setDescription(NdStrings.getText("TypeOperatorsTemplateArgDescription"));
        // Global, local and list-valued templates are all accepted here, while resolveProvider
        // still rejects a template that is not valued.
        arg2.setGlobalTemplateAllowed(true);
        arg2.setLocalTemplateAllowed(true);
        arg2.setListValuedTemplateAllowed(true);
        arg2.setMandatory(true);
        NdDesignProviderMultiArg arg3 = new NdDesignProviderMultiArg("customization");
        arg3.setDisplayName(NdStrings.getText("TypeOperatorsCustomizationArgDisplayName"));
        arg3.setNewCmdName(NdStrings.getText("NewTypeOperatorsCustomizationArgDisplayName"));
        arg3.setDescription(NdStrings.getText("TypeOperatorsCustomizationArgDescription"));
        arg3.setArgumentDescriptors(new NdDesignProviderArg[]{arg1, arg2});
        arg3.setGroup(NdStrings.getText("Customizations"));
        arg3.setMultiple(true);
        arg3.setMandatory(false);
        // The inner type and template descriptors are reached only through the customization
        // group, not listed at the top level.
        return new NdDesignProviderArg[]{arg, arg3};
    }

    static {
        // The type argument takes a single value and the customization argument takes several
        // sub-values, which is the shape setArgs expects when it reads getValue and getMultiValue.
        argDescriptors.put("type", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put("customization", new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
    }

    /**
     * Holds one customization: the resolved template name plus the static arg it came from, which
     * is passed to lookupTemplate as that lookup's argument context.
     */
    private static class Customization {
        private NdName templateName;
        private NdProviderStaticArg arg;

        Customization(NdName templateName, NdProviderStaticArg arg) {
            this.templateName = templateName;
            this.arg = arg;
        }

        NdName getTemplateName() {
            return this.templateName;
        }

        NdProviderStaticArg getArg() {
            return this.arg;
        }
    }
}
