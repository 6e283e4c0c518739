/*
 * Implicit lock manager that serialises all implicit locks through one static semaphore with a
 * single permit, shared by every instance of the class. acquireLock takes the permit and returns a
 * stateless token, and releaseLock gives the permit back. So only one entry can hold an implicit
 * lock at a time, whichever entry it is.
 */
package com.quarilix.repository.base;

import com.quarilix.system.NdSemaphore;

public class NdRepositoryDefaultImplicitLockManager implements
        NdRepositoryImplicitLockManager {
    /**
     * Empty marker object; the permit, not this token, is what actually holds the lock.
     */
    private class DefaultImplicitLock implements NdRepositoryImplicitLock {

        DefaultImplicitLock() {
        }
    }

    public NdRepositoryImplicitLock acquireLock(NdRepositoryEntry entry)
            throws NdRepositoryException {
        try {
            semaphore.acquire();
        } catch (Exception exception) {
            // Wraps any acquisition failure with a message formatted from the entry's name.
            throw new NdRepositoryException(NdStrings.formatOne(
                    "CouldNotAcquireImplicitLock", entry.getName()), exception);
        }
        return new DefaultImplicitLock();
    }

    /**
     * The lock argument is ignored; any call releases the single shared permit.
     */
    public void releaseLock(NdRepositoryImplicitLock lock)
            throws NdRepositoryException {
        try {
            semaphore.release();
        } catch (Exception exception) {
            throw new NdRepositoryException(NdStrings
                    .getString("CouldNotReleaseImplicitLock"), exception);
        }
    }

    private static NdSemaphore semaphore = new NdSemaphore(1);

}
