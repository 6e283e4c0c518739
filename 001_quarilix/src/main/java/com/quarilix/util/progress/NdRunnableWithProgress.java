/*
 * Declares the callback type for work driven by a progress monitor: the caller passes the monitor
 * in, and the task may end by throwing InterruptedException.
 */
package com.quarilix.util.progress;

import java.lang.reflect.InvocationTargetException;

/**
 * A task that reports its progress to a monitor. A failure of the task is thrown wrapped in an
 * <code>InvocationTargetException</code>.
 */
public interface NdRunnableWithProgress
{
    void run(NdProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
