package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.server.NdRepositoryAccessor;

/** NdRmiAccessorFactory interface is used to bind the custom implementation
  of the server part of Repository Explorer to the client side.
 */
public interface NdRmiAccessorFactory {
  /** returns an instance of implementation of NdRepositoryAccessor interface.

    @param jndi JNDI repository reference string array. The array has two strings: JNDI name and JNDI context
    prefix:
    <ul>
    <li>JNDI name</li>
      Name of the related object.
    <li>JNDI context prefix</li>
      Context of the related object.
    </ul>
  */
  public NdRepositoryAccessor newRmiAccessorInstance(String[] jndi) throws NdRepositoryException;
}
