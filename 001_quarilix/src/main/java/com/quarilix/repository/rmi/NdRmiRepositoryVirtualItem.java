package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.io.Serializable;

/**
 * Serializable stand-in for an NdRepositoryItem.
 * The client builds the real item from its type and attributes through the registered entry factory.
 */
class NdRmiRepositoryVirtualItem implements NdRepositoryRemoteEntry, Serializable {
    /**
     * These fields are carried by serialization.
     */
    private String itemType;
    private String name;
    private NdRepositoryEntryAttribute[] attributes;

    NdRmiRepositoryVirtualItem(String name,
                               NdRepositoryEntryAttribute[] attributes,
                               String type) {
        this.name = name;
        // The array is kept as passed, not copied.
        this.attributes = attributes;
        itemType = type;
    }

    /**
     * Returns the held array itself, so a caller's changes show in this item.
     */
    NdRepositoryEntryAttribute[] getAttributes() {
        return attributes;
    }

    String getItemType() {
        return itemType;
    }

    /**
     * Returns the name of the entry.
     *
     * @return the name of the entry.
     **/
    public String getName() {
        return name;
    }

    /**
     * A virtual item is never a folder.
     *
     * @return always false.
     **/
    public boolean isDirectory() {
        return false;
    }
}
