// Stand-in for a location of the ClearCase WVCM provider (a proprietary client that cannot be
// had): a '/'-separated path name.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.wvcm.stp.StpLocation;

import java.io.File;

import javax.wvcm.Location;

/**
 * A path name such as "/views/alice/rules/a.xml". A version is named by the element's path,
 * "@@" and the version name, e.g. "a.xml@@/main/2"; its version history by the path and "@@".
 */
class CcLocationImpl implements StpLocation
{
   private final String path;
   private final Namespace namespace;

   CcLocationImpl(String path, Namespace namespace)
   {
      String normal = path.replace('\\', '/');
      while (normal.length() > 1 && normal.endsWith("/"))
         normal = normal.substring(0, normal.length() - 1);
      this.path = normal;
      this.namespace = namespace;
   }

   public Location child(String bindingName)
   {
      return new CcLocationImpl(path.endsWith("/") ? path + bindingName : path + "/" + bindingName, namespace);
   }

   public Location parent()
   {
      int slash = path.lastIndexOf('/');
      if (slash < 0 || path.equals("/"))
         return null;
      return new CcLocationImpl(slash == 0 ? "/" : path.substring(0, slash), namespace);
   }

   public String lastSegment()
   {
      return path.substring(path.lastIndexOf('/') + 1);
   }

   public String string()
   {
      return path;
   }

   public Namespace getNamespace()
   {
      return namespace;
   }

   /**
    * The file of the element the location names; for a version or version history, the file of
    * its element.
    */
   public File getFile()
   {
      int versionMark = path.indexOf("@@");
      return new File(versionMark < 0 ? path : path.substring(0, versionMark));
   }

   /**
    * The version name after "@@", "" for a version history, or null for any other location.
    */
   String versionName()
   {
      int versionMark = path.indexOf("@@");
      return versionMark < 0 ? null : path.substring(versionMark + 2);
   }

   public boolean equals(Object other)
   {
      return other instanceof CcLocationImpl && path.equals(((CcLocationImpl) other).path);
   }

   public int hashCode()
   {
      return path.hashCode();
   }

   public String toString()
   {
      return path;
   }
}
