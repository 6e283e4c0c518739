/*
 * Declares the RMI management contract that the server console uses: listing users and
 * repositories, testing whether a user, session or repository key exists, releasing locks by
 * repository, user or session, and checking the server password. Unlike the accessor interface, it
 * takes no repository handle; everything is identified by plain strings.
 */
package com.quarilix.repository.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote object interface for server management control.
 * 
 */
public interface NdRepositoryAccessorPoster extends Remote
{
	public String[] listUsers() throws RemoteException;
	public String[] listRepositories() throws RemoteException;
	
	public boolean isUserExisted(String userId) throws RemoteException;
	public boolean isSessionExisted(String sessionId) throws RemoteException;
	public boolean isRepositoryExisted(String reposKey) throws RemoteException;
	
	//long transaction locks
	public void releaseCheckedOutEntries(String reposKey) throws RemoteException;
	
	//short transaction locks
	public void releaseLocksByUserId(String userId) throws RemoteException;
	public void releaseLocksBySessionId(String sessionId) throws RemoteException;
	public void releaseLocksByRepositoryKey(String reposKey) throws RemoteException;
	
	//authentication
	public boolean serverPasswordAuthentication(String password) throws RemoteException;

}
