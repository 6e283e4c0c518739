/*
 * Records where an instantiation source points: the repository, the folder/item entry name, an
 * optional version id and the element's path. getRepositoryEntryName passes the stored name and
 * repository to NdRepositorySupport.cloneEntryName instead of returning the field itself.
 */
package com.quarilix.template.engine.source;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.template.engine.NdSourceInfo;

public class NdInstantiationSourceInfo implements NdSourceInfo {
    private NdRepositoryEntryName entryName;
    private NdRepository repository;
    private String versionId;
    private String path;

    /**
     * Package-private, so only code in this package builds it; verId may be null when no loading
     * context was available.
     */
    NdInstantiationSourceInfo(NdRepository repo, NdRepositoryEntryName name, String verId, String path) {
        repository = repo;
        entryName = name;
        versionId = verId;
        this.path = path;
    }

    @Override
    public NdRepositoryEntryName getRepositoryEntryName() {
        return NdRepositorySupport.cloneEntryName(repository, entryName);
    }

    @Override
    public String getVersionId() {
        return versionId;
    }

    @Override
    public String getPath() {
        return path;
    }
}
