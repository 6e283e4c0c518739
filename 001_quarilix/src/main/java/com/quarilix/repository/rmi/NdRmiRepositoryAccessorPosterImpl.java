/*
 * Exposes one repository accessor over RMI so that status can be read and locks released remotely,
 * and every call goes straight to the accessor given at construction. The two listing methods pass
 * the accessor's session or repository table to describe, which turns each value into its toString
 * text. The user and session checks scan the session table one by one, while the repository check
 * looks up a single key. Extending UnicastRemoteObject exports the object as soon as it is built,
 * which is why the constructor can throw RemoteException.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.server.NdRepositoryAccessorPoster;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The remote poster of an RMI repository server. It reports the repositories and the client
 * sessions of one accessor and releases their locks; every call goes to that accessor.
 */
public class NdRmiRepositoryAccessorPosterImpl
  extends UnicastRemoteObject
  implements NdRepositoryAccessorPoster
{
  /**
   * Set once by the constructor and never checked for null, so every remote method depends on it.
   */
  private NdRmiRepositoryAccessorImpl accessor;

  public NdRmiRepositoryAccessorPosterImpl(NdRmiRepositoryAccessorImpl accessor)
    throws RemoteException
  {
    this.accessor = accessor;
  }

  /**
   * One description per client session, as the session describes itself.
   */
  public String[] listUsers() throws RemoteException
  {
    return describe(accessor.getSessions());
  }

  /**
   * One description per managed repository, with its entry locks.
   */
  public String[] listRepositories() throws RemoteException
  {
    return describe(accessor.getRepositories());
  }

  public boolean isUserExisted(String userId) throws RemoteException
  {
    // A linear scan that returns true at the first session with this user id; several sessions may
    // share one user. A null userId throws NullPointerException at equals.
    Enumeration e = accessor.getSessions().elements();
    while (e.hasMoreElements())
    {
      // The cast expects every value in the session table to be a ClientSession; any other value
      // throws ClassCastException.
      if (userId.equals(((NdRmiRepositoryAccessorImpl.ClientSession)e.nextElement()).getUserId()))
        return true;
    }
    return false;
  }

  public boolean isSessionExisted(String sessionId) throws RemoteException
  {
    Enumeration e = accessor.getSessions().elements();
    while (e.hasMoreElements())
    {
      // Compares against the session id instead; a null sessionId fails at equals in the same way.
      if (sessionId.equals(((NdRmiRepositoryAccessorImpl.ClientSession)e.nextElement()).getSessionId()))
        return true;
    }
    return false;
  }

  public boolean isRepositoryExisted(String reposKey) throws RemoteException
  {
    // Existence means the accessor returns a non-null repository for the key.
    return accessor.getRepository(reposKey) != null;
  }

  public void releaseCheckedOutEntries(String reposKey) throws RemoteException
  {
    accessor.releaseCheckedOutEntries(reposKey);
  }

  public void releaseLocksByUserId(String userId) throws RemoteException
  {
    accessor.releaseLocksByUserId(userId);
  }

  public void releaseLocksBySessionId(String sessionId) throws RemoteException
  {
    accessor.releaseLocksBySessionId(sessionId);
  }

  public void releaseLocksByRepositoryKey(String reposKey) throws RemoteException
  {
    accessor.releaseLocksByRepositoryKey(reposKey);
  }

  public boolean serverPasswordAuthentication(String password) throws RemoteException
  {
    return accessor.serverPasswordAuthentication(password);
  }

  /**
   * The array is sized from table.size() before the walk, and the loop stops early if the
   * enumeration runs out, which leaves the remaining slots null. Order follows the Hashtable
   * enumeration, not insertion. An empty table gives an empty array.
   */
  private static String[] describe(Hashtable table)
  {
    String[] result = new String[table.size()];
    Enumeration e = table.elements();
    for (int i = 0; i < result.length && e.hasMoreElements(); i++)
      result[i] = e.nextElement().toString();
    return result;
  }
}
