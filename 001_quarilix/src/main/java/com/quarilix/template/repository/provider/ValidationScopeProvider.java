/*
 * Base for constrained list providers whose allowed values are templates, with a single optional
 * "validation-scope" argument that subclasses read through getValidationScope when building the
 * template list. Allowed values are the templates' reference strings. Conversion to and from
 * display values maps between a template's display value and its reference. An NdRomException from
 * getAllowedTemplates is rethrown wrapped in a template exception.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdHashMap;

public abstract class ValidationScopeProvider extends NdDefaultConstrainedListProvider {

    public static final String VALIDATION_SCOPE   = "validation-scope";

    /**
     * The map is static and shared by all instances and subclasses. It holds one descriptor, so
     * getArgumentDescriptor refuses any other argument name with
     * NdUnsupportedProviderArgException.
     */
    private static NdHashMap argDescriptors = new NdHashMap(11, 1.0f);
    static {
        argDescriptors.put(VALIDATION_SCOPE, new NdProviderArgDescriptor(
                NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    // scope values: 1 = non-system, 2 = system, 0 = all
    private int validationScope = 1;

    public NdProviderArgDescriptor getArgumentDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(name);
        if (descriptor == null) {
            throw new NdUnsupportedProviderArgException(NdStrings.formatWithTwo("InvalidArgumentName", name, this.getClass().getName()));
        }
        return descriptor;
    }

    /**
     * Builds the design-time description of the argument. Choices and display choices match by
     * position, so "1" shows the non-system label, "2" the system label and "0" the all label, and
     * the default is "1".
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        NdDesignProviderSelectableArg arg = new NdDesignProviderSelectableArg(VALIDATION_SCOPE);
        arg.setDisplayName(NdStrings.getString("ReferenceProviderValidationScopeArgDisplayName"));
        arg.setDescription(NdStrings.getString("ReferenceProviderValidationScopeArgDescription"));
        arg.setChoices(new String[] { String.valueOf(1),
                                      String.valueOf(2),
                                      String.valueOf(0)});
        arg.setDisplayChoices(new String[] {
                NdStrings.getString("ReferenceProviderNonSystem"),
                NdStrings.getString("ReferenceProviderSystem"),
                NdStrings.getString("ReferenceProviderAll")});
        arg.setDefaultValue(String.valueOf(1));
        arg.setMandatory(false);
        return new NdDesignProviderArg[] { arg };
    }

    /**
     * The scope goes back to 1 after the superclass reset, so a reused provider does not keep a
     * scope set by earlier arguments.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        super.reset(context);
        this.validationScope = 1;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] arg) throws NdTemplateException {
        super.setArgs(context, arg);
        for (int i = 0; i < arg.length; i++) {
            if (VALIDATION_SCOPE.equals(arg[i].getName())) {
                String value = arg[i].getValue();
                // A null or empty value keeps the current scope. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException, and if the argument appears twice
                // the last one wins.
                if (value != null && value.length() > 0) {
                    this.validationScope = Integer.valueOf(value).intValue();
                }
            }
        }
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
        try {
            NdTemplate[] retVal = getAllowedTemplates(context);
            String[] values = new String[retVal.length];
            for (int i = 0; i < retVal.length; i++) {
                // Each template's reference string becomes an allowed value, in the order
                // getAllowedTemplates returns the templates.
                values[i] = retVal[i].getReference().toString();
            }
            return values;
        } catch (NdRomException outErr) {
            throw new NdMissingAllowedValuesException(context.getCurrentElement(), outErr);
        }
    }

    public String convertFromDisplayValue(NdProviderContext context, Object value) throws NdTemplateException {
        try {
            NdTemplate[] templates = getAllowedTemplates(context);
            for (int i = 0; i < templates.length; i++) {
                // The first template whose display value equals the given object wins. When none
                // matches, the loop falls through to the exception below, which names the value
                // and the valued template.
                if (templates[i].getDisplayValue().equals(value)) {
                    return templates[i].getReference().toString();
                }
            }
        } catch (NdRomException outErr) {
            throw new NdTemplateException(outErr);
        }

        throw new NdTemplateException(
                NdStrings.formatWithTwo("NotMatchingDisplayName", value, TemplateLocationNames.describeTemplate(context.getValuedTemplate())));
    }

    public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException {
        try {
            // Works in the opposite direction to convertFromDisplayValue: the stored reference
            // string is looked up through the context and that template's display value is
            // returned.
            return context.lookupTemplate(value, null).getDisplayValue();
        } catch (NdInvalidTemplateException outErr) {
            throw new NdTemplateException(outErr);
        }
    }

    /**
     * Returns 1 until setArgs receives a non-empty value, and returns 1 again after each reset.
     */
    protected int getValidationScope() {
        return this.validationScope;
    }

    protected abstract NdTemplate[] getAllowedTemplates(NdProviderContext context) throws NdRomException;
}
