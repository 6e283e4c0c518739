/*
 * Unchecked exception carrying a Vector of collected exceptions, returned unchanged by
 * getExceptions.
 */
package com.quarilix.template.taglib;

import java.util.Vector;

public class NdMultipleException extends RuntimeException 
{
   private Vector exceptions;

   public NdMultipleException (Vector e)
   {
      this.exceptions = e;
   }
   
   public Vector getExceptions()
   {
      return this.exceptions;
   }
}
