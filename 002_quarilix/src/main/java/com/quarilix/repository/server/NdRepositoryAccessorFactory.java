package com.quarilix.repository.server;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.server.config.NdRepositoryServerConfig;

/**
 * This factory provides the ability to create the repository server accessor.
 */
public interface NdRepositoryAccessorFactory {

        /**
        * Creates an accessor instance
        * @param config the server configuration instance.
        */
	public NdRepositoryAccessor newAccessorInstance(NdRepositoryServerConfig config) throws NdRepositoryException;
}
