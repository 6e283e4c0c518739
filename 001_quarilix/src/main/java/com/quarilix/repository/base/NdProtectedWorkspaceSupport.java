package com.quarilix.repository.base;

/**
 * This interface allows to encrypt and decrypt workspace data. A object
 * attached to the NdProtectedWorkspaceConnection can implement this interface
 * so that the storage procedures can encrypt the data that they save to or
 * retrieve from the Workspace.
 *
 * @quarilix.tags
 *
 * @quarilix.level public
 */
public interface NdProtectedWorkspaceSupport
{
  /**
   * Data saved through encrypt is read back through decrypt, so decrypt must reverse encrypt
   * exactly.
   */
  byte[] encrypt(byte[] clearText)
  throws NdRepositoryException;

  byte[] decrypt(byte[] cypherText)
  throws NdRepositoryException;
}
