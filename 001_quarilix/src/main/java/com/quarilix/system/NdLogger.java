/*
 * A delegating log that is set up with setters and then opened. open loads the named log class by
 * reflection, builds it with its one-string constructor and keeps it as the target of write.
 * Before open or after close there is no target, so lines are dropped without error. This logger's
 * own silent flag filters first, and the target keeps its own flag, left false.
 */
package com.quarilix.system;

import java.lang.reflect.InvocationTargetException;

/**
 * A log that writes through a log class chosen by name when it is opened, such as
 * <code>NdFileLog</code> (a file, the log file) or <code>NdFrameLog</code> (a window, titled
 * by the log class argument). A name without a package is taken in this package. The log
 * class extends {@link NdLog} and has a constructor taking the one string argument.
 */
public class NdLogger extends NdLog
{
    private String logClass;
    private String logClassArg;
    private String logFile;
    private boolean initiallySilent;
    private NdLog log;

    public NdLogger()
    {
    }

    public void setLogClass(String logClass)
    {
        this.logClass = logClass;
    }

    public void setLogClassArg(String logClassArg)
    {
        this.logClassArg = logClassArg;
    }

    public void setLogFile(String logFile)
    {
        this.logFile = logFile;
    }

    public void setInitiallySilent(boolean initiallySilent)
    {
        this.initiallySilent = initiallySilent;
    }

    /**
     * Makes the log class's log, with the log file as argument if one is set, else the log
     * class argument.
     *
     * @throws NdLogException if no log class is set or it cannot be made
     */
    public void open()
    {
        if (logClass == null || logClass.length() == 0)
        {
            throw new NdLogException("No log class given");
        }
        // A name without a dot gets this package's name put in front, e.g. NdFileLog becomes
        // com.quarilix.system.NdFileLog; a name with a dot is used as given.
        String className = logClass.indexOf('.') < 0 ? NdLogger.class.getPackage().getName() + "." + logClass : logClass;
        try
        {
            Object created = Class.forName(className).getConstructor(String.class)
                .newInstance(logFile != null ? logFile : logClassArg);
            // The check comes after construction, so a class that is not a log has already been
            // made by then.
            if (!(created instanceof NdLog))
            {
                throw new NdLogException("Not a log class: " + className);
            }
            log = (NdLog) created;
        }
        catch (InvocationTargetException e)
        {
            // Gives the constructor's own exception as the cause, e.g. the NdLogException of an
            // NdFileLog that cannot open its file.
            throw new NdLogException("Cannot open log " + className, e.getTargetException());
        }
        catch (ReflectiveOperationException e)
        {
            throw new NdLogException("Cannot open log " + className, e);
        }
        // Sets the flag on this logger, which writeln checks before passing lines to the target.
        setSilent(initiallySilent);
    }

    protected void write(String line)
    {
        if (log != null)
        {
            log.writeln(line);
        }
    }

    /**
     * Synchronized like writeln, so the target cannot be closed while a line is being written to
     * it.
     */
    public synchronized void close()
    {
        if (log != null)
        {
            log.close();
            log = null;
        }
    }
}
