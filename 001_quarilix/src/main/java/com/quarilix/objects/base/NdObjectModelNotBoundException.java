/*
 * Carries no message; only the no-argument constructor exists, and getRuntimeBinding of classes,
 * methods and enumeration items declares it.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class or member of the object model has no runtime binding: it describes a class model only.
 */
public class NdObjectModelNotBoundException extends NdWrappedException
{
    public NdObjectModelNotBoundException()
    {
        super();
    }
}
