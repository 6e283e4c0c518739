package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryVersionException;

/**
 * An interface for repositories to serialize and deserialize the internal state
 * (owner, locktime, count) of a version controlled item.
 * 
 */
public interface NdRepositoryVersionInfoStateSerializer
{
    /**
     * Interface fields are implicitly public, static and final, so every implementer shares this
     * one suffix. Changing it affects all of them at once.
     */
    public static final String VERSION_INFO_FILE_NAME_SUFFIX = "_version_info.xml";

    /**
     * Serialize the version control state information of an item and write it
     * to a persistent storage.
     * @exception NdRepositoryVersionException
     */
    public void serializeVersionInfoState(NdRepositoryDirectory directory, NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException;
    
    /**
     * Deserialize the version control state information of an item into a 
     * VersionInfoTable object.
     * @param itemName the name of the item
     * @return NdNativeRepositoryVersionInfoTable
     * @exception NdRepositoryVersionException
     */
    public NdNativeRepositoryVersionInfoTable deserializeVersionInfoState(NdRepositoryDirectory directory, String itemName) throws NdRepositoryVersionException;
    
    /**
     * Return the containing directory as an NdRepositoryDirectory
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry entry) throws NdRepositoryVersionException;

}
