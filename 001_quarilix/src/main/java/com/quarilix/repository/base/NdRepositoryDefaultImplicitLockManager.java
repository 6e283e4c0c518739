/*
 * Grants implicit locks by acquiring one mutex that the manager creates and owns, so every lock it
 * grants, whatever the entry, goes through that same mutex. The returned lock carries no data, and
 * releaseLock releases the mutex whichever lock is passed. Each acquireLock must therefore be
 * matched by exactly one releaseLock.
 */
package com.quarilix.repository.base;

import com.quarilix.system.NdReentrantMutex;

/** Default repository implicit lock manager that acquires a mutex
    in order to grant an implicit lock.
*/
public class NdRepositoryDefaultImplicitLockManager implements NdRepositoryImplicitLockManager
{
    private NdReentrantMutex mutex;

    private class ImplicitLock implements NdRepositoryImplicitLock
    {
    }

    public NdRepositoryDefaultImplicitLockManager()
    {
        mutex = new NdReentrantMutex();
    }

    public NdRepositoryImplicitLock acquireLock( NdRepositoryEntry entry )
        throws NdRepositoryException
    {
        try
        {
            mutex.acquire();
        }
        catch ( Exception e )
        {
            // The entry is used only to name it in this failure message.
            String exceptionDetails = NdStrings.formatWithArg( "CouldNotAcquireImplicitLock", entry.getName() );
            throw new NdRepositoryException( exceptionDetails, e );
        }

        return new ImplicitLock();
    }

    public void releaseLock( NdRepositoryImplicitLock lock )
        throws NdRepositoryException
    {
        try
        {
            mutex.release();
        }
        catch ( Exception e )
        {
            String exceptionDetails = NdStrings.get( "CouldNotReleaseImplicitLock" );
            throw new NdRepositoryException( exceptionDetails, e );
        }
    }
}
