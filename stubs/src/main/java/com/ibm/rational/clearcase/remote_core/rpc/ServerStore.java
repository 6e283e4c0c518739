// Stand-in for the ClearCase server that the project's WVCM/ClearCase back end talks to (a
// proprietary server that cannot be had): its elements and their versions, kept in memory for the
// life of the JVM, one store per server URL. Paths are relative to the root of a copy area.
package com.ibm.rational.clearcase.remote_core.rpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * The elements of one server. An element is a file or folder put under version control; each
 * check-in adds a version on its main branch, numbered from 1. A reserved checkout is held by one
 * user in one copy area at a time.
 */
public class ServerStore
{
   private static final Map<String, ServerStore> stores = new HashMap<String, ServerStore>();

   private final Map<String, Element> elements = new HashMap<String, Element>();

   /**
    * The store of the server URL; a null URL names the default server.
    */
   public static synchronized ServerStore forServer(String serverUrl)
   {
      String key = serverUrl == null ? "" : serverUrl;
      ServerStore store = stores.get(key);
      if (store == null)
      {
         store = new ServerStore();
         stores.put(key, store);
      }
      return store;
   }

   /**
    * The element at the path, or null when none is bound there.
    */
   public synchronized Element lookup(String path)
   {
      Element element = elements.get(path);
      return element != null && !element.removed ? element : null;
   }

   /**
    * Makes a new element whose first version holds the content, or the child names for a folder.
    */
   public synchronized Element create(String path, boolean folder, byte[] content, SortedSet<String> children,
                                      String user, String comment)
   {
      Element element = new Element(path, folder);
      element.addVersion(content, children, user, comment);
      elements.put(path, element);
      return element;
   }

   /**
    * Unbinds the element at the path and every element below it.
    */
   public synchronized void remove(String path)
   {
      for (Element element : elements.values())
         if (element.path.equals(path) || element.path.startsWith(path + "/"))
            element.removed = true;
   }

   /**
    * The elements bound at present, ordered by path.
    */
   public synchronized List<Element> getElements()
   {
      List<Element> result = new ArrayList<Element>();
      for (Element element : elements.values())
         if (!element.removed)
            result.add(element);
      Collections.sort(result, (a, b) -> a.path.compareTo(b.path));
      return result;
   }

   public static class Element
   {
      public final String path;
      public final boolean folder;
      private final List<Ver> versions = new ArrayList<Ver>();
      private boolean removed;
      private String checkoutUser;
      private Object checkoutArea;
      private Date checkoutDate;

      Element(String path, boolean folder)
      {
         this.path = path;
         this.folder = folder;
      }

      public synchronized Ver addVersion(byte[] content, SortedSet<String> children, String user, String comment)
      {
         Ver version = new Ver(this, versions.size() + 1, content, children, user, comment);
         versions.add(version);
         return version;
      }

      public synchronized List<Ver> getVersions()
      {
         return new ArrayList<Ver>(versions);
      }

      public synchronized Ver getLatest()
      {
         return versions.get(versions.size() - 1);
      }

      /**
       * The version of the given number, or null.
       */
      public synchronized Ver getVersion(int number)
      {
         return number >= 1 && number <= versions.size() ? versions.get(number - 1) : null;
      }

      public synchronized String getCheckoutUser()
      {
         return checkoutUser;
      }

      public synchronized Object getCheckoutArea()
      {
         return checkoutArea;
      }

      public synchronized Date getCheckoutDate()
      {
         return checkoutDate;
      }

      public synchronized boolean isCheckedOut()
      {
         return checkoutUser != null;
      }

      /**
       * Reserves the element for the user in the copy area; false when another user or copy area
       * holds it.
       */
      public synchronized boolean checkout(String user, Object area)
      {
         if (checkoutUser != null)
            return checkoutArea == area && checkoutUser.equals(user);
         checkoutUser = user;
         checkoutArea = area;
         checkoutDate = new Date();
         return true;
      }

      public synchronized void releaseCheckout()
      {
         checkoutUser = null;
         checkoutArea = null;
         checkoutDate = null;
      }
   }

   public static class Ver
   {
      public final Element element;
      public final int number;
      public final byte[] content;
      public final SortedSet<String> children;
      public final String user;
      public final String comment;
      public final Date date;

      Ver(Element element, int number, byte[] content, SortedSet<String> children, String user, String comment)
      {
         this.element = element;
         this.number = number;
         this.content = content;
         this.children = children;
         this.user = user;
         this.comment = comment;
         this.date = new Date();
      }

      /**
       * The version's name on the main branch, e.g. "/main/3".
       */
      public String getName()
      {
         return "/main/" + number;
      }
   }
}
