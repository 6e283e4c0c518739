package com.quarilix.template.engine;

/**
 * A dynamic list argument for template value providers.
 */
public class NdProviderDynamicListArg extends NdProviderDynamicArg {

    /**
     * Creates a dynamic list argument with the specified name, reference path, and relative flag.
     *
     * @param name   The name of the argument.
     * @param reference   The reference path of the argument.
     * @param relative   The relative flag.
     */
    public NdProviderDynamicListArg (String name, String reference, boolean relative) {

        // Collected values arrive as one list arg rather than one arg per value.
        super(name, reference, relative);

    }

    /**
     * Creates a dynamic list argument from an existing dynamic single argument.
     *
     * @param singleDynamicArg   The dynamic single argument to use for the initial values.
     */
    NdProviderDynamicListArg(NdProviderDynamicSingleArg singleDynamicArg) {
        // Same name, path and relative flag, but the result collects as a list.
        this(singleDynamicArg.getName(), singleDynamicArg.getReference(), singleDynamicArg.isRelative());
    }

    /**
     * Determines whether this is a single value.
     *
     * @return   true this is a single valued argument
     */
    public boolean isSingleValue () {

        return false;

    }

    /**
     * Determines whether this is a multi valued argument.
     *
     * @return   true this is a multi valued argument
     */
    public boolean isMultiValue () {

        return false;

    }

    /**
     * Determines whether this is a list valued argument.
     *
     * @return   true this is a list valued argument
     */
    public boolean isListValue () {

        return true;

    }

    /**
     * Wraps the whole list into a single arg, so collectArgs adds one entry per list instead of
     * one per child.
     */
    NdProviderStaticArg[] toStaticArgs(NdInstantiationList element) throws NdTemplateException {
        NdProviderStaticArg[] args = new NdProviderStaticArg[1];
        args[0] = toStaticArg(element);
        return args;
    }

    NdProviderStaticArg toStaticArg(NdInstantiationElement element) throws NdTemplateException {
        String[] values = null;
        if (element.isList()) {
            // The list is dereferenced so the check runs on the template it refers to.
            NdTemplate template = element.dereference().getTemplate();
            if (!template.isValued() || template.isValuedFor(element)) {
                throwParamNotValued();
            }
            NdInstantiationElement[] children = ((NdInstantiationList)element).getElements();
            values = new String[children.length];
            for (int i = 0; i < values.length; i++) {
                // Each child must be a valued instance; its resolved value becomes one list entry.
                values[i] = ((NdValuedInstance)children[i]).resolveValue();
            }
        }
        else {
            if (!element.isValued()) {
                throwParamNotValued();
            }
            values = new String[1];
            // A single valued element becomes a one-entry list.
            values[0] = ((NdValuedInstance)element).resolveValue();
        }
        NdProviderStaticListArg arg = new NdProviderStaticListArg(this.getName(), values);
        arg.setTemplateParameter(this.getTemplateParameter());
        return arg;
    }
}
