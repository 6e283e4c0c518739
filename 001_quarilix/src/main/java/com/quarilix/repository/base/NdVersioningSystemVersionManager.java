/*
 * Declares how a versioning system is queried by location. Single-location calls return the server
 * entries, the content as a String and the attributes. Lock infos, histories, labels and status
 * infos are fetched in batches from an array of locations, and setRepository attaches the manager
 * to a repository.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public interface NdVersioningSystemVersionManager 
{
	public NdVersioningSystemEntry[] getServerEntries(NdLocation location) throws NdRepositoryException;
	public String getContent(NdLocation location) throws NdRepositoryException;
	public NdRepositoryEntryAttribute[] getAttributes(NdLocation location) throws NdRepositoryException;
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdLocation[] __locations) throws NdRepositoryException;
	public NdRepositoryVersionHistory[][] getHistories(NdLocation[] __locations) throws NdRepositoryException;
	public NdRepositoryVersionLabel[][] getLabels(NdLocation[] __locations) throws NdRepositoryException;
	public NdRepositoryVersionResultSet[] getStatusInfos(NdLocation[] __locations) throws NdRepositoryException;
	public void setRepository(NdRepository __repository) throws NdRepositoryException;
	public void enablePersistentConnection(boolean _enable) throws NdRepositoryException;
}
