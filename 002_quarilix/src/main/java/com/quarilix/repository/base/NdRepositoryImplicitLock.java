package com.quarilix.repository.base;

/**
 * This is an interface for locks used implicitly when accessing
 * the repository.
 */
public interface NdRepositoryImplicitLock
{
}
