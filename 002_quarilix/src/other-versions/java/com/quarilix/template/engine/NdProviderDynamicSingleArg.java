package com.quarilix.template.engine;

/**
 * A dynamic single-value argument for template value providers.
 */
public class NdProviderDynamicSingleArg extends NdProviderDynamicArg {

    /**
     * Creates a dynamic single-value argument with the specified name, path, and relative flag.
     *
     * @param name   The name of the argument.
     * @param path   The reference path of the argument.
     * @param relative   The relative flag.
     */
    public NdProviderDynamicSingleArg (String name, String path, boolean relative) {

        super(name, path, relative);

    }

    /**
     * Determines whether this is a single value.
     */
    public boolean isSingleValue () {
        return true;
    }

    /**
     * Determines whether this is a multi valued argument.
     */
    public boolean isMultiValue () {
        return false;
    }

    /**
     * Determines whether this is a list valued argument.
     */
    public boolean isListValue () {
        return false;
    }

    NdProviderStaticArg toStaticArg(NdInstantiationElement element) throws NdTemplateException {
        // The element must hold a value; otherwise the exception names the argument and its
        // parameter.
        if (!element.isValued()) {
            throwParamNotValued();
        }
        // The resolved value is stored under this argument's plain name and keeps its template
        // parameter.
        NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg(this.getName(), ((NdValuedInstance)element).resolveValue());
        arg.setTemplateParameter(this.getTemplateParameter());
        return arg;
    }

}
