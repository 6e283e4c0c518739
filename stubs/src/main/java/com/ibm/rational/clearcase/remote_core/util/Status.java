// Stand-in for the command status of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.util;

/**
 * The outcome of a command: ok, or the message and cause of its failure.
 */
public class Status
{
   private final String message;
   private final Throwable cause;

   public Status(String message, Throwable cause)
   {
      this.message = message;
      this.cause = cause;
   }

   public Throwable getCause()
   {
      return cause;
   }

   public String toString()
   {
      return message;
   }
}
