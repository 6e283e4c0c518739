/*
 * Holds a secret key, built once from a key spec, and runs the named JCE cipher over whole byte
 * arrays in either direction. A new Cipher is fetched and set up on every call, so an instance
 * holds no cipher state between calls.
 */
package com.quarilix.util.crypto;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/**
 * A symmetric cipher (a JCE cipher name such as <code>TripleDES</code>, an optional JCE
 * provider, and a key).
 */
public class NdEncryptionCipher
{
    private final String cipherName;
    private final String provider;
    private final SecretKey key;

    NdEncryptionCipher(String cipherName, String provider, KeySpec keySpec) throws NdEncryptionCipherException
    {
        this.cipherName = cipherName;
        this.provider = provider;
        try
        {
            // With no provider name, the JCE picks the first installed provider that supports the
            // cipher name; otherwise only the named provider is used.
            SecretKeyFactory keyFactory = provider == null
                ? SecretKeyFactory.getInstance(cipherName) : SecretKeyFactory.getInstance(cipherName, provider);
            this.key = keyFactory.generateSecret(keySpec);
        }
        catch (GeneralSecurityException e)
        {
            // An unknown cipher name, a missing provider and an unusable key spec all become an
            // NdEncryptionCipherException with the same message.
            throw new NdEncryptionCipherException(e.getMessage(), e);
        }
    }

    public String getCipherName()
    {
        return cipherName;
    }

    public byte[] encrypt(byte[] data) throws NdEncryptionCipherException
    {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws NdEncryptionCipherException
    {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws NdEncryptionCipherException
    {
        try
        {
            Cipher cipher = provider == null ? Cipher.getInstance(cipherName) : Cipher.getInstance(cipherName, provider);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new NdEncryptionCipherException(e.getMessage(), e);
        }
    }
}
