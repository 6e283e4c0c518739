/*
 * Wraps an accessor in a new NdRmiRepositoryAccessorPosterImpl, turning the RemoteException its
 * constructor can throw into NdRepositoryException.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryAccessorPoster;
import com.quarilix.repository.server.NdRepositoryAccessorPosterFactory;

import java.rmi.RemoteException;

/**
 * Implementation of the NdRepositoryAccessorPosterFactory interface.
 */
public class NdDefaultRmiAccessorPosterFactoryImpl implements NdRepositoryAccessorPosterFactory {

    /**
     * Returns instances of NdRmiRepositoryAccessorPosterImpl.
     */
    public NdRepositoryAccessorPoster newAccessorPoster(NdRepositoryAccessor acc) throws NdRepositoryException {
        NdRmiRepositoryAccessorPosterImpl accessorPoster = null;
        try {
            // The accessor must be an NdRmiRepositoryAccessorImpl, such as those the RMI accessor
            // factory returns; any other implementation fails the cast.
            accessorPoster = new NdRmiRepositoryAccessorPosterImpl((NdRmiRepositoryAccessorImpl) acc);
        } catch (RemoteException exc) {
            throw new NdRepositoryException(exc);
        }

        return accessorPoster;
    }
}
