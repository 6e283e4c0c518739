/*
 * Maps owner keys, read from the "guid" attribute of workspace entries, to the workspace locations
 * that carry them, and resolves references to the best matching location. Entries are kept in two
 * pairs of tables, one for live entries and one for entries marked for deletion; each pair has an
 * owner-to-location table and a reverse location-to-owner index. setWorkspace must run first to
 * create the tables. indexDirectories fills them by walking directories recursively, and the add,
 * remove and unindex calls keep them current. dropWorkspace clears them, after which lookups throw
 * NdTemplateManagerDisposedException. Owners found at several live locations are collected during
 * indexing and reported together at the end.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class WorkspaceReferenceResolver implements NdReferenceResolver
   {
   /**
    * Attribute names read for each entry; indexDirectory uses the value at position 0 as the owner
    * string and, when .NET support is on, the value at position 1 for registerAssemblies.
    */
   private static String[] lookupAttributeNames;
   private static final String TRUE_STRING = "true";
   private Nd6xReferenceFactory referenceFactory;
   /**
    * Maps an owner key to a single NdLocation, or to a Vector of two or more when the owner
    * appears at several places.
    */
   private NdHashMap liveLocations;
   /**
    * Reverse index of liveLocations, from location to owner key; removeLocation reads it and
    * unindexDirectories prunes it.
    */
   private NdHashMap liveLocationIndex;
   /**
    * Same layout as the live pair, for entries marked for deletion.
    */
   private NdHashMap deletedLocations;
   private NdHashMap deletedLocationIndex;
   private NdWorkspace workspace;
   /**
    * Assembly load failures from the latest indexDirectories run; it is replaced with an empty
    * Vector when each run starts.
    */
   private Vector indexingErrors;

   /**
    * Decided once, when the class loads: the second attribute is requested only if .NET support is
    * enabled at that moment.
    */
   static
      {
      if (NdDotNETLib.isDotNETSupportEnabledForceInitialization())
         {
         WorkspaceReferenceResolver.lookupAttributeNames = new String[]
            {
            "guid", "dotNetAssembly"
            };
         }
      else
         {
         WorkspaceReferenceResolver.lookupAttributeNames = new String[]
            {
            "guid"
            };
         }
      }

   WorkspaceReferenceResolver(final Nd6xReferenceFactory referenceFactory)
      {
      this.referenceFactory = referenceFactory;
      }

   @Override
   public synchronized NdLocation resolveReference(final NdRepositoryItemReference reference)
      {
      return findLocation(reference, liveLocations);
      }

   @Override
   public synchronized NdLocation resolveLocallyDeletedReference(final NdRepositoryItemReference reference)
      {
      return findLocation(reference, deletedLocations);
      }

   /**
    * Resolves an owner to one location in the given table, then carries over the reference's
    * internal components if it has any. Returns null when the owner is unknown; a null table means
    * the workspace was dropped.
    */
   private NdLocation findLocation(final NdRepositoryItemReference reference, final NdHashMap locations)
      {
      if (locations == null)
         {
         throw new NdTemplateManagerDisposedException();
         }

      NdLocation result = null;
      TypedTemplateReference ref = (TypedTemplateReference) reference;
      NdLocation internalLocation = ref.getInternalLocation();

      Date mostRecentContent = null;
      NdLocation targetLocation = null;

      // With several locations for one owner, the one whose workspace item was modified last wins,
      // and ties keep the earlier one. Example: with A modified at 100 and B at 200, A is taken
      // first, then replaced by B because 100 < 200.
      Object potential = locations.get(ref.getOwner());
      if (potential instanceof Vector)
         {
         Vector vect = (Vector) potential;
         int n = vect.size();
         Date modified;
         for (int i = 0; i < n; i++)
            {
            try
               {
               NdLocation loc = (NdLocation) vect.elementAt(i);
               NdWorkspaceItem wsi = (NdWorkspaceItem) NdRepositorySupport.lookupWorkspaceEntry(workspace, loc);
               modified = wsi.getLastModified();
               if (targetLocation == null)
                  {
                  targetLocation = loc;
                  mostRecentContent = modified;
                  }
               else
                  {
                  if (mostRecentContent.getTime() < modified.getTime())
                     {
                     targetLocation = loc;
                     mostRecentContent = modified;
                     }
                  }
               }
            catch (NdRepositoryException e)
               {
               // skip entries that can't be found
               }
            }
         }
      else
         {
         // A single location, or null when the owner has no entry.
         targetLocation = (NdLocation) potential;
         }

      if (targetLocation != null)
         {
         if (internalLocation != null)
            {
            result = targetLocation.appendInternalComponents(internalLocation.getComponents());
            }
         else
            {
            result = targetLocation;
            }
         }
      return result;
      }

   @Override
   public synchronized void addReference(final NdRepositoryItemReference reference, final NdLocation location)
         throws NdRepositoryException
      {
      // Only absolute locations with no internal part can be registered; with no duplicates map, a
      // second, different location for the same owner throws NdDuplicateGUIDException.
      if (!location.isAbsolute() || location.getInternalLocation() != null)
         {
         throw new NdRepositoryException(NdStrings.format1("InvalidGlobalLocation", location));
         }
      addLocationEntry(((TypedTemplateReference) reference).getOwner(), location, liveLocations, liveLocationIndex, null);
      }

   /**
    * Records the owner at the location in a table pair. Without a duplicates map any conflict
    * throws; with one, conflicting locations are gathered into a Vector and the owner is flagged
    * in duplicates. Example: owner K added at A, then B, then C gives A, then the Vector [A, B],
    * then [A, B, C]; adding A again changes nothing.
    */
   private static void addLocationEntry(final DeterminatorKey owner, final NdLocation location,
         final NdHashMap locations, final NdHashMap locationIndex, final NdHashMap duplicates)
         throws NdRepositoryException
      {
      // The reverse index is written before the conflict check, so it holds the location even when
      // the call goes on to throw.
      locationIndex.put(location, owner);

      final Object current = locations.get(owner);
      if (current instanceof NdLocation)
         {
         if (!current.equals(location))
            {
            if (duplicates == null)
               {
               // The exception names both the new location and the one already stored.
               throw new NdDuplicateGUIDException(owner, location, (NdLocation) current);
               }
            else
               {
               duplicates.put(owner, Boolean.TRUE);
               final Vector content = new Vector(2);
               content.addElement(current);
               content.addElement(location);
               locations.put(owner, content);
               }
            }
         }
      else if (current instanceof Vector)
         {
         final Vector content = (Vector) current;
         final int n = content.size();
         boolean exists = false;

         for (int i = 0; i < n; i++)
            {
            if (location.equals(content.elementAt(i)))
               {
               exists = true;
               break;
               }
            }
         if (!exists)
            {
            if (duplicates == null)
               {
               // For a Vector, the first stored location is the one reported.
               throw new NdDuplicateGUIDException(owner, location, (NdLocation) content.elementAt(0));
               }
            else
               {
               duplicates.put(owner, Boolean.TRUE);
               content.addElement(location);
               }
            }
         }
      else
         {
         locations.put(owner, location);
         }
      }

   @Override
   public synchronized void removeReference(final NdRepositoryItemReference reference, final NdLocation location)
      {
      removeLocationEntry(((TypedTemplateReference) reference).getOwner(), location, liveLocations, liveLocationIndex);
      }

   /**
    * Removes one location of the owner from a table pair; a null location removes a single stored
    * location, whatever it is.
    */
   private static void removeLocationEntry(final DeterminatorKey owner, final NdLocation location,
         final NdHashMap locations, final NdHashMap locationIndex)
      {
      if (locations != null) // the maps are null once the workspace has been dropped
         {
         if (location != null)
            {
            locationIndex.remove(location);
            }
         final Object currentContent = locations.get(owner);
         if (currentContent instanceof NdLocation)
            {
            if (location == null || currentContent.equals(location))
               {
               locations.remove(owner);
               }
            }
         else if (currentContent instanceof Vector)
            {
            Vector v = (Vector) currentContent;
            // A Vector that shrinks to one element collapses back to a plain location, keeping the
            // rule that Vector values hold two or more.
            v.removeElement(location);
            if (v.size() == 1)
               {
               locations.put(owner, v.elementAt(0));
               }
            }
         }
      }

   /**
    * Looks the location up in both reverse indexes, so it is removed whether the entry was live or
    * marked for deletion.
    */
   @Override
   public synchronized void removeLocation(final NdLocation location)
      {
      DeterminatorKey key = (DeterminatorKey) liveLocationIndex.get(location);
      if (key != null)
         {
         removeLocationEntry(key, location, liveLocations, liveLocationIndex);
         }

      key = (DeterminatorKey) deletedLocationIndex.get(location);
      if (key != null)
         {
         removeLocationEntry(key, location, deletedLocations, deletedLocationIndex);
         }
      }

   /**
    * Indexes each given location that looks up to a directory; missing ones are skipped, as are
    * directories refused for authorization. Duplicate owners are collected over the whole run and
    * thrown at the end as one NdDuplicateGUIDsInResolverException. Everything indexed stays in the
    * tables even then.
    */
   @Override
   public synchronized void indexDirectories(final NdLocation[] locations) throws NdRepositoryException
      {
      resetIndexingErrors();
      final NdHashMap keysWithDuplicates = new NdHashMap();

      NdWorkspaceDirectory nextDir;
      for (int i = 0; i < locations.length; i++)
         {
         nextDir = (NdWorkspaceDirectory) NdRepositorySupport.lookupWorkspaceEntry(workspace, locations[i]);
         if (nextDir != null)
            {
            try
               {
               // The test is by identity with the workspace object, and indexDirectory passes the
               // flag down to every level below.
               boolean rootDirCheck = (nextDir == workspace); // released directories are skipped only when indexing from the root
               indexDirectory(nextDir, locations[i], keysWithDuplicates, rootDirCheck);
               }
            catch (NdRepositoryAuthorizationException e)
               {
               }
            }
         }

      // During the run a flagged owner's value only ever becomes or stays a Vector, so the cast
      // below holds.
      if (keysWithDuplicates.size() != 0)
         {
         final Enumeration e = keysWithDuplicates.keys();
         final Vector temp = new Vector();
         while (e.hasMoreElements())
            {
            temp.addElement(e.nextElement());
            }
         final DeterminatorKey[] keys = new DeterminatorKey[temp.size()];
         temp.copyInto(keys);
         final Vector[] locsWithDups = new Vector[temp.size()];
         for (int i = 0; i < keys.length; i++)
            {
            locsWithDups[i] = (Vector) liveLocations.get(keys[i]);
            }
         throw new NdDuplicateGUIDsInResolverException(keys, locsWithDups);
         }
      }

   @Override
   public synchronized Exception[] getIndexingErrors()
      {
      Exception[] result = new Exception[this.indexingErrors.size()];
      this.indexingErrors.copyInto(result);
      return result;
      }

   void resetIndexingErrors()
      {
      this.indexingErrors = new Vector();
      }

   private synchronized void recordIndexingError(final Exception e)
      {
      this.indexingErrors.addElement(e);
      }

   /**
    * Removes every live location at or below any of the given directories, first from the reverse
    * index and then from the owner table; the deleted tables are left alone.
    */
   @Override
   public synchronized void unindexDirectories(final NdLocation[] locations)
      {
      // Prune the location index, then drop the table entries that lie under the given directories
      String[][] locationComponentGuides = new String[locations.length][];
      for (int i = 0; i < locations.length; i++)
         {
         locationComponentGuides[i] = locations[i].getComponents();
         }
      this.pruneLocationIndex(locationComponentGuides);

      // Keys are copied out first so entries can be removed from liveLocations while the loop goes
      // through them.
      Enumeration e2 = liveLocations.keys();
      final Vector temp = new Vector();
      while (e2.hasMoreElements())
         {
         temp.addElement(e2.nextElement());
         }
      int n = temp.size();
      for (int i = 0; i < n; i++)
         {
         final Object key = temp.elementAt(i);
         final Object value = liveLocations.get(key);
         if (value instanceof NdLocation)
            {
            final NdLocation location = (NdLocation) value;
            for (int j = 0; j < locationComponentGuides.length; j++)
               {
               if (WorkspaceReferenceResolver.isWithinComponents(locationComponentGuides[j], location))
                  {
                  liveLocations.remove(key);
                  break;
                  }
               }
            }
         else
            {
            final Vector locVector = (Vector) value;
            // j advances only when nothing was removed, because removeElementAt shifts the next
            // location into slot j.
            outer: for (int j = 0; j < locVector.size();)
               {
               final NdLocation location = (NdLocation) locVector.elementAt(j);
               for (int k = 0; k < locationComponentGuides.length; k++)
                  {
                  if (WorkspaceReferenceResolver.isWithinComponents(locationComponentGuides[k], location))
                     {
                     locVector.removeElementAt(j);
                     continue outer;
                     }
                  }
               j++;
               }
            final int remainingLocations = locVector.size();
            // As in removeLocationEntry, a single survivor collapses to a plain location and an
            // owner with none is dropped.
            if (remainingLocations == 1)
               {
               liveLocations.put(key, locVector.elementAt(0));
               }
            else if (remainingLocations == 0)
               {
               liveLocations.remove(key);
               }
            }
         }
      }

   /**
    * Rebuilds liveLocationIndex without any location inside the given directories: the survivors
    * are copied into a new map, which then replaces the old one.
    */
   private void pruneLocationIndex(final String[][] locationComponentGuides)
      {
      Enumeration e2 = liveLocationIndex.keys();
      NdHashMap map = new NdHashMap(liveLocationIndex.size(), 1.0F);
      boolean possibleMatch;
      while (e2.hasMoreElements())
         {
         NdLocation key = (NdLocation) e2.nextElement();
         possibleMatch = true;
         for (int j = 0; j < locationComponentGuides.length; j++)
            {
            if (WorkspaceReferenceResolver.isWithinComponents(locationComponentGuides[j], key))
               {
               possibleMatch = false;
               break;
               }
            }
         if (possibleMatch)
            {
            map.put(key, liveLocationIndex.get(key));
            }
         }
       liveLocationIndex = map;
      }

   /**
    * Component-wise prefix test: true when targetLocation starts with all of components, including
    * when the two are equal. Example: [a, b] contains [a, b, c] but not [a, bc] or [a].
    */
   private static boolean isWithinComponents(final String[] components, final NdLocation targetLocation)
      {
      String[] targetComponents = targetLocation.getComponents();
      if (targetComponents.length < components.length)
         {
         return false;
         }
      for (int i = 0; i < components.length; i++)
         {
         if (!components[i].equals(targetComponents[i]))
            {
            return false;
            }
         }
      return true;
      }

   /**
    * Creates a fresh set of empty tables for the new workspace; anything indexed before is
    * discarded.
    */
   @Override
   public void setWorkspace(final NdWorkspace workspace) throws NdRepositoryException
      {
      this.workspace = workspace;
      liveLocations = new NdHashMap(101, 1.0F);
      liveLocationIndex = new NdHashMap(101, 1.0F);
      deletedLocations = new NdHashMap(101, 1.0F);
      deletedLocationIndex = new NdHashMap(101, 1.0F);
      }

   NdWorkspace getWorkspace()
      {
      return workspace;
      }

   /**
    * After this call, the resolve methods throw NdTemplateManagerDisposedException, and
    * removeReference and unregisterLocallyDeletedReference do nothing.
    */
   @Override
   public void dropWorkspace()
      {
      workspace = null;
      liveLocations = null;
      liveLocationIndex = null;
      deletedLocations = null;
      deletedLocationIndex = null;
      }

   /**
    * Indexes the entries of dir recursively under dirLoc. Virtual directories are skipped, and
    * dirLoc must be absolute with no internal part.
    */
   void indexDirectory(final NdWorkspaceDirectory dir, final NdLocation dirLoc, final NdHashMap keysWithDuplicates,
         final boolean rootDirCheck) throws NdRepositoryException
      {
      if (dir.isVirtual())
         {
         return;
         }

      if (!dirLoc.isAbsolute() || dirLoc.getInternalLocation() != null)
         {
         throw new NdRepositoryException(NdStrings.format1("InvalidGlobalLocation", dirLoc));
         }

      NdWorkspaceEntry[] entries = (NdWorkspaceEntry[]) dir.getRepositoryEntries();

      int n = entries.length;
      for (int i = 0; i < n; i++)
         {
         try
            {
            NdLocation loc = dirLoc.appendExternalComponent(entries[i].getName());

            // When indexing from the root, a subdirectory whose isReleased attribute is "true" is
            // skipped together with its whole subtree.
            if (rootDirCheck && entries[i] instanceof NdWorkspaceDirectory)
               {
               String[] attrName = new String[]
                  {
                  "isReleased"
                  };
               NdRepositoryEntryAttribute[] attrVal = NdRepositorySupport.getRepositoryEntryAttributes(entries[i], attrName);
               if (attrVal.length != 0 && TRUE_STRING.equals(attrVal[0].getAttbValue()))
                  {
                  // do not index released content
                  continue;
                  }
               }

            NdRepositoryEntryAttribute[] attrVal = NdRepositorySupport.getRepositoryEntryAttributes(entries[i],
                  WorkspaceReferenceResolver.lookupAttributeNames);
            // An entry with no owner value is left out of the tables, but its subdirectories are
            // still entered whenever the lookup returned any values.
            if (attrVal.length != 0)
               {
               String ex = attrVal[0].getAttbValue();
               if (ex != null)
                  {
                  DeterminatorKey owner = ((TypedTemplateReference) referenceFactory.createRepositoryItemReference(ex)).getOwner();
                  // Entries marked for deletion go to the deleted tables with no duplicates map,
                  // so a conflicting owner there throws at once.
                  if (entries[i].isMarkedForDeletion())
                     {
                     WorkspaceReferenceResolver.addLocationEntry(owner, loc, deletedLocations, deletedLocationIndex, null);
                     }
                  else
                     {
                     WorkspaceReferenceResolver.addLocationEntry(owner, loc, liveLocations, liveLocationIndex, keysWithDuplicates);
                     // Checked for each entry; a failed assembly load is recorded in
                     // indexingErrors and indexing continues.
                     if (NdDotNETLib.isDotNETSupportEnabled())
                        {
                        try
                           {
                           // preload the .NET assembly named by the entry
                           this.referenceFactory.getTemplateManager().registerAssemblies(attrVal[1].getAttbValue());
                           }
                        catch (NdAssemblyLoadException e)
                           {
                           recordIndexingError(e);
                           }
                        }
                     }
                  }

               if (entries[i] instanceof NdWorkspaceDirectory)
                  {
                  indexDirectory((NdWorkspaceDirectory) entries[i], loc, keysWithDuplicates, rootDirCheck);
                  }
               }
            }
         catch (NdRepositoryAuthorizationException e)
            {
            continue; // access errors exclude this object as a source of a reference
            }
         }
      }

   /**
    * Same validation and storage rules as addReference, applied to the table pair for deleted
    * entries.
    */
   @Override
   public synchronized void registerLocallyDeletedReference(final NdRepositoryItemReference reference,
         final NdLocation location) throws NdRepositoryException
      {
      if (!location.isAbsolute() || location.getInternalLocation() != null)
         {
         throw new NdRepositoryException(NdStrings.format1("InvalidGlobalLocation", location));
         }
      addLocationEntry(((TypedTemplateReference) reference).getOwner(), location, deletedLocations, deletedLocationIndex, null);
      }

   @Override
   public synchronized void unregisterLocallyDeletedReference(final NdRepositoryItemReference reference,
         final NdLocation location)
      {
      removeLocationEntry(((TypedTemplateReference) reference).getOwner(), location, deletedLocations, deletedLocationIndex);
      }
   }
