/*
 * Walks chains of wrapped throwables and trees of gathered exceptions to find the innermost or a
 * matching cause, pick a message, and build text or stack traces. Every chain walk steps through
 * the private getSource, which prefers the source throwable of an NdWrappedThrowable and falls
 * back to the standard cause. The walks stop after 100 steps, so a cycle of wrappers cannot loop
 * forever. The message and stack-trace builders for gathered exceptions recurse into each
 * exception an NdCompoundException holds, skipping null entries and the compound itself. The class
 * keeps no state.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for exceptions that wrap others ({@link NdWrappedThrowable}) or gather others
 * ({@link NdCompoundException}): the innermost cause, messages and stack traces that take in
 * the wrapped and gathered exceptions.
 */
public class NdWrappedExceptionSupport
{
    /**
     * Returns the throwable wrapped by the given one: its source throwable, else its cause.
     */
    private static Throwable getSource(Throwable throwable)
    {
        Throwable source = null;
        if (throwable instanceof NdWrappedThrowable)
        {
            source = ((NdWrappedThrowable) throwable).getSourceThrowable();
        }
        // An NdWrappedThrowable whose source is null still falls through to getCause, so a wrapper
        // made without a source but with a cause is still followed.
        if (source == null)
        {
            source = throwable.getCause();
        }
        // A throwable that reports itself as its source counts as wrapping nothing, which ends a
        // one-step cycle at once; longer cycles are ended by the 100-step limit in the callers.
        return source == throwable ? null : source;
    }

    /**
     * Follows the wrapped throwables down to the first one that wraps nothing, and returns it
     * (the given throwable itself if it wraps nothing).
     */
    public static Throwable getOriginalSourceThrowable(Throwable throwable)
    {
        Throwable current = throwable;
        // Null input returns null. If the limit is reached, the throwable at step 100 is returned
        // rather than a deeper one.
        for (int depth = 0; current != null && depth < 100; depth++)
        {
            Throwable source = getSource(current);
            if (source == null)
            {
                return current;
            }
            current = source;
        }
        return current;
    }

    /**
     * Returns the first throwable, the given one or one it wraps, that is an instance of the
     * given class; null if there is none.
     */
    public static Throwable getMatchingSourceThrowable(Throwable throwable, Class type)
    {
        Throwable current = throwable;
        // The given throwable is checked before its sources, so one that is itself of the type is
        // returned unchanged; isInstance lets subclasses match.
        for (int depth = 0; current != null && depth < 100; depth++)
        {
            if (type.isInstance(current))
            {
                return current;
            }
            current = getSource(current);
        }
        return null;
    }

    /**
     * Returns the message of the throwable; without one, the message of the first wrapped
     * throwable that has one; null if none has.
     */
    public static String getMessage(Throwable throwable)
    {
        Throwable current = throwable;
        for (int depth = 0; current != null && depth < 100; depth++)
        {
            String message = current.getMessage();
            // An empty message is treated like a missing one: for a wrapper with message "" around
            // an exception with message "disk full", "disk full" is returned.
            if (message != null && message.length() > 0)
            {
                return message;
            }
            current = getSource(current);
        }
        return null;
    }

    /**
     * Returns the class name and message of the throwable and of each throwable it wraps, one
     * per line.
     */
    public static String toString(Throwable throwable)
    {
        StringBuilder result = new StringBuilder();
        Throwable current = throwable;
        for (int depth = 0; current != null && depth < 100; depth++)
        {
            // A newline goes before each entry after the first, so the text has no trailing
            // newline. Example: an NdWrappedRuntimeException made from an IOException with message
            // io gives "com.quarilix.util.NdWrappedRuntimeException: java.io.IOException: io" and
            // then "java.io.IOException: io" on the next line, since that constructor uses the
            // source's toString as its message.
            if (depth > 0)
            {
                result.append('\n');
            }
            result.append(current.getClass().getName());
            String message = current.getMessage();
            // A null message leaves only the class name; an empty one still adds the colon and
            // space.
            if (message != null)
            {
                result.append(": ").append(message);
            }
            current = getSource(current);
        }
        return result.toString();
    }

    /**
     * Returns the message of the exception followed, one per line, by the full messages of the
     * exceptions it gathers.
     */
    public static String getFullMessage(Throwable throwable)
    {
        StringBuilder result = new StringBuilder();
        String message = throwable.getMessage();
        if (message != null)
        {
            result.append(message);
        }
        // The contained messages come from getContainedExceptionsMessage, which calls back into
        // this method, so exceptions gathered inside gathered exceptions are all included, depth
        // first.
        String contained = getContainedExceptionsMessage(throwable);
        if (contained.length() > 0)
        {
            if (result.length() > 0)
            {
                result.append('\n');
            }
            result.append(contained);
        }
        return result.toString();
    }

    /**
     * Returns the full messages of the exceptions that the given one gathers, one per line;
     * an empty string if it gathers none.
     */
    public static String getContainedExceptionsMessage(Throwable throwable)
    {
        StringBuilder result = new StringBuilder();
        if (throwable instanceof NdCompoundException)
        {
            Exception[] exceptions = ((NdCompoundException) throwable).getExceptions();
            for (int i = 0; exceptions != null && i < exceptions.length; i++)
            {
                // Null slots are skipped, and so is a compound that lists itself, which would
                // otherwise recurse into the same exception forever.
                if (exceptions[i] == null || exceptions[i] == throwable)
                {
                    continue;
                }
                if (result.length() > 0)
                {
                    result.append('\n');
                }
                result.append(getFullMessage(exceptions[i]));
            }
        }
        return result.toString();
    }

    /**
     * Returns the stack trace of the throwable, with the wrapped and gathered ones.
     */
    public static String getStackTrace(Throwable throwable)
    {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        printStackTrace(throwable, writer);
        // Flushes so that everything printed is in the text before it is read.
        writer.flush();
        return text.toString();
    }

    public static void printStackTrace(Throwable throwable)
    {
        printStackTrace(throwable, System.err);
    }

    /**
     * Prints the stack trace of the throwable (which shows the throwables it wraps), then the
     * stack traces of the exceptions it gathers.
     */
    public static void printStackTrace(Throwable throwable, PrintStream stream)
    {
        // A PrintWriter over a stream buffers its output, so the flush below is what gets the text
        // to the stream. The writer is not closed, which leaves the stream (System.err for the
        // one-argument form) open.
        PrintWriter writer = new PrintWriter(stream);
        printStackTrace(throwable, writer);
        writer.flush();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer)
    {
        // The standard printStackTrace already prints the Caused by chain of standard causes; only
        // the gathered exceptions are added after it.
        throwable.printStackTrace(writer);
        if (throwable instanceof NdCompoundException)
        {
            Exception[] exceptions = ((NdCompoundException) throwable).getExceptions();
            for (int i = 0; exceptions != null && i < exceptions.length; i++)
            {
                if (exceptions[i] != null && exceptions[i] != throwable)
                {
                    // The numbers start at 1 and the total counts null slots too: for an array of
                    // three with a null second slot, the headings are 1 of 3 and 3 of 3.
                    writer.println("Contained exception " + (i + 1) + " of " + exceptions.length + ":");
                    // Recurses, so the gathered exceptions of a gathered exception are printed
                    // below it.
                    printStackTrace(exceptions[i], writer);
                }
            }
        }
    }
}
