/*
 * Wraps a ReentrantLock with the same acquire, attempt and release calls as NdMutex, but with the
 * holds counted per holding thread. A small subclass makes the protected getOwner reachable, so
 * callers can see which thread holds the lock.
 */
package com.quarilix.system;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock that one thread at a time can hold, any number of times over; it is free again when
 * the holder has released it as often as it acquired it.
 */
public class NdReentrantMutex
{
    private final OwnedLock lock = new OwnedLock();

    public NdReentrantMutex()
    {
    }

    public void acquire() throws InterruptedException
    {
        // Interruptible: a waiting thread that is interrupted leaves with InterruptedException and
        // without the lock.
        lock.lockInterruptibly();
    }

    /**
     * Tries to acquire the lock, waiting at most the given number of milliseconds.
     *
     * @return whether the lock was acquired
     */
    public boolean attempt(long milliseconds) throws InterruptedException
    {
        return lock.tryLock(milliseconds, TimeUnit.MILLISECONDS);
    }

    public void release()
    {
        // Only the holding thread may release; ReentrantLock throws IllegalMonitorStateException
        // for any other thread.
        lock.unlock();
    }

    /**
     * Returns the thread that holds the lock, or null if it is free.
     */
    public Thread getLockingThread()
    {
        // The owner can change as soon as this returns, so the result is only a snapshot.
        return lock.getOwner();
    }

    private static final class OwnedLock extends ReentrantLock
    {
        protected Thread getOwner()
        {
            return super.getOwner();
        }
    }
}
