package com.quarilix.repository.base;

/**
 * @quarilix.tags
 *
 * @quarilix.level public
 *
 * @quarilix.usage A repository connection can be an optimized repository
 * connection if the repository can optimize a copy operation. If the source
 * data is stored using a FileSource, and the target repository is from the same
 * NdRepositoryConnection, the optimized implementation can perform the copy by
 * using FileSource.saveAs() method. The FileSource implementation has the
 * knowledge of the implemented storage media so it should be the responsibility
 * of the FileSource to optimize the copy operation.
 */
public interface NdOptimizedRepository extends NdRepository
{
  /**
   * When the source and target repository items are from the same repository
   * connection then the source repository can optimize the copy operation
   * if this method is invoked.
   *
   * Caller must acquire a write lock on the target object prior to invoking 
   * this method.
   *
   * @param source
   * @param target
   * @param attributesToSet If the array contains at least 1 attribute and the 
   * source and target are from different repository connections then the copy 
   * operation ignores the array content. If the array is empty or null and the 
   * source and the target are from the same connection  the copy operation 
   * copies all the source attributes to the target entry.
   * @throws NdRepositoryException
   */
  void copyItem(NdRepositoryItem source,
                NdRepositoryItem target,
                NdRepositoryEntryAttribute[] attributesToSet)
   throws NdRepositoryException;

  /**
   * This method provides a more selective way to copy attributes than
   * the copyItem method does. The copyEntryAttributes copies only the
   * attributes of the passed entries and the implementation obligation
   * is to copy all the attributes passed in the array. The method does
   * not support collection attributes.
   *
   * Caller must acquire a write lock on the target object prior to invoking 
   * this method.
   *
   * @param source
   * @param target
   * @param attributesToSet If the array contains at least 1 attribute then
   * the copy operation ignores the array content. If the array is empty or
   * null the copy operation copies all the source attributes to the target
   * entry.
   * @throws NdRepositoryException
   */
  void copyEntryAttributes(NdRepositoryEntry source,
                           NdRepositoryEntry target,
                           NdRepositoryEntryAttribute[] attributesToSet)
   throws NdRepositoryException;
}
