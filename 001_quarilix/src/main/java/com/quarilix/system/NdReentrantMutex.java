package com.quarilix.system;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock that one thread at a time can hold, any number of times over; it is free again when
 * the holder has released it as often as it acquired it.
 */
public class NdReentrantMutex
{
    private final ReentrantLock lock = new ReentrantLock();

    public NdReentrantMutex()
    {
    }

    public void acquire() throws InterruptedException
    {
        lock.lockInterruptibly();
    }

    public void release()
    {
        lock.unlock();
    }
}
