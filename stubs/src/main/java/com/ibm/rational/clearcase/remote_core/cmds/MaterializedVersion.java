// Stand-in for a fetched version of the ClearCase remote client core (a proprietary client that
// cannot be had).
package com.ibm.rational.clearcase.remote_core.cmds;

import java.io.File;

/**
 * A version written to a local temporary file.
 */
public class MaterializedVersion
{
   private final File file;

   MaterializedVersion(File file)
   {
      this.file = file;
   }

   public File getFile()
   {
      return file;
   }
}
