package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Interface describing factory responsible for creating instances of <code>NdUrlRepositoryEntry</code>.
 * 
 */
public interface NdUrlRepositoryEntryFactory
{
  /**
   * Must return the entry named entryName within urlDirectory; both lookupRepositoryEntry methods
   * return the result unchanged.
   */
  public NdUrlRepositoryEntry getUrlRepositoryEntry( 
                                NdUrlRepositoryDirectory urlDirectory, 
                                String entryName ) throws NdRepositoryException;
}
