/*
 * Runs an NdRunnableWithProgress; callers handle InvocationTargetException and
 * InterruptedException.
 */
package com.quarilix.util.progress;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs tasks while showing their progress, as a user interface provides it.
 */
public interface NdProgressService
{
    void runWithProgress(NdRunnableWithProgress task) throws InvocationTargetException, InterruptedException;
}
