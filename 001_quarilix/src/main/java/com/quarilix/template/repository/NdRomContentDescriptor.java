/*
 * Carries one piece of string content with its repository attributes, the location and key it came
 * from, and a location and key assigned to it later. The original pair is fixed at construction;
 * the new pair starts null and is filled in through setters. Attribute arrays are copied on the
 * way in and out, so callers never hold the internal array.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.DeterminatorKey;

public class NdRomContentDescriptor {
    private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];

    private String content;
    private NdRepositoryEntryAttribute[] attributes;
    private NdLocation originalLocation;
    private DeterminatorKey originalGuid;
    private NdLocation newLocation;
    private DeterminatorKey newGuid;

    public NdRomContentDescriptor(String content, NdRepositoryEntryAttribute[] attributes, NdLocation originalLocation, DeterminatorKey originalGuid) {
        this.content = content;
        this.originalLocation = originalLocation;
        this.originalGuid = originalGuid;
        // A null array becomes the shared EMPTY_ATTRIBUTES, which has no elements and so cannot
        // carry changes between instances. Otherwise only the array is copied; its elements stay
        // shared with the caller.
        if (attributes != null) {
            this.attributes = new NdRepositoryEntryAttribute[attributes.length];
            System.arraycopy(attributes, 0, this.attributes, 0, attributes.length);
        } else {
            this.attributes = EMPTY_ATTRIBUTES;
        }
    }

    /**
     * Deep-copies each attribute through NdRepositoryEntryAttribute's copy constructor, unlike the
     * other constructor and setAttributes; content, locations and keys stay shared references. A
     * null other throws NullPointerException.
     */
    public NdRomContentDescriptor(NdRomContentDescriptor other) {
        this.originalLocation = other.originalLocation;
        this.originalGuid = other.originalGuid;
        this.content = other.content;
        this.newLocation = other.newLocation;
        this.newGuid = other.newGuid;
        this.attributes = new NdRepositoryEntryAttribute[other.attributes.length];
        for (int i = 0; i < this.attributes.length; i++) {
            this.attributes[i] = new NdRepositoryEntryAttribute(other.attributes[i]);
        }
    }

    /**
     * Returns a fresh array on each call: reordering it leaves this descriptor unchanged, but its
     * elements are the same objects.
     */
    public NdRepositoryEntryAttribute[] getAttributes() {
        NdRepositoryEntryAttribute[] temp = new NdRepositoryEntryAttribute[this.attributes.length];
        System.arraycopy(this.attributes, 0, temp, 0, temp.length);
        return temp;
    }

    /**
     * Unlike the constructor, null is not mapped to EMPTY_ATTRIBUTES; reading attributes.length
     * throws NullPointerException.
     */
    public void setAttributes(NdRepositoryEntryAttribute[] attributes) {
        this.attributes = new NdRepositoryEntryAttribute[attributes.length];
        System.arraycopy(attributes, 0, this.attributes, 0, attributes.length);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DeterminatorKey getNewGuid() {
        return newGuid;
    }

    /**
     * newGuid and newLocation have no tie to each other; setting one leaves the other null until
     * it is set too.
     */
    public void setNewGuid(DeterminatorKey newGuid) {
        this.newGuid = newGuid;
    }

    public NdLocation getNewLocation() {
        return newLocation;
    }

    public void setNewLocation(NdLocation newLocation) {
        this.newLocation = newLocation;
    }

    public NdLocation getOriginalLocation() {
        return originalLocation;
    }

    public DeterminatorKey getOriginalGuid() {
        return originalGuid;
    }
}
