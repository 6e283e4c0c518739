// Stand-in for the object id of the ClearCase remote client core (a proprietary client that cannot
// be had).
package com.ibm.rational.clearcase.remote_core.copyarea;

/**
 * The id of an element of the stand-in server store: its path, or none for a file that is no
 * element.
 */
public class Oid
{
   private final String path;

   Oid(String path)
   {
      this.path = path;
   }

   public boolean isNil()
   {
      return path == null;
   }
}
