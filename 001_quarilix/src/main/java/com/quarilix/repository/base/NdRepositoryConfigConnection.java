package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;

/**
 * This interface must be implemented by a repository connection to support
 * loading the base repository configuration  from a repository.
 */
public interface NdRepositoryConfigConnection
{
  /**
   * Returns the base configuration loaded from the repository itself.
   */
  NdRepositoryConfig getBaseRepositoryConfig()
  throws NdRepositoryException;
}
