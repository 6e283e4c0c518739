// Stand-in for the rule engine's NdDefBuiltInsFactory: a project gets the built-ins factory it names; the stand-in
// imports no class, so it can make none.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

public final class NdDefBuiltInsFactory
{
    private NdDefBuiltInsFactory()
    {
    }

    /**
     * Returns null for a project that names no built-ins factory.
     */
    public static NdBuiltInsFactory createBuiltinsFactory(NdClassLoadingContext classLoadingContext,
                                                          NdProjectAttributes attributes)
        throws NdResourceException
    {
        String className = attributes.getBuiltInsFactoryClassName();
        if (className == null || className.trim().length() == 0) {
            return null;
        }
        throw new NdResourceException("The rule engine stand-in imports no class, so the built-ins factory "
                                      + className + " is not loaded.");
    }

    public static NdExternalClass addBuiltInsToSystemClassProvider(ProviderClassRegistry registry,
                                                                   NdBuiltInsFactory builtIns)
    {
        throw new NdWrappedRuntimeException("The rule engine stand-in imports no built-ins class.");
    }
}
