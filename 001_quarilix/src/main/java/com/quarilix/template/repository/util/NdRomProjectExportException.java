package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * <p>Exception thrown by the Repository project export methods.</p>
 * <p>
 * Extends common <code>NdRomException</code> and implements
 * <code>Serializable</code> interface. It can keep array of
 * <code>NdPromProjectErrorEvent</code> event objects, that have caused
 * this exception.<p>
 */
public class NdRomProjectExportException extends NdRomException
    implements Serializable
{
    /**
     * Contains array of <code>NdPromProjectErrorEvent</code> objects that
     * have caused this exception.
     */
    private NdPromProjectErrorEvent[] events;

    /**
     * Creates a new <code>NdRomProjectExportException</code> instance.
     *
     * @param pbs an array of <code>NdPromProjectErrorEvent</code> value
     * @param s a <code>String</code> value
     */
    public NdRomProjectExportException(
        NdPromProjectErrorEvent[] pbs, String s)
    {
        // The events array is stored as given and may be null or empty. Every reader checks for
        // both.
        super(s);
        events = pbs;
    }

    /**
     * Creates a new <code>NdRomProjectExportException</code> instance.
     *
     * @param pbs an array of <code>NdPromProjectErrorEvent</code> value
     */
    public NdRomProjectExportException(
        NdPromProjectErrorEvent[] pbs)
    {
        super();
        events = pbs;
    }

    /**
     * Returns an array of <code>NdPromProjectErrorEvent</code> objects
     * that have caused this exception.
     *
     * @return  an array of <code>NdPromProjectErrorEvent</code> objects
     *          that have caused this exception
     */
    public NdPromProjectErrorEvent[] getExportErrorEvents()
    {
        return events;
    }

    /**
     * Return a complete (not truncated) message for this exception.
     * If this exception keeps a typical multiobject exception, all
     * embedded events messages are merged to return a full list of
     * problems that have caused this exception.
     */
    public String getFullMessage()
    {
        // Gives the own message followed by one line per event's error message. For example, two
        // events give three lines.
        String fullMessage;
        if (events != null && events.length > 0)
        {
            StringBuffer st = new StringBuffer(getMessage() != null ? getMessage() : "");
            for (int i = 0; i < events.length; i++)
            {
                st.append("\n");
                st.append(events[i].getError().getMessage());
            }
            fullMessage = st.toString();
        }
        else
        {
            fullMessage = getMessage();
        }
        return fullMessage;
    }

    /**
     * Prints this exception followed by the stack trace of the first
     * embedded event's error. If debug mode is enabled, the stack traces
     * of the remaining embedded events are printed too. Without embedded
     * events, the own stack trace is printed.
     */
    public void printStackTrace()
    {
        // With events present, this exception's own stack trace is not printed. Only its toString
        // line is, then the first event's error trace. The other events' traces appear only in
        // debug mode.
        System.err.println(toString());
        if (events != null && events.length > 0)
        {
            events[0].getError().printStackTrace();

            if (NdSystemProperties.isDebugModeEnabled())
            {
                for (int i = 1; i < events.length; i++)
                {
                    NdWrappedExceptionSupport.printStackTrace(events[i].getError());
                }
            }
        }
        else
        {
            super.printStackTrace();
        }
    }

    /**
     * Prints this exception followed by the stack trace of the first
     * embedded event's error to the specified stream. If debug mode is
     * enabled, the stack traces of the remaining embedded events are
     * printed too. Without embedded events, the own stack trace is printed.
     */
    public void printStackTrace(PrintStream s)
    {
        // Same as printStackTrace(), written to the given stream.
        s.println(toString());
        if (events != null && events.length > 0)
        {
            events[0].getError().printStackTrace(s);

            if (NdSystemProperties.isDebugModeEnabled())
            {
                for (int i = 1; i < events.length; i++)
                {
                    NdWrappedExceptionSupport.printStackTrace(events[i].getError(), s);
                }
            }
        }
        else
        {
            super.printStackTrace(s);
        }
    }

    /**
     * Prints this exception followed by the stack trace of the first
     * embedded event's error to the specified writer. If debug mode is
     * enabled, the stack traces of the remaining embedded events are
     * printed too. Without embedded events, the own stack trace is printed.
     */
    public void printStackTrace(PrintWriter s)
    {
        // Same as printStackTrace(), written to the given writer.
        s.println(toString());
        if (events != null && events.length > 0)
        {
            events[0].getError().printStackTrace(s);

            if (NdSystemProperties.isDebugModeEnabled())
            {
                for (int i = 1; i < events.length; i++)
                {
                    NdWrappedExceptionSupport.printStackTrace(events[i].getError(), s);
                }
            }
        }
        else
        {
            super.printStackTrace(s);
        }
    }
}
