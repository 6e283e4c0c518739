/*
 * A java.util.logging Handler that prints each loggable record as one line to System.err, or to
 * System.out once setStdOut(true) is called. publish fills the configured MessageFormat pattern
 * from the record; the default pattern uses only the time, level, logger name and message. flush
 * and close only flush the chosen stream, so close leaves the standard stream open.
 */
package com.quarilix.util.logging;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes log messages to the standard error stream (or output stream) of the program, one line
 * each. The line is made by a <code>MessageFormat</code> pattern with the arguments: {0} time,
 * {1} level, {2} logger name, {3} thread id, {4} 1 if the source is known else 0, {5} source
 * (class and method), {6} message.
 */
public class NdConsoleLogHandler extends Handler
{
    private boolean stdOut;
    private String format = "{0,time} {1} {2}: {6}";

    public void setStdOut(boolean stdOut)
    {
        this.stdOut = stdOut;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void publish(LogRecord record)
    {
        if (!isLoggable(record))
        {
            return;
        }
        // The source is "class.method", or the class alone when the method is unknown, and null
        // with no class, in which case {4} is 0 so a choice pattern can leave it out.
        String source = record.getSourceClassName() == null ? null
            : record.getSourceClassName() + (record.getSourceMethodName() == null ? "" : "." + record.getSourceMethodName());
        String line = MessageFormat.format(format, new Object[] { new Date(record.getMillis()),
            record.getLevel().getName(), record.getLoggerName(), Integer.valueOf(record.getThreadID()),
            Integer.valueOf(source == null ? 0 : 1), source, record.getMessage() });
        PrintStream stream = stdOut ? System.out : System.err;
        stream.println(line);
    }

    public void flush()
    {
        (stdOut ? System.out : System.err).flush();
    }

    public void close()
    {
        flush();
    }
}
