package com.quarilix.repository.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server poster interface for administration.
 */
public interface NdRepositoryAccessorPoster extends Remote
{
    /**
     * List all the connected users information.
     * @return A array of strings  of all the connected users infomation. 
     */
    public String[] listUsers() throws RemoteException;

    /**
     * List all the repositories infomation and locks in the repositories.
     * @return A array of strings  of all the repositories infomation and locks in the repositories.
     */
    public String[] listRepositories() throws RemoteException;

    /**
     * Check if user id is in the client list.
     * @param userId A valid client user Id. 
     * @return true if the user id is in the client list.
     */
    public boolean isUserExisted(String userId) throws RemoteException;

    /**
     * Check if session Id is in the client list.
     * @param sessionId A valid client session Id.
     * @return true if the session id is in the client list.
     */
    public boolean isSessionExisted(String sessionId) throws RemoteException;

    /**
     * Check if the repository key is in the server list.
     * @param repositoryKey A valid repository key.
     * @return true if the repository key is in the server list.
     */
    public boolean isRepositoryExisted(String repositoryKey) throws RemoteException;

    /**
     * Release the locks by providing a special client user Id.
     * @param userId A valid client user Id.
     */
    public void releaseLocksByUserId(String userId) throws RemoteException;

    /**
     * Release the locks by providing a special client Session Id.
     * @param sessionId A valid client session Id.
     */
    public void releaseLocksBySessionId(String sessionId) throws RemoteException;

    /**
     * Release the locks by providing a repository key.
     * @param repositoryKey A valid repository key.
     */
    public void releaseLocksByRepositoryKey(String repositoryKey) throws RemoteException;

    /**
     * Authenticate the proved password with the repository server password.
     *
     * @param password A password string.
      @return true if the proved password is also the repository server password.
     */
    public boolean serverPasswordAuthentication(String password) throws RemoteException;

}
