/*
 * Immutable pair of the engine information and the class loading context that class providers
 * import for. Both are set once in the constructor and read through two getters.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/**
 * The context in which class providers import the classes their specifications name: the engine
 * they import for and the class loading context the classes come from.
 */
public class ExternalTypeSpec
{
    private final NdSetOperationEngineInfo engineInfo;
    private final NdClassLoadingContext classLoadingContext;

    /**
     * Both references are stored as given; nulls are not rejected.
     */
    public ExternalTypeSpec(NdSetOperationEngineInfo engineInfo, NdClassLoadingContext classLoadingContext)
    {
        this.engineInfo = engineInfo;
        this.classLoadingContext = classLoadingContext;
    }

    public NdSetOperationEngineInfo getSetOperationEngineInfo()
    {
        return engineInfo;
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }
}
