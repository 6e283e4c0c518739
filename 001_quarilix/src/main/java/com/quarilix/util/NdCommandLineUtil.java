/*
 * Serves as the base for a command-line program. A subclass implements execute and showUsage, and
 * a caller runs doExecute to get the exit code. Options are looked up by a linear scan of the raw
 * words. An option's value is simply the word after it, unless that word itself looks like an
 * option.
 */
package com.quarilix.util;

/**
 * The base of a command-line program: it holds the arguments (options such as
 * <code>-name value</code>, and flags such as <code>-help</code>), runs the program's
 * {@link #execute} and turns a failure into a message and exit code 1.
 */
public abstract class NdCommandLineUtil
{
    private final String[] args;
    private final boolean ignoreCase;

    /**
     * @param args the command line
     * @param ignoreCase whether option names are matched without regard to case
     */
    protected NdCommandLineUtil(String[] args, boolean ignoreCase)
    {
        // A null command line is treated as empty, so the lookups never need a null check.
        this.args = args == null ? new String[0] : args;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Runs the program and returns its exit code.
     */
    protected abstract int execute() throws Exception;

    /**
     * Prints how to call the program.
     */
    protected abstract void showUsage();

    /**
     * Runs {@link #execute}. An exception is reported on the error stream (with its stack trace
     * in debug mode) and gives exit code 1.
     */
    public int doExecute()
    {
        try
        {
            return execute();
        }
        catch (Exception e)
        {
            // Debug mode prints the full stack trace. Otherwise one line is printed: the
            // exception's message, or its toString when the message is null.
            if (NdSystemProperties.isDebugModeEnabled())
            {
                NdWrappedExceptionSupport.printStackTrace(e);
            }
            else
            {
                System.err.println(NdWrappedExceptionSupport.getMessage(e) != null
                    ? NdWrappedExceptionSupport.getMessage(e) : e.toString());
            }
            return 1;
        }
    }

    private int indexOf(String name)
    {
        for (int i = 0; i < args.length; i++)
        {
            // Only the first occurrence of a name is found, so a repeated option yields its first
            // value.
            if (ignoreCase ? args[i].equalsIgnoreCase(name) : args[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    public boolean hasArg(String name)
    {
        return indexOf(name) >= 0;
    }

    /**
     * Returns the word that follows the option, or null if the option is missing or is
     * followed by another option or nothing.
     */
    public String getArg(String name)
    {
        int index = indexOf(name);
        if (index < 0 || index + 1 >= args.length)
        {
            return null;
        }
        String value = args[index + 1];
        // A following word such as "-x" counts as the next option, so "-name -x" gives null. A
        // lone "-" is still returned as a value.
        return value.length() > 1 && value.charAt(0) == '-' ? null : value;
    }
}
