// Stand-in for the ClearCase copy-area file of the remote client core (a proprietary client that
// cannot be had): a file of a copy area of the stand-in server store.
package com.ibm.rational.clearcase.remote_core.copyarea;

import java.io.File;
import java.io.IOException;

/**
 * A file in a copy area. Two are equal when they name the same file.
 */
public class CopyAreaFile
{
   private final File file;
   private final CopyArea copyArea;

   public CopyAreaFile(File file) throws IOException
   {
      this.file = file.getCanonicalFile();
      this.copyArea = CopyArea.find(this.file);
      if (copyArea == null)
         throw new IOException("Not in a copy area: " + file);
   }

   public CopyArea getCopyArea()
   {
      return copyArea;
   }

   public File getFile()
   {
      return file;
   }

   /**
    * The object id of the file's element; nil when the file is no element.
    */
   public Oid getOid()
   {
      return new Oid(copyArea.element(file) == null ? null : copyArea.pathOf(file));
   }

   public boolean isCheckedout() throws IOException
   {
      return copyArea.isCheckedOutHere(copyArea.element(file));
   }

   public boolean equals(Object other)
   {
      return other instanceof CopyAreaFile && file.equals(((CopyAreaFile) other).file);
   }

   public int hashCode()
   {
      return file.hashCode();
   }

   public String toString()
   {
      return file.getPath();
   }
}
