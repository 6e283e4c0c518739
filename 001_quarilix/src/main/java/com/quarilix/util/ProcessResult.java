/*
 * Holds the exit code and the output and error lines of a finished program; the two get...Output
 * methods return the same arrays as getOutputLines and getErrorLines.
 */
package com.quarilix.util;

/**
 * What a program run by {@link ProcessRunner#run} left: its exit code and its output and
 * error lines.
 */
public class ProcessResult
{
    private final int exitCode;
    private final String[] outputLines;
    private final String[] errorLines;

    /**
     * The arrays are stored as given and returned as they are, so a caller that changes them
     * changes what later callers see.
     */
    ProcessResult(int exitCode, String[] outputLines, String[] errorLines)
    {
        this.exitCode = exitCode;
        this.outputLines = outputLines;
        this.errorLines = errorLines;
    }

    public int getExitCode()
    {
        return exitCode;
    }

    public String[] getOutputLines()
    {
        return outputLines;
    }

    public String[] getErrorLines()
    {
        return errorLines;
    }

    public String[] getStandardOutput()
    {
        return outputLines;
    }

    public String[] getErrorOutput()
    {
        return errorLines;
    }
}
