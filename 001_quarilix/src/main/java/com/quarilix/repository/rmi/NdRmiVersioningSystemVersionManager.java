/*
 * Fulfils NdVersioningSystemVersionManager for RMI connections with fixed answers and no remote
 * calls. The constructor stores the connection passed in. The setters and
 * enablePersistentConnection return at once, and every query ignores the locations it is given.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.naming.NdLocation;

/**
 * An NdVersioningSystemVersionManager for RMI connections.
 * All operations are empty implementations: they do nothing or return empty results.
 */
public class NdRmiVersioningSystemVersionManager implements NdVersioningSystemVersionManager {
    private NdRmiVersioningRepositoryConnection connection;

    public NdRmiVersioningSystemVersionManager(NdRmiVersioningRepositoryConnection connection) {
        this.connection = connection;
    }

    public void enablePersistentConnection(boolean persistent) throws NdRepositoryException{}

    /**
     * The repository is not stored; later queries return the same empty results.
     */
    public void setRepository(NdRepository repository) throws NdRepositoryException {}
    
    public NdVersioningSystemEntry[] getServerEntries(NdLocation parentItemLocation) throws NdRepositoryException {
        return new NdVersioningSystemEntry[0];
    }

    /**
     * Returns null rather than an empty string, so callers must handle a missing content value.
     */
    public String getContent(NdLocation itemLocation) throws NdRepositoryException {
        return null;
    }

    public NdRepositoryEntryAttribute[] getAttributes(
            NdLocation itemLocation) throws NdRepositoryException {
        return new NdRepositoryEntryAttribute[0];
    }

    public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdLocation[] items) throws NdRepositoryException {
        return new NdRepositoryEntryLockInfo[0];
    }

    public NdRepositoryVersionHistory[][] getHistories(NdLocation[] sourceItemLocations) throws NdRepositoryException {
        // The outer array has length zero whatever number of locations is passed: three locations
        // still yield an empty result. The same holds for getLabels and getStatusInfos.
        return new NdRepositoryVersionHistory[0][];
    }

    public NdRepositoryVersionLabel[][] getLabels(NdLocation[] sourceItemLocations) throws NdRepositoryException {
        return new NdRepositoryVersionLabel[0][];
    }

    public NdRepositoryVersionResultSet[] getStatusInfos(NdLocation[] sourceItemLocations) throws NdRepositoryException {
        return new NdRepositoryVersionResultSet[0];
    }
}
