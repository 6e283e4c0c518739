/*
 * Keeps the class loading context given at construction in a private final field, set once and
 * never changed.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/**
 * Base of support libraries: the class loading context the libraries are loaded through.
 */
public class SupportLibrariesBase
{
    private final NdClassLoadingContext classLoadingContext;

    public SupportLibrariesBase(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }
}
