/*
 * NdExternalClassBase raises it when merging properties finds one name with two types; the message
 * gives both type names.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class inherits two properties of one name whose types disagree.
 */
public class NdInconsistentPropertySignatureException extends NdWrappedException
{
    public NdInconsistentPropertySignatureException(String message)
    {
        super(message);
    }
}
