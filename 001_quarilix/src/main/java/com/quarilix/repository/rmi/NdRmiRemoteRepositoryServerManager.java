/*
 * Declares the remote management contract for a repository server, reachable through Java RMI
 * because it extends Remote, so every method throws RemoteException. It covers starting and
 * shutting down the server, listing repository, client and item information, releasing checked-out
 * entries and unlocking entries in bulk, and checking a user name, session id or repository key.
 * Most calls take a repository name first to pick the repository they act on.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryClientInfo;
import com.quarilix.repository.base.NdRepositoryInfo;
import com.quarilix.repository.base.NdRepositoryItemInfo;

import java.rmi.Remote;

public interface NdRmiRemoteRepositoryServerManager extends Remote
{
  public void start() throws java.rmi.RemoteException;
  
  public void shutdown() throws java.rmi.RemoteException;
  
  NdRepositoryInfo[] getRepositoryInfos()  throws java.rmi.RemoteException;
  
  NdRepositoryClientInfo[] getClientInfos( String repositoryName) throws java.rmi.RemoteException;
  
  NdRepositoryItemInfo[] getCheckedOutItemInfos( String repositoryName) throws java.rmi.RemoteException;

  /**
   * Overload that adds a user name string to the repository name.
   */
  NdRepositoryItemInfo[] getCheckedOutItemInfos( String repositoryName, String userName) throws java.rmi.RemoteException;

  NdRepositoryItemInfo[] getLockedItemInfos( String repositoryName) throws java.rmi.RemoteException;

  NdRepositoryItemInfo[] getLockedItemInfosByUser( String repositoryName, String userName) throws java.rmi.RemoteException;

  /**
   * Takes the session id as a String, whereas NdRmiRepository holds its session id as an Object.
   */
  NdRepositoryItemInfo[] getLockedItemInfosBySession( String repositoryName, String sessionId) throws java.rmi.RemoteException;
  
  void releaseCheckedOutEntries(String repositoryName, String type)  throws java.rmi.RemoteException;
  
  /**
   * Adds a target string to the two-argument form; the by-user variant below has the same
   * parameters under another name.
   */
  void releaseCheckedOutEntries(String repositoryName, String type, String target)  throws java.rmi.RemoteException;

  void releaseCheckedOutEntriesByUser(String repositoryName, String type, String target)  throws java.rmi.RemoteException;
  
  void unlockEntries(String repositoryName, String type)  throws java.rmi.RemoteException;
  
  void unlockEntries(String repositoryName, String type, String target)  throws java.rmi.RemoteException;

  void unlockEntriesByUser(String repositoryName, String type, String target)  throws java.rmi.RemoteException;

  /**
   * Unlike the other bulk operations, this one takes no type argument.
   */
  void unlockEntriesBySession(String repositoryName, String sessionId)  throws java.rmi.RemoteException;

  // repository user check
  boolean checkRepositoryUser(String userName)  throws java.rmi.RemoteException;

  // repository session check
  boolean checkSession(String sessionId)  throws java.rmi.RemoteException;

  // repository key check
  boolean checkRepositoryKey(String repositoryKey)  throws java.rmi.RemoteException;
}
