package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryDefaultImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.util.NdBase64;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;

/**
 * Contains static support methods for NdWorkspace.
 */ 
class NdWorkspaceSupport
{
  /**
   * Creates the explicit lock manager used for NdWorkspace explicit locking. Depending on
   * the configuration settings, this is either the lock manager created by the configured factory,
   * or a custom NdRepositoryExplicitLockManager that calls check out/cancel check out.
   * @return the NdRepositoryExplicitLockManager to be used by NdWorkspace, or null if none is configured
   */
  static NdRepositoryExplicitLockManager createExplicitLockManager(NdWorkspace workspace, NdRepositoryConfig config)
  {
    // A missing factory means no explicit locking at all, whether or not versioning is set up.
    NdRepositoryExplicitLockManagerFactory factory = config.getRepositoryExplicitLockManagerFactory();

    if (factory == null)
      return null;   // none configured.
    // When a version manager exists, the factory only switches locking on; the manager it would
    // create is never built.
    if (workspace.getWorkspaceVersionManager() == null)
      return (NdRepositoryExplicitLockManager)factory.newRepositoryExplicitLockManager();
    else
      return new CheckOutLockManager();
  }
  
  /**
   * An explicit lock manager that is used when an NdWorkspaceVersionManager is also configured:
   * it ties locking directly to the NdWorkspace check out/ cancel check out.
   */
  private static class CheckOutLockManager implements NdRepositoryExplicitLockManager
  {
    public void lockEntry(NdRepositoryEntry entry)
      throws NdRepositoryException
    {
      // Only items can be locked, by checking them out. A directory is rejected with a message
      // naming it.
      if (entry instanceof NdWorkspaceItem)
        ((NdWorkspaceItem)entry).checkOut();
      else
        throw new NdRepositoryException(NdStrings.getStringWithArg("CouldNotLockDirectoryEntry", entry.getName()));
    }
    public void unlockEntry(NdRepositoryEntry entry)
      throws NdRepositoryException
    {
      // Unlocking a directory is rejected with an exception that carries no message.
      if (entry instanceof NdWorkspaceItem)
        ((NdWorkspaceItem)entry).cancelCheckOut();
      else
        throw new NdRepositoryException();
    }
    public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry) throws NdRepositoryException
    {
      // Lock info comes from the entry itself; anything that is not an NdWorkspaceEntry fails the
      // cast.
      return ((NdWorkspaceEntry) entry).getEntryLockInfo();
    }
  }
    
  /**
   * Creates the implicit lock manager used for NdWorkspace implicit locking. Depending on
   * the configuration settings, this is either the lock manager created by the configured factory,
   * or the default one.
   * @return the NdRepositoryImplicitLockManager to be used by NdWorkspace
   */
  static NdRepositoryImplicitLockManager createImplicitLockManager(NdWorkspace workspace)
  {
    NdRepositoryConfig config = workspace.getRepositoryConfig();
    // A null config and a missing factory both fall back to the default, so unlike the explicit
    // manager this never returns null.
    NdRepositoryImplicitLockManagerFactory factory = (config != null) ? config.getRepositoryImplicitLockManagerFactory() : null;
    if (factory != null)
      return (NdRepositoryImplicitLockManager)factory.newRepositoryImplicitLockManager();
      
    return new NdRepositoryDefaultImplicitLockManager();
  }



  /**
   * Hands the event to the workspace it names, which notifies its listeners.
   */
  static void fireEvent(NdWorkspaceEvent event)
  {
    ((NdInternalWorkspace) event.getWorkspace()).fireWorkspaceEvent(event);
  }

  /**
   * Fills the status fields the entry itself knows (creation user, display name, ...).
   */
  static void initStatusInfo(NdWorkspaceEntry entry, NdRepositoryVersionResultSet info) throws NdRepositoryException
  {
    WorkspaceEntryHelper.fillStatusInfo(entry, info);
  }

  /**
   * True when the attributes mark the entry as protected (its content is stored encrypted).
   */
  static boolean isProtected(NdRepositoryEntryAttribute[] attributes)
  {
    return NdRepositorySupport.isProtected(attributes);
  }

  /**
   * Decrypts protected content: Base64 text of encrypted bytes, decrypted by the workspace's
   * protected support and read as UTF-8.
   */
  static String decryptProtectedContent(NdWorkspace workspace, String content) throws NdRepositoryException
  {
    byte[] plain = workspace.getProtectedWorkspaceSupport().decrypt(NdBase64.decode(content));
    try
    {
      return new String(plain, "UTF8");
    }
    catch (java.io.UnsupportedEncodingException exc)
    {
      throw new NdRepositoryException(exc);
    }
  }
}
