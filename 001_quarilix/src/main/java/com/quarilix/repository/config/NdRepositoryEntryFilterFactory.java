/*
 * Builds repository entry filters by reflection from a configured class name and optional
 * constructor arguments, using the logic inherited from NdRepositoryConfigFactoryBase. The copy
 * constructor takes its settings from another filter factory.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryEntryFilter;

public class NdRepositoryEntryFilterFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryEntryFilterFactory() {
        super();
    }

    public NdRepositoryEntryFilterFactory(String repositoryEntryFilterClassName) {
        super(repositoryEntryFilterClassName);
    }

    public NdRepositoryEntryFilterFactory(String repositoryEntryFilterClassName, Object[] repositoryEntryFilterClassJavaArgs) {
        super(repositoryEntryFilterClassName, repositoryEntryFilterClassJavaArgs);
    }

    public NdRepositoryEntryFilterFactory(NdRepositoryEntryFilterFactory orig) {
        super(orig);
    }

    public NdRepositoryEntryFilter newRepositoryEntryFilter() {
        // The cast throws ClassCastException if the configured class is not an
        // NdRepositoryEntryFilter.
        return (NdRepositoryEntryFilter)newInstance();
    }
}
