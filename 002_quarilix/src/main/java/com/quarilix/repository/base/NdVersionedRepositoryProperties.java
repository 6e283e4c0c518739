package com.quarilix.repository.base;

/**
 * Marker interface for the properties of a particular repository integration.
 */

public interface NdVersionedRepositoryProperties
{
}
