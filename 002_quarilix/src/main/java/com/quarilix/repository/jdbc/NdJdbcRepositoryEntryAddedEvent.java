package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAddedEvent;

/**
 * Generates event when an entry is added to a JDBC repository.
 *
 * @see com.quarilix.repository.base.NdRepositoryEntryAddedEvent
 */

public class NdJdbcRepositoryEntryAddedEvent extends NdRepositoryEntryAddedEvent {


    /**
     * Creates an <code>NdJdbcRepositoryEntryAddedEvent</code>.
     *
     * @param pRepository         The JDBC repository to which the entry was added.
     * @param pRepositoryEntry    The entry that was added.
     * @param pDirectory          The entry's parent directory.
     * @param pPhysicalDescProper The physical description of the added entry that varies according to JDBC repository implementation
     */

    public NdJdbcRepositoryEntryAddedEvent(NdJdbcRepository pRepository, NdJdbcRepositoryDirectory pDirectory, NdJdbcRepositoryEntry pRepositoryEntry, Object pPhysicalDescProper) {
        super(pRepository, pDirectory, pRepositoryEntry);
        physicalDescription = pPhysicalDescProper;
    }

    /***
     * The physical description of a JDBC entry
     */
    private Object physicalDescription;
    /**
     * Returns the physical description of the added entry that varies according to the JDBC implementation
     *
     * @return the physical description of the added entry that varies according to JDBC repository implementation
     */
    public Object getPhysicalDescription() {
        // Always returns a String, never null. A null description becomes "", otherwise the
        // value's toString().
        if (physicalDescription != null) {
            return physicalDescription.toString();
        } else {
            return "";
        }
    }

}
