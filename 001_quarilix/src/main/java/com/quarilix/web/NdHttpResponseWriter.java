/*
 * Writes the response body by handing text and values straight to the wrapped print writer;
 * println ends with a line separator, write adds none.
 */
package com.quarilix.web;

import java.io.PrintWriter;

/**
 * Writes the body of a response.
 */
public class NdHttpResponseWriter
{
    private final PrintWriter writer;

    NdHttpResponseWriter(PrintWriter writer)
    {
        this.writer = writer;
    }

    public void println(Object value)
    {
        writer.println(value);
    }

    public void write(String text)
    {
        writer.write(text);
    }
}
