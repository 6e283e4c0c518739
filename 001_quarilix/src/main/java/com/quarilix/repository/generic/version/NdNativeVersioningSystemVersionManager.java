/*
 * Adapts a versioning repository connection to the versioning-system version-manager interface by
 * choosing one delegate version manager and forwarding each query to it. The constructor tries to
 * open a storage repository for the connection and lets that repository's configuration choose
 * between the zip and native delegates, using the native one when no storage repository can be
 * obtained. The seven query methods open the delegate's connection lazily through ensureConnected
 * before forwarding, so no connection is opened until the first query.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;

public class NdNativeVersioningSystemVersionManager implements NdVersioningSystemVersionManager {
	/**
	 * Chosen once in the constructor and never replaced; it receives every forwarded query.
	 */
	private NdNativeRepositoryVersionManager delegateManager;
	/**
	 * Set only by ensureConnected, after the delegate's openConnection has returned.
	 */
	private boolean connected;
	
	public NdNativeVersioningSystemVersionManager(NdNativeVersioningRepositoryConnection con) throws NdRepositoryException {
		NdRepository storageRep = null;
		
		try {
			storageRep = NdRepositoryFactory.newStorageRepository((NdWorkspaceConnection) con.getRepositoryConnection());
			
			if (storageRep != null) {
				storageRep.openConnection(1);
			}
		} catch (NdRepositoryException e) {
			// A failure to open is treated the same as a factory returning null, so either case
			// falls through to the native delegate instead of failing construction.
			storageRep = null;
		}
		
		// Use the version manager configured for the storage repository, falling back to the native one
		if (storageRep == null) {
			delegateManager = new NdNativeRepositoryVersionManager(con);
		} else {
			NdRepositoryConfig repConf = storageRep.getRepositoryConfig(); 
			
			// The exact fully qualified factory class name selects the zip delegate, and any other
			// name selects the native one. If the storage repository has no config, or no version
			// manager config, the constructor throws IsNotAVersioningRepository with the
			// repository name.
			if (repConf != null && repConf.getRepositoryVersionManagerConfig() != null) { 
				if (repConf.getRepositoryVersionManagerConfig().getRepositoryVersionManagerFactory().getJavaName().equals("com.quarilix.repository.generic.version.NdZipRepositoryVersionManager")) {
					delegateManager = new NdZipRepositoryVersionManager(con);
				} else {
					delegateManager = new NdNativeRepositoryVersionManager(con);
				}
			} else throw new NdRepositoryException(NdStrings.formatOne("IsNotAVersioningRepository", con.getRepositoryConnection().getRepositoryName()));
		}
	}
	
	/**
	 * If openConnection throws, the flag stays false, so the next query tries to open the
	 * connection again.
	 */
	void ensureConnected() throws NdRepositoryException {
		if (!connected) {
			delegateManager.openConnection();
			connected = true;
		}
	}
	
	public NdVersioningSystemEntry[] getServerEntries(NdLocation location) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.listVersionedChildren(location);
	}

	public String getContent(NdLocation location) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.getVersionedContent(location);
	}

	public NdRepositoryEntryAttribute[] getAttributes(NdLocation location) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.getVersionedAttributes(location);
	}

	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdLocation[] locs) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.getVersionedLockInfos(locs);
	}

	public NdRepositoryVersionResultSet[] getStatusInfos(NdLocation[] locs) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.getVersionedResultSets(locs);
	}

	public NdRepositoryVersionLabel[][] getLabels(NdLocation[] locs) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.getVersionedLabels(locs);
	}

	public NdRepositoryVersionHistory[][] getHistories(NdLocation[] locs) throws NdRepositoryException {
		ensureConnected();
		return delegateManager.getVersionedHistories(locs);
	}

	public void setRepository(NdRepository rep) throws NdRepositoryException {
	}

	public void enablePersistentConnection(boolean peristent) throws NdRepositoryException {
	}

}
