package com.quarilix.repository.base;

/**
 * This interface is responsible to test that the connection provided by
 * a repository connection can be used to open a repository.
 * In some cases, not all of the information's needed by the connection
 * are present. If those informations are present it is possible to
 * make a "lite connection" to the repository to check if all of the
 * properties are valid and if the credentials can be used to open the
 * repository.
 *
 * @quarilix.tags
 *
 * @quarilix.level public
 */
public interface NdOptimizedRepositoryConnectionTester
{
  /**
   * Test a connection to the repository. If the call succeeds then the
   * connection is valid and the credentials can be used to open the repository.
   *
   * @throws NdRepositoryException
   */
  void testConnection()
  throws NdRepositoryException;
}
