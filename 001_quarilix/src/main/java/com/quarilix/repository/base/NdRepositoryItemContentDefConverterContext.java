package com.quarilix.repository.base;

/**
 * Context information containing data required by an attribute converter.
 */
public class NdRepositoryItemContentDefConverterContext implements
        NdRepositoryItemContentConverterContext {

    /**
     * Confiugure the context with the repository and the repository item.
     *
     * @param repository The <code>NdRepository</code>.
     * @param repositoryItem The <code>NdRepositoryItem</code>
     */
    public NdRepositoryItemContentDefConverterContext(
            NdRepository repository,
            NdRepositoryItem repositoryItem) {
        // Both references are stored as given, with no null check, so a converter reading this
        // context gets whatever was passed, including null.
        this.repository = repository;
        this.repositoryItem = repositoryItem;
    }

    /**
     * Get the repository.
     *
     * @return The repository.
     */
    public NdRepository getRepository() {
        return repository;
    }

    /**
     * Get the repository item.
     *
     * @return The repository item.
     */
    public NdRepositoryItem getRepositoryItem() {
        return repositoryItem;
    }

    /**
     * The class has no setters, so the context always reports the pair it was built with.
     */
    private NdRepository repository = null;
    private NdRepositoryItem repositoryItem = null;
}
