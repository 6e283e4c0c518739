/*
 * A daemon thread that takes requests from an unbounded blocking queue and passes each in turn to
 * the subclass's processRequest. Other threads add requests with postRequest. stopRunning queues a
 * private marker that ends the loop when it is reached, so requests queued before it are still
 * served. An interrupt while waiting for a request also ends the thread, leaving queued requests
 * unserved.
 */
package com.quarilix.system;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that serves posted requests one after the other, in the order they were posted,
 * until it is stopped. What a request does is up to the subclass.
 */
public abstract class NdAsyncRequestHandlerThread extends Thread
{
    /**
     * Compared by identity, so no posted request can be taken for the stop marker.
     */
    private static final Object STOP = new Object();

    private final LinkedBlockingQueue requests = new LinkedBlockingQueue();

    protected NdAsyncRequestHandlerThread(ThreadGroup group, String name)
    {
        super(group, name);
        // Daemon, so a handler that is still waiting does not keep the JVM running.
        setDaemon(true);
    }

    /**
     * Serves one request.
     */
    protected abstract void processRequest(Object request);

    public void postRequest(Object request) throws InterruptedException
    {
        requests.put(request);
    }

    /**
     * Stops the thread once the requests posted before are served, and waits until it has ended;
     * called from the thread itself (by a request), it does not wait.
     */
    public void stopRunning() throws InterruptedException
    {
        requests.add(STOP);
        if (Thread.currentThread() != this)
        {
            // A thread joining itself would never return, hence the check.
            join();
        }
    }

    public void run()
    {
        while (true)
        {
            Object request;
            try
            {
                request = requests.take();
            }
            catch (InterruptedException e)
            {
                return;
            }
            if (request == STOP)
            {
                return;
            }
            // An exception from processRequest is not caught here, so it ends the thread and the
            // queued requests stay unserved.
            processRequest(request);
        }
    }
}
