package com.quarilix.template.repository;

import com.quarilix.util.NdWrappedException;

import java.io.Serializable;

/**
 * Base class for all ROM exceptions.
 *
 */

 public class NdRomException extends NdWrappedException implements Serializable
{

    /**
     * These mirror the wrapped exception's constructors, so a ROM error can carry a message, a
     * cause, both or neither.
     */
    public NdRomException (String theMessage, Throwable theCause)
       {
        super(theMessage, theCause);
       }
    public NdRomException (Throwable theCause)
       {
        super(theCause);
       }
    public NdRomException (String theMessage)
       {
        super(theMessage);
       }
    public NdRomException ()
       {
        super();
        }

/** Get the source exception, if any.
 *
 * @return  a sub-exception.
 */
    public Throwable getException ()
       {
        return getSourceThrowable();
       }
  }
