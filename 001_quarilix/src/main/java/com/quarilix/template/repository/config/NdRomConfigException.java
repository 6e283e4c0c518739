/*
 * Configuration-specific subtype of NdRomException; its constructors pass a cause, a message, or
 * both straight to the superclass.
 */
package com.quarilix.template.repository.config;

import com.quarilix.template.repository.NdRomException;

/**
 * Exception defined for Repository Object Model configuration objects.
 *
 */
public class NdRomConfigException extends NdRomException
{
   public NdRomConfigException(Throwable cause)
   {
      super (cause);
   }

   public NdRomConfigException(String message)
   {
      super (message);
   }

   public NdRomConfigException(String message, Throwable cause)
   {
      super (message, cause);
   }
}
