/*
 * Builds a fixed TripleDES key spec. The seed string is hashed with SHA-256, and the first 24
 * bytes of the 32-byte digest become the key, so every call derives the same key from the same
 * constant. Both checked failures, a missing digest algorithm or a rejected key, are rethrown as
 * NdEncryptionCipherException with the original message and cause.
 */
package com.quarilix.util.crypto.java;

import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherParameterFactory;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.spec.DESedeKeySpec;

/**
 * The default key of the <code>TripleDES</code> cipher of repository configurations: a key
 * built into the program. A password encrypted with it is hidden from casual reading of a
 * configuration file, not from someone who has the program.
 */
public class NdJavaTripleDESKeySpecFactory implements NdEncryptionCipherParameterFactory
{
    private static final String KEY_SEED = "com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory";

    public NdJavaTripleDESKeySpecFactory()
    {
    }

    public KeySpec createKeySpec() throws NdEncryptionCipherException
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
            // DES_EDE_KEY_LEN is 24. Arrays.copyOf cuts the 32-byte digest down to that length,
            // the key size DESedeKeySpec reads.
            return new DESedeKeySpec(Arrays.copyOf(digest, DESedeKeySpec.DES_EDE_KEY_LEN));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new NdEncryptionCipherException(e.getMessage(), e);
        }
        catch (InvalidKeyException e)
        {
            throw new NdEncryptionCipherException(e.getMessage(), e);
        }
    }
}
