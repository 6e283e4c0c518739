package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryChangedEvent;

/**
 * Generates event when a change occurs in a JDBC repository.
 *
 * @see com.quarilix.repository.base.NdRepositoryEntryChangedEvent
 */

public class NdJdbcRepositoryEntryChangedEvent extends NdRepositoryEntryChangedEvent {

    /**
     * Create an <code>NdJdbcRepositoryEntryChangedEvent</code>.
     *
     * @param pRepository         The JDBC repository in which the change occurred.
     * @param pRepositoryEntry    An entry in the repository that was added, deleted, or changed.
     * @param pPhysicalDescProper The physical description of the JDBC entry
     */

    public NdJdbcRepositoryEntryChangedEvent(NdJdbcRepository pRepository, NdJdbcRepositoryEntry pRepositoryEntry, Object pPhysicalDescProper) {
        super(pRepository, pRepositoryEntry);
        physicalDescription = pPhysicalDescProper;
    }

    /***
     * The physical description of a JDBC entry
     */
    private Object physicalDescription;

    /**
     * Returns the physical description of the JDBC entry
     *
     * @return the physical description of this JDBC entry
     */
    public Object getPhysicalDescription() {
        // A null description becomes "", so listeners never receive null here.
        if (physicalDescription != null) {
            return physicalDescription.toString();
        } else {
            return "";
        }
    }
}
