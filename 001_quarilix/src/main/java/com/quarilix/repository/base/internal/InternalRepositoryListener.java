package com.quarilix.repository.base.internal;

/**
 * Marks a listener that belongs to the repository's own layers (such as the template manager)
 * rather than to an outside client of a workspace.
 */
public interface InternalRepositoryListener
{
}
