/*
 * NdExternalClassBase raises it when merging members finds the same name and parameter types with
 * different return types; the message names both types.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class inherits two methods of one name and parameters whose signatures disagree.
 */
public class NdInconsistentMethodSignatureException extends NdWrappedException
{
    public NdInconsistentMethodSignatureException(String message)
    {
        super(message);
    }
}
