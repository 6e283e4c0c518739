// Stand-in for a version name of the ClearCase remote client core (a proprietary client that
// cannot be had): a version of an element of the stand-in server store.
package com.ibm.rational.clearcase.remote_core.cmds;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyAreaFile;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;

import java.io.File;
import java.io.IOException;

/**
 * A version of a copy-area file's element: the loaded one, or one named by its branch path such
 * as "/main/2", or by an extended path such as "/views/a/x.xml@@/main/2".
 */
public class Version
{
   private final CopyAreaFile file;
   private final String path;

   public Version(CopyAreaFile file)
   {
      this(file, null);
   }

   public Version(CopyAreaFile file, String path)
   {
      this.file = file;
      this.path = path;
   }

   public Version(String extendedPath, Session session) throws IOException
   {
      int versionMark = extendedPath.indexOf("@@");
      this.file = new CopyAreaFile(new File(versionMark < 0 ? extendedPath : extendedPath.substring(0, versionMark)));
      this.path = versionMark < 0 ? null : extendedPath.substring(versionMark + 2);
   }

   /**
    * The extended path of the version the branch path names; "LATEST" names the latest version.
    */
   public static String createExtendedPath(CopyAreaFile file, String path, Session session) throws IOException
   {
      String resolved = path;
      if (path.endsWith("/LATEST"))
         resolved = element(file).getLatest().getName();
      return file.getFile().getPath() + "@@" + resolved;
   }

   /**
    * The version of the store this names.
    */
   ServerStore.Ver resolve() throws IOException
   {
      ServerStore.Element element = element(file);
      if (path == null)
         return file.getCopyArea().loadedVersion(element);
      if (path.endsWith("/LATEST"))
         return element.getLatest();
      ServerStore.Ver version = null;
      if (path.startsWith("/main/"))
      {
         try
         {
            version = element.getVersion(Integer.parseInt(path.substring("/main/".length())));
         }
         catch (NumberFormatException e)
         {
            version = null;
         }
      }
      if (version == null)
         throw new IOException("No version " + path + " of " + file);
      return version;
   }

   private static ServerStore.Element element(CopyAreaFile file) throws IOException
   {
      ServerStore.Element element = file.getCopyArea().element(file.getFile());
      if (element == null)
         throw new IOException("Not an element: " + file);
      return element;
   }
}
