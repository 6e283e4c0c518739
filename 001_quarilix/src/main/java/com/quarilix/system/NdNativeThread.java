/*
 * A thin wrapper over a java.lang.Thread made for the task, with each method forwarding to it;
 * setDaemon has to come before start, as for any Thread.
 */
package com.quarilix.system;

/**
 * A thread of the platform that runs a task; made by an {@link NdNativeThreadFactory}.
 */
public class NdNativeThread
{
    private final Thread thread;

    /**
     * Package-private, so threads are made through NdNativeThreadFactory.
     */
    NdNativeThread(Runnable task)
    {
        this.thread = new Thread(task);
    }

    public void start()
    {
        thread.start();
    }

    public void setDaemon(boolean daemon)
    {
        thread.setDaemon(daemon);
    }

    public void join() throws InterruptedException
    {
        thread.join();
    }

    public void interrupt()
    {
        thread.interrupt();
    }
}
