/*
 * Version event for creating something under a root, storing that root string with the data kept
 * by NdRepositoryVersionEvent.
 */
package com.quarilix.repository.base;

public class NdRepositoryCreateVersionEvent extends NdRepositoryVersionEvent {
    private String root;

    public NdRepositoryCreateVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, String s, int i) {
        super(repository, repositoryDirectory, i);
        root = s;
    }

    public String getRoot() {
        return root;
    }
}
