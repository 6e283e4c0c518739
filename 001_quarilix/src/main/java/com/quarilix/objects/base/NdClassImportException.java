/*
 * Exception that carries only a message; provider lookups such as findExternalClass and
 * findExternalCollectionClass declare it.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class provider cannot import an external class.
 */
public class NdClassImportException extends NdWrappedException
{
    public NdClassImportException(String message)
    {
        super(message);
    }
}
