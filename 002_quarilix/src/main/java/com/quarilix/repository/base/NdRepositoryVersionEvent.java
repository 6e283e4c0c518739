/*
 * Abstract base of the version events. It stores a directory and an order number beside the
 * repository passed up to the repository event, and subclasses add entries, labels and revisions.
 */
package com.quarilix.repository.base;

public abstract class NdRepositoryVersionEvent extends NdRepositoryEvent {
        
    public NdRepositoryVersionEvent(NdRepository repository, NdRepositoryDirectory directory, int eventOrder) {
        super(repository);
        this.repositoryDirectory = directory;
        this.eventOrder = eventOrder;
    }
                    
    public NdRepositoryDirectory getRepositoryDirectory() {
        return repositoryDirectory;
    }
        
    public int getEventOrder() {
        return eventOrder;
    }
    
    private NdRepositoryDirectory repositoryDirectory;
    /**
     * Stored as given; nothing here checks its range or uniqueness.
     */
    private int eventOrder;
}
