/*
 * Repository exception carrying only a message; its package-private constructor means only code in
 * this package raises it.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;

public class NdRmiServerConfigException extends NdRepositoryException
{
    NdRmiServerConfigException(String message)
    {
        super(message);
    }
}
