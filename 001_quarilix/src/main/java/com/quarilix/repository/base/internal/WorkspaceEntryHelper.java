/*
 * Static helpers for bookkeeping that lives as attributes on each entry's parent directory: the
 * checked-out marker, the directory-unmodified marker, the saved version status and working
 * version id, and display names. Status queries start in getStatusInfos, which gets result sets
 * from the version manager and then fills them from those attributes through fillStatusInfos,
 * fillStatusInfo and fillVersionAttributes. Lock info goes from status 2 to 3 when an entry has no
 * checked-out marker. Name conflicts found during an update are resolved by recreating entries
 * under new names, recursively for directories, and updateEntryRecursive retries the update until
 * no conflict is thrown.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceModifyOperation;
import com.quarilix.repository.base.NdWorkspaceNameConflicts;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryEntryFilterFactory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdBase64;
import com.quarilix.util.NdHashMap;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public class WorkspaceEntryHelper
{
  /**
   * Used when an entry has no container directory, so the attribute loop in fillVersionAttributes
   * runs zero times.
   */
  private static final NdRepositoryEntryAttribute[] NO_ATTRIBUTES = new NdRepositoryEntryAttribute[0];
  /**
   * Shared empty result that getStatusInfos returns when no entries are passed.
   */
  private static final NdRepositoryVersionResultSet[] NO_VERSION_RESULTS = new NdRepositoryVersionResultSet[0];

  /**
   * Always set the checked out status when checking-out files / directories. This
   * is used to determine whether a repository entry is managed by the local repository.
   */
  public static final NdRepositoryEntryAttribute[] CHECKED_OUT_ATTRIBUTES = new NdRepositoryEntryAttribute[] {
      new NdRepositoryEntryAttribute("com.quarilix.repository.local.checkedOut", null) };
  /**
   * Directory form used by markCheckedOutAttributes; it adds the directoryUnmodified id, also with
   * a null value.
   */
  public static final NdRepositoryEntryAttribute[] CHECKED_OUT_DIR_ATTRIBUTES = new NdRepositoryEntryAttribute[] { new  NdRepositoryEntryAttribute("com.quarilix.repository.local.checkedOut", null), new  NdRepositoryEntryAttribute("com.quarilix.repository.local.directoryUnmodified", null) };
  /**
   * Written by setCheckedOut when setDirUnmodfied is true. fillVersionAttributes turns the
   * presence of this id on a directory into version status 5.
   */
  public static final NdRepositoryEntryAttribute DIRECTORY_UNMODIFIED_ATTRIBUTE = new NdRepositoryEntryAttribute("com.quarilix.repository.local.directoryUnmodified", "true");


  /**
   * The lock info is changed in place. Deleted entries and every lock status other than 2 are left
   * as they are.
   */
  static void clearLockIfNotCheckedOut(NdWorkspaceEntry nrwe, NdRepositoryEntryLockInfo rel) throws NdRepositoryException
  {
    // If the entry has lock status 2 but is not checked out locally,
    // change its lock status to 3.
    
    if (!nrwe.isDeleted() && (rel.getLockStatus() == 2))
    {
      // Only one id is requested, so element 0 holds its attribute, and a null value counts as not
      // checked out locally.
      NdRepositoryEntryAttribute[] attbs = NdRepositorySupport.getRepositoryEntryAttributes(nrwe, 
                  new String[] { "com.quarilix.repository.local.checkedOut" });
      String attbVal = attbs[0].getAttbValue();
      
      if (attbVal == null)
        rel.setLockStatus(3);
    }
  }

  /**
   * Entries and lock infos are paired by index, so rels must be at least as long as nrwes or an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  static void clearLocksIfNotCheckedOut(NdWorkspaceEntry[] nrwes, NdRepositoryEntryLockInfo[] rels) throws NdRepositoryException
  {
    for (int i = 0; i < nrwes.length; ++i)
    {
      clearLockIfNotCheckedOut(nrwes[i], rels[i]);
    }
  }

  /**
   * Null or deleted entries get entry type -1 and are marked unsuccessful. Otherwise the creation
   * user and the display name are each fetched in their own try block. A failure in one records
   * its exception and marks the result unsuccessful without stopping the other or the version
   * fill. If both fail, the display name's exception is the one kept.
   */
  public static void fillStatusInfo(NdWorkspaceEntry nrwe, NdRepositoryVersionResultSet result) throws NdRepositoryException
  {
    if ((nrwe == null) || (nrwe.isDeleted()))
    {
      result.setEntryType(-1);
      result.setSuccessful(false);
    }
    else
    {
      try
      {
        result.setCreationUserId(NdRepositorySupport.getCreationUserId(nrwe));
      }
      catch (NdRepositoryException exc)
      {
        result.setSuccessful(false);
        result.setFailureReason(exc);
      }
      try
      {
        result.setDisplayName(NdRepositorySupport.getRepositoryEntryAttributeValue(nrwe, "innovatorDisplayName"));
      }
      catch (NdRepositoryException exc)
      {
        result.setSuccessful(false);
        result.setFailureReason(exc);
      }
      // Entries marked for deletion still get their version attributes filled; only the
      // locally-deleted flag is added.
      if (nrwe.isMarkedForDeletion())
        result.setLocallyDeleted(true);
      fillVersionAttributes(nrwe, result);
    }
  }

  /**
   * Scans the attributes the parent directory holds for this entry. The saved version status is
   * parsed as a decimal int. Attributes are applied in array order, so for a directory, whichever
   * of savedversionstatus and directoryUnmodified comes later decides the final status. For
   * example, 3 followed by directoryUnmodified ends as 5.
   */
  static void fillVersionAttributes(NdWorkspaceEntry nrwe, NdRepositoryVersionResultSet result) throws NdRepositoryException
  {
    NdRepositoryDirectory nord = nrwe.getContainerDirectory();

    NdRepositoryEntryAttribute[] nrea = (nord != null)? nord.getRepositoryEntryAttributes(nrwe): NO_ATTRIBUTES;
    
    for (int i = 0; i < nrea.length; ++i)
    {
      String attbId = nrea[i].getAttbId();
      
      if (attbId.equals("com.quarilix.repository.local.savedversionstatus"))
      {
        result.setVersionStatus(Integer.valueOf(nrea[i].getAttbValue()).intValue());
      }
      else if (attbId.equals("com.quarilix.repository.local.savedworkingversionid"))
      {
        result.setWorkingVersionId(nrea[i].getAttbValue());
      }
      else if ((nrwe instanceof NdWorkspaceDirectory) 
                  && attbId.equals("com.quarilix.repository.local.directoryUnmodified"))
      {
        result.setVersionStatus(5);
      }
    }
  }

  /**
   * Paired by index like clearLocksIfNotCheckedOut, so results must be at least as long as nrwea.
   */
  public static void fillStatusInfos(NdWorkspaceEntry[] nrwea, NdRepositoryVersionResultSet[] results) throws NdRepositoryException
  {
    for (int i = 0; i < nrwea.length; ++i)
    {
      fillStatusInfo(nrwea[i], results[i]);
    }
  }

  /**
   * Writes the checked-out marker onto the parent directory's record for the entry, adding
   * directoryUnmodified for directories. An entry with no parent is skipped. The cast requires the
   * parent to be an NdInternalWorkspaceDirectory.
   */
  static void markCheckedOutAttributes(NdInternalWorkspaceEntry news) throws NdRepositoryException
  {
    NdInternalWorkspaceDirectory parentDir = (NdInternalWorkspaceDirectory) news.getContainerDirectory();

    if (parentDir != null)
    {
      if (news instanceof NdInternalWorkspaceDirectory)
        parentDir.setAttributes(news, CHECKED_OUT_DIR_ATTRIBUTES);
      else
        parentDir.setAttributes(news, CHECKED_OUT_ATTRIBUTES);
    }
  }

  /**
   * Applies setCheckedOut to each entry with the directory-unmodified marker turned on. Each entry
   * must be an NdInternalWorkspaceEntry, or a ClassCastException is thrown.
   */
  static void setCheckedOutForAll(NdWorkspaceEntry[] nrwea, String status) throws NdRepositoryException
  {
    for (int i = 0; i < nrwea.length; ++i)
    {
      setCheckedOut((NdInternalWorkspaceEntry) nrwea[i], status, true);
    }
  }
  
  /**
   * Writes status as the checkedOut value on the parent's record for the entry. When
   * setDirUnmodfied is true and the entry is a directory, DIRECTORY_UNMODIFIED_ATTRIBUTE is
   * written in the same setAttributes call. An entry without a parent is left untouched.
   */
  public static void setCheckedOut(NdInternalWorkspaceEntry news, String status, boolean setDirUnmodfied) throws NdRepositoryException
  {
    NdRepositoryEntryAttribute nrea = new NdRepositoryEntryAttribute("com.quarilix.repository.local.checkedOut", status);
    NdInternalWorkspaceDirectory parentDir = (NdInternalWorkspaceDirectory) news.getContainerDirectory();
    
    if (parentDir != null)
    {
      if (setDirUnmodfied && (news instanceof NdWorkspaceDirectory))
        parentDir.setAttributes(news, new NdRepositoryEntryAttribute[] { nrea, DIRECTORY_UNMODIFIED_ATTRIBUTE });
      else
        parentDir.setAttributes(news, new NdRepositoryEntryAttribute[] { nrea });
    }
  }

  /**
   * The version manager builds the result sets, which fillStatusInfos then completes from local
   * attributes by index. An empty input skips the manager and returns the shared empty array.
   */
  public static NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, NdWorkspaceVersionManager nwvm) throws NdRepositoryException
  {
    if (entries.length != 0)
    {
      NdRepositoryVersionResultSet[] nrvri = nwvm.getStatusInfos(entries);
      fillStatusInfos(entries, nrvri);
      return nrvri;
    }
    else
    {
      return NO_VERSION_RESULTS;
    }
  }

  /**
   * Each lock info's location is looked up in the workspace. Infos whose location has no workspace
   * entry are left unchanged.
   */
  static void clearLocksByLocation(NdWorkspace nws, NdRepositoryEntryLockInfo[] infos) throws NdRepositoryException// clear locks only if not checked out
  {
    for (int i = 0; i < infos.length; ++i)
    {
      NdRepositoryEntryLockInfo rel = infos[i];
      NdWorkspaceEntry nrwe = NdRepositorySupport.lookupWorkspaceEntry(nws, rel.getLocation());
  
      if (nrwe != null)
        clearLockIfNotCheckedOut(nrwe, rel);
    }
  }

  /**
   * Base64 text is decoded to bytes, decrypted by the workspace's protected support, and read as
   * UTF-8. The checked UnsupportedEncodingException is wrapped in NdRepositoryException.
   */
  static String decryptValue(NdWorkspace nws, String encValue) throws NdRepositoryException
  {
    byte[] encData = NdBase64.decode(encValue);
    byte[] decData = nws.getProtectedWorkspaceSupport().decrypt(encData);
  
    try
    {
      return new String(decData, "UTF8");
    }
    catch (UnsupportedEncodingException exc)
    {
      throw new NdRepositoryException(exc);
    }
  }

  /**
   * Builds the filters in order: one per configured factory in factory order, then
   * DeletedFolderFilter last for versioned workspaces. A null factory array gives only the
   * optional deleted-folder filter, so the result can be empty.
   */
  public static NdRepositoryEntryFilter[] createEntryFilters(NdWorkspace ws, NdRepository localRepo)
  {
    NdRepositoryConfig config = localRepo.getRepositoryConfig();
    Vector<NdRepositoryEntryFilter> filters = new Vector<NdRepositoryEntryFilter>();
    NdRepositoryEntryFilterFactory[] factories = config.getRepositoryEntryFilterFactory();
  
    if (factories != null)
    {
      int numFactories = factories.length;
  
      for (int i = 0; i < numFactories; ++i)
      {
        filters.addElement(factories[i].newRepositoryEntryFilter());
      }
    }

    if (ws.isVersioned())
    {
      filters.addElement(new DeletedFolderFilter());
    }

    NdRepositoryEntryFilter[] retval = new NdRepositoryEntryFilter[filters.size()];
    filters.copyInto(retval);
    return retval;
  }

  public static class DeletedFolderFilter implements NdRepositoryEntryFilter
  {
    public boolean accepts(NdRepositoryEntry nre) throws NdRepositoryException
    {
      // Items are always accepted. Directories named com_quarilix_deleted_folder are hidden, and
      // null is rejected.
      return ((nre instanceof NdRepositoryItem) || ((nre != null) && (!"com_quarilix_deleted_folder".equals(nre.getName()))));
    }
  }

  /**
   * A configured factory is used when one exists, and the versioning user is validated against the
   * config before the manager is created. With no config or no factory, the default authorization
   * manager is returned.
   */
  static NdRepositoryAuthorizationManager createAuthorizationManager(NdWorkspace nws, WorkspaceConfigurator wsConfig) throws NdRepositoryException
  {
    NdRepositoryAuthorizationManagerFactory factory = null;
    NdRepositoryConfig config = nws.getRepositoryConfig();
  
    if (config != null)
      factory = config.getRepositoryAuthorizationManagerFactory();
  
    if (factory != null)
    {
      wsConfig.validateVersioningUser(nws.getRepositoryConfig());
      return (NdRepositoryAuthorizationManager)factory.newRepositoryAuthorizationManager();
    }
    else
    {
      return new NdRepositoryDefaultAuthorizationManager();
    }
  }

  /**
   * Copies the conflicting entries into a workspace-entry array; arraycopy throws
   * ArrayStoreException if any entry is not an NdWorkspaceEntry. The entries are then handed to
   * the workspace's resolver. If the resolver aborts, its reason is attached and the original
   * exception is rethrown. Otherwise entry i is recreated under storage name i and display name i.
   * With an exclude map, the method returns the excluded entries whose version status is 1 to 4;
   * without one, it returns null.
   */
  public static NdInternalWorkspaceEntry[] resolveNameConflicts(NdRepositoryVersionNameConflictException nrvnce, 
            NdInternalWorkspace iws, NdHashMap exclude) throws NdRepositoryException
  {
    NdRepositoryEntry[] nres = nrvnce.getConflictingEntries();
    NdWorkspaceEntry[] nrwea = new NdWorkspaceEntry[nres.length];
    System.arraycopy(nres, 0, nrwea, 0, nrwea.length);

    NdWorkspaceNameConflicts nwnc = new NdWorkspaceNameConflicts(nrwea);

    iws.getNameConflictResolver().processNameConflicts(nwnc);

    if (nwnc.isAborted())
    {
      nrvnce.setReasonForAbort(nwnc.getReasonForAbort());

      throw nrvnce;
    }

    for (int i = 0; i < nrwea.length; ++i)
    {
      NdWorkspaceEntry nrwe = nrwea[i];
      NdWorkspaceDirectory wsParent = (NdWorkspaceDirectory) nrwe.getContainerDirectory(); 
      String newName = nwnc.getStorageName(i);
      String newDispName = nwnc.getDisplayName(i);
      
      // The lookup is for the new name in the parent, so an entry whose target name is already
      // taken keeps its old name.
      if (wsParent.lookupRepositoryEntry(newName) == null) // hasn't been renamed already
      {
        if (nrwe instanceof NdWorkspaceItem)
          renameItem(iws, (NdWorkspaceItem) nrwe, wsParent, newName, newDispName, exclude);
        else
          renameDirectory(iws, (NdWorkspaceDirectory) nrwe, wsParent, newName, newDispName, exclude);
      }
    }
    
    // Renames move exclude keys to the new entries, so the keys here are already the renamed
    // entries.
    if (exclude != null)
    {
      Vector<NdWorkspaceEntry> keys = new Vector<NdWorkspaceEntry>();
      Enumeration<?> en = exclude.keys();

      while (en.hasMoreElements())
      {
        NdWorkspaceEntry nrwe = (NdWorkspaceEntry) en.nextElement();
        int versionStatus = nrwe.getStatusInfo().getVersionStatus();
        
        // Statuses 1 through 4 all fall through to the same add. Any other status, such as 5, is
        // dropped.
        switch (versionStatus)
        {
          case 1:
          case 2:
          case 3:
          case 4:

            keys.addElement(nrwe);
        }
      }
      NdInternalWorkspaceEntry[] entries = new NdInternalWorkspaceEntry[keys.size()];
      keys.copyInto(entries);

      return entries;
    }

    return null;
  }

  /**
   * Renames by recreation. A new item is created under the new name. The old item's content and
   * attributes are copied with only innovatorDisplayName replaced, the old item is removed, and
   * the new one is added. If the old item had no display name attribute, none is added. The
   * workspace is told the old and new locations, and an exclude mark on the old item moves to the
   * new one.
   */
  private static void renameItem(NdInternalWorkspace iws, NdWorkspaceItem nwi, NdWorkspaceDirectory newParent, 
              String newName, String newDispName, NdHashMap exclude) throws NdRepositoryException
  {
    NdWorkspaceItem newItem = newParent.createWorkspaceItem(newName, true);
    NdRepositoryItemContent ndc = nwi.getContent();
    // Content and attributes are read while the old item is still in its parent, before
    // removeRepositoryItem below.
    NdRepositoryEntryAttribute[] nrea = nwi.getContainerDirectory().getRepositoryEntryAttributes(nwi);
    
    for (int i = 0; i < nrea.length; ++i)
    {
      if (nrea[i].getAttbId().equals("innovatorDisplayName"))
      {
        nrea[i] = new NdRepositoryEntryAttribute("innovatorDisplayName", newDispName); // set the display name
        break;
      }
    }
    NdLocation oldLoc = nwi.getLocation();
    nwi.getContainerDirectory().removeRepositoryItem(nwi);

    newParent.addRepositoryItem(newItem, ndc, nrea);
    
    iws.notifyNameConflictResolution(oldLoc, newItem.getLocation());

    if ((exclude != null) && (exclude.remove(nwi) != null))
      exclude.put(newItem, Boolean.TRUE);
  }

  /**
   * Creates and adds the new directory with no attributes. Each child then moves through
   * renameItem or this method under its own storage name and display name, falling back to the
   * storage name when no display name is set. Only after the children have moved is the old
   * directory removed and its attributes, with the display name replaced, written onto the new
   * one.
   */
  private static void renameDirectory(NdInternalWorkspace iws, NdWorkspaceDirectory nwd, NdWorkspaceDirectory newParent, 
              String newName, String newDispName, NdHashMap exclude) throws NdRepositoryException
  {
    NdWorkspaceDirectory newDir = newParent.createWorkspaceDirectory(newName, false);
    newParent.addRepositoryDirectory(newDir, new NdRepositoryEntryAttribute[0]);

    // Move the contents of the old directory to the new directory.

    NdRepositoryEntry[] contents = nwd.getRepositoryEntries();

    for (int i = 0; i < contents.length; ++i)
    {
      NdRepositoryEntry entry = contents[i];
      String dispName = NdRepositorySupport.getRepositoryEntryAttributeValue(entry, "innovatorDisplayName");
      String entryName = entry.getName();
      
      if (dispName == null)
        dispName = entryName;
      
      if (entry instanceof NdWorkspaceItem)
        renameItem(iws, (NdWorkspaceItem) entry, newDir, entryName, dispName, exclude);
      else
        renameDirectory(iws, (NdWorkspaceDirectory) entry, newDir, entryName, dispName, exclude);
    }
    
    NdRepositoryDirectory oldParent = nwd.getContainerDirectory();
    NdRepositoryEntryAttribute[] nrea = oldParent.getRepositoryEntryAttributes(nwd);

    for (int i = 0; i < nrea.length; ++i)
    {
      if (nrea[i].getAttbId().equals("innovatorDisplayName"))
      {
        nrea[i] = new NdRepositoryEntryAttribute("innovatorDisplayName", newDispName); // set the display name
        break;
      }
    }

    NdLocation oldLoc = nwd.getLocation();
    // Both locations are captured before the old directory is removed, for the notification that
    // follows.
    NdLocation newLoc = newDir.getLocation();

    oldParent.removeRepositoryDirectory(nwd);

    newParent.setRepositoryEntryAttributes(newDir, nrea); // need to copy over attributes

    iws.notifyNameConflictResolution(oldLoc, newLoc);

    if ((exclude != null) && (exclude.remove(nwd) != null))
      exclude.put(newDir, Boolean.TRUE);
  }

  /**
   * Always updates with the end-of-operation notification turned on.
   */
  public static void updateEntry(NdWorkspace ws, NdLocation loc, boolean recursive) throws NdRepositoryException
  {
    updateEntryRecursive(ws, loc, recursive, true);
  }

  /**
   * Looks up the entry at loc. If it is absent, the code removes one external component at a time
   * until a lookup succeeds, and that ancestor becomes the target of the modify operation. The
   * loop ends only when an entry is found.
   */
  public static void updateEntryRecursive(NdWorkspace ws, NdLocation loc, boolean recursive, boolean send) throws NdRepositoryException
  {
    NdWorkspaceEntry nrwe = NdRepositorySupport.lookupWorkspaceEntry(ws, loc);

    if (nrwe == null)
    {
      NdLocation parentLoc = loc;
      
      while (nrwe == null)
      {
        parentLoc = parentLoc.removeLastExternalComponent();
        nrwe = NdRepositorySupport.lookupWorkspaceEntry(ws, parentLoc);
      }
    }
    // The update runs between beginVersioningOperation and, in the finally block,
    // endVersioningOperation, which is called only when send is true.
    NdWorkspaceModifyOperation nwmo = new NdWorkspaceModifyOperation(nrwe)
    {
      protected void execute() throws NdRepositoryException
      {
        boolean success = false;
        NdInternalWorkspace iws = (NdInternalWorkspace) ws;
        
        iws.beginVersioningOperation();
        
        try
        {
          // With a resolver, the update is retried after each resolved conflict until it
          // completes; an aborted resolution leaves through the rethrown exception. Without a
          // resolver, the exception is rethrown marked as conflict type 2.
          while (!success)
          {
            try
            {
              iws.getWorkspaceVersionManager().update(loc, recursive);
              success = true;
            }
            catch (NdRepositoryVersionNameConflictException nrvnce)
            {
              if (iws.getNameConflictResolver() != null)
              {
                // exclude is null here, so this call returns null and the value is ignored.
                resolveNameConflicts(nrvnce, iws, null);
              }
              else
              {
                nrvnce.setConflictType(2);
                
                throw nrvnce;
              }
            }
          }
        }
        finally
        {
          // Pass versioning operation to listeners
          
          if (send)
            iws.endVersioningOperation();
        }
      }
    };
    // Running the operation executes the anonymous execute body, which uses the captured loc,
    // recursive and send.
    nwmo.run();
  }

}
