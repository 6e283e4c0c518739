package com.quarilix.repository.server;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * This factory provides the ability to create the repository server accessor poster instance.
 */
public interface NdRepositoryAccessorPosterFactory {

        /**
        * Creates an accessor poster instance.
        * @param accessor the server accessor instance.
        */
	public NdRepositoryAccessorPoster newAccessorPoster(NdRepositoryAccessor accessor) throws NdRepositoryException;
}
