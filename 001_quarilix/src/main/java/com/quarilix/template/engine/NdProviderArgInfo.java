package com.quarilix.template.engine;

/** 
 * Interface for value providers that describe the arguments they
 * accept
 */
public interface NdProviderArgInfo extends NdTemplateValueProvider {

    /** 
     * Gets a descriptor for the named argument.
     *
     * @return NdProviderArgDescriptor
     * @exception NdTemplateException
     */
    NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException;

}
