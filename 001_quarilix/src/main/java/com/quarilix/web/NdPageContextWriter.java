/*
 * Writes lines into the page's output writer, ending each with the platform line separator rather
 * than a fixed newline.
 */
package com.quarilix.web;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes into the page being made.
 */
public class NdPageContextWriter
{
    private final Writer writer;

    NdPageContextWriter(Writer writer)
    {
        this.writer = writer;
    }

    public void println(String text) throws IOException
    {
        writer.write(text);
        writer.write(System.lineSeparator());
    }
}
