package com.quarilix.template.engine;

/**
 * A delegator that is used by delegation values to allow specifying the
 * details of an instance's template at instantiation time (via a parent
 * instance).
 */
public interface NdTemplateDelegator
{
    /**
     *  Get the name of the desired template for
     *  the containing instance.
     */
    NdName getTemplateNameOfInstance(NdProviderContext ctx) throws NdTemplateException;
}
