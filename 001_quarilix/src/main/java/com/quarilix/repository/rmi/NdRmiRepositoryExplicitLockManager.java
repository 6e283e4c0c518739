package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.server.NdRepositoryAccessor;

import java.rmi.RemoteException;

/**
 * NdRmiRepositoryExplicitLockManager provides access to an RMI repository's
 * lock manager.
 */

public class NdRmiRepositoryExplicitLockManager
  implements NdRepositoryExplicitLockManager
{
  /**
   * Set by the two-argument constructor or by setServerAccessor; while it is null, every lock call
   * fails before reaching the server.
   */
  private NdRepositoryAccessor repositoryAccessor;
  /**
   * The session given at construction. The remote calls use the current session of the entry's
   * repository, because reopening the repository replaces its session.
   */
  private Object sessionId;

  /**
   * This method is do nothing, it will be configured with setter
   */
  public NdRmiRepositoryExplicitLockManager() {
  }

  /**
   * Builds an explicit lock manager for an RMI session.
   * @param ra The repoitory accessor.
   * @param sid The session id.
   */
  public NdRmiRepositoryExplicitLockManager(NdRepositoryAccessor ra, Object sid)
  {
    this.repositoryAccessor = ra;
    this.sessionId = sid;
  }

  /**
   * Obtains an explicit lock on an entry.
   * @param entry The entry.
   * @exception com.quarilix.repository.base.NdRepositoryException
   */
  public void lockEntry(NdRepositoryEntry entry)
    throws NdRepositoryException
  {
    // Stays false unless the server call returns true; a false result becomes a lock exception
    // below.
    boolean copt = false;
    // a workspace hands its own entry; the server knows the RMI entry under it
    entry = NdRepositorySupport.getStorageEntry(entry);
    if (entry instanceof NdRmiRepositoryDirectory)
    {
      try
      {
        copt = repositoryAccessor.lockDirectory(
          sessionOf(entry),
          ((NdRmiRepositoryDirectory)entry).getPath());
      }
      catch (RemoteException e)
      {
        throw new NdRmiEntryRepositoryException(e, (NdRmiRepositoryEntry)entry);
      }
    }
    else
    if (entry instanceof NdRmiRepositoryItem)
    {
      try
      {
        copt = repositoryAccessor.lockItem(
          sessionOf(entry),
          ((NdRmiRepositoryItem)entry).getPath());
      }
      catch (RemoteException e)
      {
        throw new NdRmiEntryRepositoryException(e, (NdRmiRepositoryEntry)entry);
      }
    }
    else
    {
      // Only directories and items can be locked; any other entry type is rejected before a remote
      // call is made.
      throw new NdRmiEntryRepositoryException(
        NdStrings.getFormattedString("UnauthorizedEntryLock", entry.getName(), entry.getClass().getName()));
    }

    // The server reports a refused lock as false rather than as an exception, so the refusal is
    // turned into an entry lock exception here.
    if (copt == false)
    {
      throw new NdRmiRepositoryEntryLockException(entry.getName());
    }
  }

  /**
   * Gives up an explicit lock on an entry.
   * @param entry The entry.
   * @exception NdRepositoryException
   */
  public void unlockEntry(NdRepositoryEntry entry)
    throws NdRepositoryException
  {
    // Same type dispatch as lockEntry, but no result of the unlock call is checked, so a refused
    // unlock is not reported.
    entry = NdRepositorySupport.getStorageEntry(entry);
    if (entry instanceof NdRmiRepositoryDirectory)
    {
      try
      {
        repositoryAccessor.unlockDirectory(
          sessionOf(entry),
          ((NdRmiRepositoryDirectory)entry).getPath());
      }
      catch (RemoteException e)
      {
        throw new NdRmiEntryRepositoryException(e, (NdRmiRepositoryEntry)entry);
      }
    }
    else
    if (entry instanceof NdRmiRepositoryItem)
    {
      try
      {
        repositoryAccessor.unlockItem(
          sessionOf(entry),
          ((NdRmiRepositoryItem)entry).getPath());
      }
      catch (RemoteException e)
      {
        throw new NdRmiEntryRepositoryException(e, (NdRmiRepositoryEntry)entry);
      }
    }
    else
    {
      throw new NdRmiEntryRepositoryException(
        NdStrings.getFormattedString("UnauthorizedEntryUnLock", entry.getName(), entry.getClass().getName()));
    }
  }

  /**
   * Gets information about the lock for an entry.
   * @param entry The entry.
   * @return Lock information.
   * @exception NdRepositoryException
   */
  public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry)
    throws NdRepositoryException
  {
    entry = NdRepositorySupport.getStorageEntry(entry);
    ((NdRmiRepositoryEntry)entry).checkConnection();

    NdRmiRepositoryEntryLockInfo lockInfo = null;
    try
    {
      // The storage entry must be an NdRmiRepositoryEntry; checkConnection above already casts it,
      // so other types fail there first. The server's answer is cast to the RMI lock info type.
      lockInfo = (NdRmiRepositoryEntryLockInfo)repositoryAccessor.getEntryLockInfo(
        sessionOf(entry), ((NdRmiRepositoryEntry)entry).getPath());
    }
    catch (RemoteException e)
    {
      throw new NdRmiEntryRepositoryException(e, (NdRmiRepositoryEntry)entry);
    }

    return lockInfo;
  }

  private Object sessionOf(NdRepositoryEntry entry)
  {
    return ((NdRmiRepositoryEntry)entry).getRmiRepository().getSessionId();
  }

    /**
     * setter function for setting NdRepositoryAccessor object
     * @param a
     *     com.quarilix.repository.server.NdRepositoryAccessor
     */
    protected void setServerAccessor(NdRepositoryAccessor a)
    {
        this.repositoryAccessor = a;
    }

    /**
     * setter function for setting sessionId object
     * @param sid
     *     java.lang.Object
     */
    protected void setSessionId(Object sid)
    {
        this.sessionId = sid;
    }
}
