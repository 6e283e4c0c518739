/*
 * Abstract base of the logs: writeln checks the silent flag and calls the subclass's write, both
 * under the log's lock, so writes through writeln never run in two threads at once.
 */
package com.quarilix.system;

/**
 * A log of lines. While the log is silent, lines written to it are dropped.
 */
public abstract class NdLog
{
    /**
     * False by default, so a new log writes.
     */
    private boolean silent;

    /**
     * Writes a line to the log unless it is silent.
     */
    public synchronized void writeln(String line)
    {
        if (!silent)
        {
            write(line);
        }
    }

    public synchronized void setSilent(boolean silent)
    {
        this.silent = silent;
    }

    /**
     * Writes a line to wherever the log keeps its lines.
     */
    protected abstract void write(String line);

    public abstract void close();
}
