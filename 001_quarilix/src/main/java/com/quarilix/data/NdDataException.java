/*
 * Base data-layer exception, unchecked because the wrappers throw it without declaring it; each
 * HibernateException that no subclass matches becomes one.
 */
package com.quarilix.data;

import com.quarilix.util.NdWrappedRuntimeException;

@SuppressWarnings("serial")
public class NdDataException extends NdWrappedRuntimeException 
{
    public NdDataException(Throwable throwable)
    {
        super(throwable);
    }
    
    public NdDataException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
