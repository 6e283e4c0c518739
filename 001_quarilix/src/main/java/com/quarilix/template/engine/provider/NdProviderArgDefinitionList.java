package com.quarilix.template.engine.provider;

/**
 * Classes may implement this interface to support being added to an argument manager.
 */
public interface NdProviderArgDefinitionList {
    
    /**
     * NdProviderArgManager.addArgDefinitions adds these definitions in array order.
     */
    NdProviderArgDefinition[] getArgDefinitions();

}
