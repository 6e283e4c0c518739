/*
 * Gives XPath compile and evaluation failures one type, keeping the library exception as its
 * source through NdWrappedException.
 */
package com.quarilix.util.xpath;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when an XPath expression cannot be compiled or evaluated.
 */
public class NdXPathException extends NdWrappedException
{
    public NdXPathException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }
}
