/*
 * Writes log lines to a file opened in append mode through a UTF-8 PrintWriter, flushing after
 * each line. NdLog.writeln calls write under the log's lock, and close closes the file.
 */
package com.quarilix.system;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * A log kept in a file; lines are added at the end of the file, in UTF-8.
 */
public class NdFileLog extends NdLog
{
    private final PrintWriter writer;

    /**
     * Opens the log file, which is made if it does not exist.
     *
     * @throws NdLogException if the file cannot be opened
     */
    public NdFileLog(String fileName)
    {
        try
        {
            // Append mode keeps the earlier content of the file; the writer stays open until
            // close.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName, true), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new NdLogException("Cannot open log file " + fileName, e);
        }
    }

    protected void write(String line)
    {
        writer.println(line);
        // Flushing each line makes it reach the file at once, so lines already written are in the
        // file even if close is never called.
        writer.flush();
    }

    public void close()
    {
        writer.close();
    }
}
