package com.quarilix.template.repository;

/**
 * Thrown when an attempt is made to establish a second connection for a
 * thread that already has a connection.
 *
 * @see NdRomConnectionException
 */

public class NdRomDuplicateConnectionException extends NdRomConnectionException
{

/** Constructor from another exception.
 *
 * @param theCause another exception
 */
   public NdRomDuplicateConnectionException (Throwable theCause)
     {
      // All three constructors only pass through to the connection exception, so code catching
      // that type also catches this one.
      super(theCause);
     }
/** Constructor from a message and an exception.
 *
 * @param theMessage a message
 * @param theCause another exception
 */
   public NdRomDuplicateConnectionException (String theMessage, Throwable theCause)
     {
      super(theMessage, theCause);
     }

/** Constructor from a message.
 * @param theMessage a message
 */
   public NdRomDuplicateConnectionException (String theMessage)
     {
      super(theMessage);
     }
   }
