/*
 * Interface a long task reports to: beginTask with its total units, worked for progress, done at
 * the end.
 */
package com.quarilix.util.progress;

/**
 * Shows the progress of a long task and tells whether the user cancelled it.
 */
public interface NdProgressMonitor
{
    /**
     * Starts the task, with the number of work units it will report.
     */
    void beginTask(String name, int totalWork);

    void worked(int work);

    void done();

    boolean isCanceled();
}
