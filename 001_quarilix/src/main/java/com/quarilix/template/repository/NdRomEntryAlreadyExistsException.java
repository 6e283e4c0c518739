package com.quarilix.template.repository;

/**
 * Thrown when an attempt is made to create a managed entry over another managed entry.
 */

public class NdRomEntryAlreadyExistsException extends NdRomException
{
    /**
     * The only constructor; callers must supply the underlying cause.
     */
    public NdRomEntryAlreadyExistsException(Throwable theCause)
      {
          super(theCause);
      }

}
