package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

import java.io.Serializable;

/**
 * A version label.
 */
public class NdRepositoryVersionLabel implements Serializable {

    /**
     * Configure with a label, a revision, and a location.
     * @param label The label.
     * @param revision The revision.
     * @param location The location.
     */
    public NdRepositoryVersionLabel(String label, String revision, NdLocation location) {
        // Values are stored as given with no checks. There are no setters, so they stay fixed
        // after construction.
        this.label = label;
        this.revision = revision;
        this.location = location;
    }

    /**
     * Get the version revision.
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Get the version label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the location of the version.
     */
    public NdLocation getLocation() {
        return location;
    }

    private String revision;
    private String label;
    private NdLocation location;
}
