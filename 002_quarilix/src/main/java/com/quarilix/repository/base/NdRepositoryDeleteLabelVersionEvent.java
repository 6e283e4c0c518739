/*
 * Version event for removing a label from a single entry, holding the label, the entry and a
 * revision identifier.
 */
package com.quarilix.repository.base;

public class NdRepositoryDeleteLabelVersionEvent extends NdRepositoryVersionEvent {
    private String label;

    private String revisionId;

    private NdRepositoryEntry entry;

    public NdRepositoryDeleteLabelVersionEvent(NdRepository repository,
                                               NdRepositoryDirectory repositoryDirectory,
                                               NdRepositoryEntry repositoryEntry,
                                               String s, String s1, int i) {
        super(repository, repositoryDirectory, i);
        // Defaults the revision id to the text "current revision"; a non-null s1 replaces it, so
        // getRevisionId never returns null. For example, s1 of null gives "current revision",
        // while "1.4" gives "1.4".
        revisionId = "current revision";
        label = s;
        if(s1 != null)
            revisionId = s1;
        entry = repositoryEntry;
    }

    public String getLabel() {
        return label;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public NdRepositoryEntry getEntry() {
        return entry;
    }
}
