/*
 * Starts a program through a shared ProcessManager, closes its input, drains its standard output
 * and error on two daemon threads, waits for it to end and returns a ProcessResult. The threads
 * must run while the program runs; reading one stream after the other could stall a program whose
 * other pipe has filled.
 */
package com.quarilix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs programs to their end and collects what they print.
 */
public class ProcessRunner
{
    private static final ProcessManager processManager = new ProcessManager();

    public static ProcessManager getProcessManager()
    {
        return processManager;
    }

    /**
     * Runs a program (see {@link ProcessManager#exec}) with no input, waits for it to end and
     * returns its exit code and output lines.
     */
    public static ProcessResult run(String executable, String[] args, String[] envp, String workingDirectory)
        throws IOException, InterruptedException
    {
        RunningProcess process = processManager.exec(executable, args, envp, workingDirectory);
        // Closing standard input first gives a program that reads input an end of file, instead of
        // leaving it waiting.
        process.getOutputStream().close();
        LineCollector output = new LineCollector(process.getInputStream());
        LineCollector errors = new LineCollector(process.getErrorStream());
        output.start();
        errors.start();
        // The joins after waitFor make sure every line has been read before the lines are taken,
        // and they make the collectors' failure fields visible to this thread.
        int exitCode = process.waitFor();
        output.join();
        errors.join();
        // A read failure on standard output is reported in preference to one on standard error.
        if (output.failure != null)
        {
            throw output.failure;
        }
        if (errors.failure != null)
        {
            throw errors.failure;
        }
        return new ProcessResult(exitCode, output.lines(), errors.lines());
    }

    /**
     * Waits until the process has started, at most the given number of milliseconds. A process
     * from {@link ProcessManager#exec} has started when it is returned, so there is nothing to
     * wait for.
     */
    public static void waitForStartup(RunningProcess process, int milliseconds)
    {
    }

    private static final class LineCollector extends Thread
    {
        private final InputStream stream;
        private final List collected = new ArrayList();
        IOException failure;

        LineCollector(InputStream stream)
        {
            this.stream = stream;
            // Daemon, so a collector still blocked on a stream does not keep the JVM from exiting.
            setDaemon(true);
        }

        public void run()
        {
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                // Lines are decoded with the platform default charset and lose their line ends.
                while ((line = reader.readLine()) != null)
                {
                    collected.add(line);
                }
                reader.close();
            }
            catch (IOException e)
            {
                failure = e;
            }
        }

        String[] lines()
        {
            return (String[]) collected.toArray(new String[collected.size()]);
        }
    }
}
