/*
 * Wraps a started java.lang.Process and passes its streams, waiting and ending on to it;
 * ProcessRunner reads both output streams and closes its input.
 */
package com.quarilix.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A program started by a {@link ProcessManager}, with its standard streams.
 */
public class RunningProcess
{
    private final Process process;

    RunningProcess(Process process)
    {
        this.process = process;
    }

    /** The standard output of the program. */
    public InputStream getInputStream()
    {
        return process.getInputStream();
    }

    /**
     * The standard error of the program, read by ProcessRunner on its own thread alongside
     * standard output.
     */
    public InputStream getErrorStream()
    {
        return process.getErrorStream();
    }

    /** The standard input of the program. */
    public OutputStream getOutputStream()
    {
        return process.getOutputStream();
    }

    /**
     * Waits for the program to end and returns its exit code.
     */
    public int waitFor() throws InterruptedException
    {
        return process.waitFor();
    }

    public void destroy()
    {
        process.destroy();
    }
}
