/*
 * A one-permit Semaphore used as a lock: acquire blocks until the permit is free, attempt waits a
 * bounded time, and release hands the permit back.
 */
package com.quarilix.system;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A lock that one holder at a time can have; it is not reentrant, and any thread may release
 * it.
 */
public class NdMutex
{
    private final Semaphore permit = new Semaphore(1);

    public NdMutex()
    {
    }

    public void acquire() throws InterruptedException
    {
        permit.acquire();
    }

    /**
     * Tries to acquire the lock, waiting at most the given number of milliseconds.
     *
     * @return whether the lock was acquired
     */
    public boolean attempt(int milliseconds) throws InterruptedException
    {
        // A wait of zero or less makes this try once and return at once.
        return permit.tryAcquire(milliseconds, TimeUnit.MILLISECONDS);
    }

    public void release()
    {
        // The semaphore does not record which thread acquired it, so any thread may call this.
        permit.release();
    }
}
