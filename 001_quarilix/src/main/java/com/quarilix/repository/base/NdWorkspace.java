/*
 * Defines a workspace, which is both a repository and a workspace directory, and the collaborators
 * it hands out: authorization, implicit and explicit lock managers, operation, connection and
 * version managers, encryption and protected-content support, entry filters and credentials.
 * Setter and getter pairs let the version managers, encryption manager, credentials provider and
 * version system admin be replaced. Listeners can be registered for workspace events and for
 * entering versioning offline mode, and flags control event sending, encryption, version-status
 * caching and whether the version manager is online.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.crypto.NdEncryptionManager;

public interface NdWorkspace extends NdRepository, NdWorkspaceDirectory 
{
	public void addWorkspaceListener(NdWorkspaceListener __l); 
	public void removeWorkspaceListener(NdWorkspaceListener __l);
	public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager() throws NdRepositoryException;


	public NdRepositoryImplicitLockManager getImplicitLockManager() throws NdRepositoryException;

	public NdRepositoryExplicitLockManager getExplicitLockManager() throws NdRepositoryException;

	public NdWorkspaceOperationManager getWorkspaceOperationManager();

	public NdWorkspaceConnectionManager getWorkspaceConnectionManager();

	public NdWorkspaceVersionManager getWorkspaceVersionManager();

	public void setWorkspaceVersionManager(NdWorkspaceVersionManager __versionManager);

	 
	public NdEncryptionManager getEncryptionManager();

	 
	public void setEncryptionManager(NdEncryptionManager __encryptionManager);


	public NdRepositoryVersionSystemAdmin getRepositoryVersionSystemAdmin();

	public void setRepositoryVersionSystemAdmin(NdRepositoryVersionSystemAdmin __versionSystemAdmin);

	
	/**
	 * Returns the NdVersioningSystemVersionManager, whose batch queries take arrays of locations.
	 */
	public NdVersioningSystemVersionManager getSystemVersionManager();
	public void setSystemVersionManager(NdVersioningSystemVersionManager __systemVersionManager);

	
	public void addEntryFilter(NdRepositoryEntryFilter __filter);
	public NdRepositoryEntryFilter[] getEntryFilters();

	
	public String getWorkspaceUser();
	
	public boolean isVersioned();

	
	public boolean isVersionStatusCached();
	
	public void setVersionStatusCached(boolean __on);
	
	public void enablePersistentVersionManagerConnection(boolean _enable) throws NdRepositoryException; 
	public void setCredentialsProvider(NdCredentialsProvider __credentialsProvider);
	public NdCredentialsProvider getCredentialsProvider();

	/**
	 * Takes the loading context and a location and answers the version to load as a String.
	 */
	public String getVersionToLoad(NdWorkspaceItemLoadingContext __loadingContext, NdLocation __location) throws NdRepositoryException;

	public void openConnection(int _mode, boolean _unique) throws NdRepositoryException;

	public NdRepositoryException getConnectionException();

	public String[] getPrivilegedUsers() throws NdRepositoryException;
	public boolean isAuthenticatedUserPrivileged();

	/**
	 * NdVirtualWorkspaceItemFactory calls decrypt on this object to read protected virtual
	 * content.
	 */
	public NdProtectedWorkspaceSupport getProtectedWorkspaceSupport();

	public boolean isEventSendingEnabled();
	
	public void setEventSendingEnabled(boolean _isEventSendingEnabled);



	public boolean isEncryptionEnabled();

	public void enableEncryption(boolean _enableEncryption);

	public boolean isProtectionBeingChanged(NdLocation __location);

	public void addVersioningOfflineModeEnteredListener(NdVersioningOfflineModeEnteredListener __listener);
	public void removeVersioningOfflineModeEnteredListener(NdVersioningOfflineModeEnteredListener __listener);

	public boolean isVersionManagerOnline();
	public void setVersionManagerOnline(boolean __isOnline);

}
