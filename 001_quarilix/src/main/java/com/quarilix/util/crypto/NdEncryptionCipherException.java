/*
 * Reports failures to make a cipher or its key, or to encrypt or decrypt; the second constructor
 * also keeps the underlying error.
 */
package com.quarilix.util.crypto;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a value cannot be encrypted or decrypted, or a cipher cannot be made.
 */
public class NdEncryptionCipherException extends NdWrappedException
{
    public NdEncryptionCipherException(String message)
    {
        super(message);
    }

    public NdEncryptionCipherException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
