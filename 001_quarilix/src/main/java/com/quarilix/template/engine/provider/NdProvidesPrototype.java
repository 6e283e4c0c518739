package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Implemented by providers that can supply a prototype template.
 */
public interface NdProvidesPrototype
{

    /**
     * Argument name under which the prototype template is passed.
     */
    public static final String ARG_PROTOTYPE_TEMPLATE = "prototype";

    /**
     * Gets the prototype template.
     *
     * @param context
     *            the provider execution context
     * @return the prototype template
     * @throws NdTemplateException
     *             if the prototype cannot be obtained
     */
    public abstract NdTemplate getPrototype(NdProviderContext context) throws NdTemplateException;

}
