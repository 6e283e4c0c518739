/*
 * Supplies versioning info for a project's root by handing the embedded RMA project's ROM project
 * to the inherited EntryVersioningInfo logic as its entry.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomProject;

public class ProjectRootEntry extends EntryVersioningInfo {
    
    private final NdRomProject rootEntry;
    
    public ProjectRootEntry(final NdRmaProject rmaProject) {
        super(rmaProject);
        EmbeddedRmaProjectImpl rmaProjectImpl = (EmbeddedRmaProjectImpl)rmaProject;
        rootEntry = rmaProjectImpl.getRomProject();
    }
    
    protected NdRomEntry getEntry() {
        return rootEntry;
    }
}
