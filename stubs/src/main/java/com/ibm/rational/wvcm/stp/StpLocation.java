// Stand-in for the ClearCase WVCM location interface (a proprietary client that cannot be had).
package com.ibm.rational.wvcm.stp;

import java.io.File;

import javax.wvcm.Location;

/**
 * A location in a namespace of the provider: a path name, or a client workspace path.
 */
public interface StpLocation extends Location
{
   public enum Namespace
   {
      PNAME,
      WORKSPACE
   }

   public Namespace getNamespace();

   /**
    * The local file the location names.
    */
   public File getFile();
}
