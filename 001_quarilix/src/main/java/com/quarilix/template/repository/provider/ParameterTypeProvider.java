package com.quarilix.template.repository.provider;

/**
 * Provides entity information for entries that might have different parameters.
 */
public interface ParameterTypeProvider extends EntityInfoProvider {

    /**
     * Provides names of parameter types to be used when looking up provided entities.
     *
     * @return array of type specs
     */
    String[] getParameterTypes();
    
}
