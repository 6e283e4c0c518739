// Stand-in for the ClearCase copy area (a proprietary client that cannot be had): a local folder
// whose files are loaded from the stand-in server store, with the operations that the WVCM
// resources and the remote commands of the stand-in share.
package com.ibm.rational.clearcase.remote_core.copyarea;

import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A copy area: the folder of a workspace, the server store it is loaded from, and the version of
 * each element loaded in it. Elements are named by their path below the folder.
 */
public class CopyArea
{
   private static final Map<File, CopyArea> areas = new HashMap<File, CopyArea>();

   private final File root;
   private final ServerStore store;
   private final Map<String, Integer> loaded = new HashMap<String, Integer>();

   private CopyArea(File root, ServerStore store)
   {
      this.root = root;
      this.store = store;
   }

   /**
    * Makes the folder a copy area of the store, or returns the one it already is.
    */
   public static synchronized CopyArea register(File folder, ServerStore store)
   {
      File root = canonical(folder);
      CopyArea area = areas.get(root);
      if (area == null)
      {
         area = new CopyArea(root, store);
         areas.put(root, area);
      }
      return area;
   }

   /**
    * The copy area holding the file: the one with the longest root above it, or null.
    */
   public static synchronized CopyArea find(File file)
   {
      File path = canonical(file);
      CopyArea found = null;
      for (CopyArea area : areas.values())
      {
         String rootPath = area.root.getPath();
         if ((path.getPath().equals(rootPath) || path.getPath().startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator))
               && (found == null || rootPath.length() > found.root.getPath().length()))
            found = area;
      }
      return found;
   }

   public File getRoot()
   {
      return root;
   }

   public ServerStore getStore()
   {
      return store;
   }

   /**
    * The element path of a file in this area, e.g. "rules/a.xml"; "" for the root.
    */
   public String pathOf(File file)
   {
      String path = canonical(file).getPath();
      if (path.length() <= root.getPath().length())
         return "";
      return path.substring(root.getPath().length() + 1).replace(File.separatorChar, '/');
   }

   public File fileOf(String path)
   {
      return path.length() == 0 ? root : new File(root, path.replace('/', File.separatorChar));
   }

   public ServerStore.Element element(File file)
   {
      return store.lookup(pathOf(file));
   }

   /**
    * The version of the element loaded in this area.
    */
   public synchronized ServerStore.Ver loadedVersion(ServerStore.Element element)
   {
      Integer number = loaded.get(element.path);
      return number != null ? element.getVersion(number.intValue()) : element.getLatest();
   }

   public boolean isCheckedOutHere(ServerStore.Element element)
   {
      return element != null && element.getCheckoutArea() == this;
   }

   /**
    * Puts the file or folder under version control with its present content as the first version.
    * A version-controlled parent folder is checked out, since the new name changes it.
    */
   public ServerStore.Element versionControl(File file, String user, String comment) throws IOException
   {
      if (!file.exists())
         throw new IOException("No such file: " + file);
      String path = pathOf(file);
      if (store.lookup(path) != null)
         throw new IOException("Already an element: " + file);
      checkoutParent(file, user);
      ServerStore.Element element = file.isDirectory()
         ? store.create(path, true, null, childNames(path), user, comment)
         : store.create(path, false, Files.readAllBytes(file.toPath()), null, user, comment);
      setLoaded(element, element.getLatest());
      return element;
   }

   /**
    * Reserves the element of the file for the user in this area.
    */
   public void checkout(File file, String user) throws IOException
   {
      ServerStore.Element element = requireElement(file);
      if (!element.checkout(user, this))
         throw new IOException("Checked out by " + element.getCheckoutUser() + ": " + file);
   }

   /**
    * Makes a new version of the element from the file (or the folder's element names) and ends
    * the checkout.
    */
   public ServerStore.Ver checkin(File file, String user, String comment) throws IOException
   {
      ServerStore.Element element = requireElement(file);
      if (!isCheckedOutHere(element))
         throw new IOException("Not checked out: " + file);
      ServerStore.Ver version = element.folder
         ? element.addVersion(null, childNames(element.path), user, comment)
         : element.addVersion(Files.readAllBytes(file.toPath()), null, user, comment);
      element.releaseCheckout();
      setLoaded(element, version);
      return version;
   }

   /**
    * Ends the checkout and puts the loaded version's content back into the file.
    */
   public void uncheckout(File file) throws IOException
   {
      ServerStore.Element element = requireElement(file);
      if (!isCheckedOutHere(element))
         throw new IOException("Not checked out: " + file);
      element.releaseCheckout();
      load(element, loadedVersion(element));
   }

   /**
    * Removes the name from its folder: the file goes from the area and the element from the
    * folder. A version-controlled parent folder is checked out.
    */
   public void unbind(File file, String user) throws IOException
   {
      checkoutParent(file, user);
      store.remove(pathOf(file));
      delete(file);
   }

   /**
    * Loads the version into the area unless its element is checked out here; a folder's version
    * brings the latest version of each element below it.
    */
   public void update(ServerStore.Ver version) throws IOException
   {
      if (!isCheckedOutHere(version.element))
         load(version.element, version);
      if (version.element.folder)
         for (ServerStore.Element element : store.getElements())
            if (element.path.startsWith(version.element.path.length() == 0 ? "" : version.element.path + "/")
                  && element != version.element && !isCheckedOutHere(element))
               load(element, element.getLatest());
   }

   private void load(ServerStore.Element element, ServerStore.Ver version) throws IOException
   {
      File file = fileOf(element.path);
      if (element.folder)
         file.mkdirs();
      else
      {
         file.getParentFile().mkdirs();
         Files.write(file.toPath(), version.content);
      }
      setLoaded(element, version);
   }

   private synchronized void setLoaded(ServerStore.Element element, ServerStore.Ver version)
   {
      loaded.put(element.path, Integer.valueOf(version.number));
   }

   private void checkoutParent(File file, String user) throws IOException
   {
      String path = pathOf(file);
      if (path.length() == 0)
         return;
      int slash = path.lastIndexOf('/');
      ServerStore.Element parent = store.lookup(slash < 0 ? "" : path.substring(0, slash));
      if (parent != null && !parent.checkout(user, this))
         throw new IOException("Checked out by " + parent.getCheckoutUser() + ": " + fileOf(parent.path));
   }

   private ServerStore.Element requireElement(File file) throws IOException
   {
      ServerStore.Element element = element(file);
      if (element == null)
         throw new IOException("Not an element: " + file);
      return element;
   }

   /**
    * The names of the elements bound directly in the folder element.
    */
   private SortedSet<String> childNames(String folderPath)
   {
      SortedSet<String> names = new TreeSet<String>();
      String prefix = folderPath.length() == 0 ? "" : folderPath + "/";
      for (ServerStore.Element element : store.getElements())
         if (element.path.startsWith(prefix) && element.path.length() > prefix.length()
               && element.path.indexOf('/', prefix.length()) < 0)
            names.add(element.path.substring(prefix.length()));
      return names;
   }

   private static void delete(File file)
   {
      File[] children = file.listFiles();
      if (children != null)
         for (int i = 0; i < children.length; i++)
            delete(children[i]);
      file.delete();
   }

   private static File canonical(File file)
   {
      try
      {
         return file.getCanonicalFile();
      }
      catch (IOException e)
      {
         return file.getAbsoluteFile();
      }
   }
}
