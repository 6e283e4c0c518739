/*
 * Supplies the key spec from which NdEncryptionCipher builds its secret key;
 * NdEncryptionCipherFactory makes it by reflection.
 */
package com.quarilix.util.crypto;

import java.security.spec.KeySpec;

/**
 * Makes the key of a cipher. An {@link NdEncryptionCipherFactory} names its parameter factory
 * by class; the class needs a public constructor without arguments.
 */
public interface NdEncryptionCipherParameterFactory
{
    KeySpec createKeySpec() throws NdEncryptionCipherException;
}
