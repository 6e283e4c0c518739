package com.quarilix.template.engine;

/**
 * An interface for template value providers to give information about their
 * arguments.
 */
public interface NdProviderArgInfo {

    /**
     * Retrieve the argument description given the name of the argument. It
     * should throw an exception if the argument is not recognized.
     *
     * @param name   Name of the argument.
     * @return   Description of the argument.
     */
    public NdProviderArgDescriptor getDescriptor (String name) throws NdTemplateException;

}
