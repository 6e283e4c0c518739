/*
 * Satisfies NdRepositoryVersionSystemAdmin for RMI connections without contacting any server:
 * every method returns at once, reads none of its arguments and throws nothing.
 * NdRmiVersioningRepositoryConnection builds its admin factory from this class's fully qualified
 * name as a string, so renaming or moving the class must be mirrored in that string.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;

/**
 * An NdRepositoryVersionSystemAdmin for RMI connections.
 * All operations are empty implementations.
 */
public class NdRmiRepositoryVersionSystemAdmin implements NdRepositoryVersionSystemAdmin {
    
    public void createVersioningRepository(NdRepositoryConfig versioningRepository) throws NdRepositoryException {}
    
    public void removeVersioningRepository(NdVersioningRepositoryConnection versioningRepositoryConnection)
            throws NdRepositoryException {}
    
    /**
     * Neither the workspace nor the versioning repository is touched; callers see success with no
     * change.
     */
    public void createRepositoryWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {}
    
    public void removeRepositoryWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {}
    
    /**
     * @return always an empty array
     */
    public NdRepositoryEntryLockInfo[] listCheckedOutEntries(NdLocation location, boolean store, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {
        return new NdRepositoryEntryLockInfo[0];
    }

    /**
     * Single-location variant with a store flag; like the array variant below, it releases nothing
     * and ignores the message.
     */
    public void releaseCheckedOutEntries(NdLocation sourceItemLocation, boolean store, String message, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {}

    public void releaseCheckedOutEntries(NdLocation[] sourceItemLocations, String message, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {}
    
    /**
     * Committing and updating the workspace configuration both return with no effect.
     */
    public void commitWorkspaceConfiguration(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {}
    
    public void updateWorkspaceConfiguration(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException {}
}
