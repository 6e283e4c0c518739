/*
 * Creates a system administration object from the configured class through the inherited
 * newInstance and returns it typed as NdRepositoryVersionSystemAdmin.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;

/**
 * Factory for repository version system administration.
 *
 **/

public class NdRepositoryVersionSystemAdminFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryVersionSystemAdminFactory() {
        super();
    }

    public NdRepositoryVersionSystemAdminFactory(String className) {
        super(className);
    }

    public NdRepositoryVersionSystemAdminFactory(String className, Object[] objects) {
        super(className, objects);
    }

    public NdRepositoryVersionSystemAdminFactory(NdRepositoryVersionSystemAdminFactory factory) {
        super(factory);
    }

    public NdRepositoryVersionSystemAdmin newRepositoryVersionSystemAdmin() {
        // The cast throws ClassCastException when the configured class does not implement
        // NdRepositoryVersionSystemAdmin.
        return (NdRepositoryVersionSystemAdmin) newInstance();
    }
}
