/*
 * Mutable version result pairing a label with a revision string. Both start as null and are set
 * independently through plain setters.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionLabelResultSet extends NdRepositoryVersionResultSet  {
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public String getRevision() {
        return revision;
    }
    
    public void setRevision(String revision) {
        this.revision = revision;
    }
    
    private String label;
    private String revision;
}
