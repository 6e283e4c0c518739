/*
 * Encrypts text to and from the form cipherName:base64 using the cipher of an NdEncryptionManager,
 * and builds NdEncryptionCipherFactory objects from names. Decryption checks the form and the
 * cipher name before decrypting, so a manager only decrypts text that names its own cipher.
 */
package com.quarilix.util.crypto;

import com.quarilix.util.NdBase64;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts and decrypts text with the cipher of an encryption manager. Encrypted text has the
 * form <code>cipherName:base64</code> (one colon), so it can be told from plain text.
 */
public class NdEncryptionCipherUtil
{
    /**
     * Encrypts the text.
     */
    public static String encrypt(NdEncryptionManager manager, String text) throws NdEncryptionCipherException
    {
        NdEncryptionCipher cipher = manager.getEncryptionCipher();
        // Text is encoded as UTF-8 before encryption, and decrypt decodes it as UTF-8, so the two
        // must stay matched.
        byte[] data = cipher.encrypt(text.getBytes(StandardCharsets.UTF_8));
        return cipher.getCipherName() + ":" + NdBase64.encodeToString(data);
    }

    public static String encryptString(NdEncryptionManager manager, String text) throws NdEncryptionCipherException
    {
        return encrypt(manager, text);
    }

    /**
     * Decrypts text made by {@link #encrypt} with a manager of the same cipher and key.
     *
     * @throws NdEncryptionCipherException if the text is not in the encrypted form, names
     *         another cipher, or does not decrypt
     */
    public static String decrypt(NdEncryptionManager manager, String text) throws NdEncryptionCipherException
    {
        NdEncryptionCipher cipher = manager.getEncryptionCipher();
        int colon = text.indexOf(':');
        // Exactly one colon is required; standard Base64 has no colon, so a second colon means the
        // text is not in this form. Example: name:abc passes, while plain text without a colon
        // fails.
        if (colon < 0 || colon != text.lastIndexOf(':'))
        {
            throw new NdEncryptionCipherException("Not an encrypted value");
        }
        // The prefix must equal this manager's cipher name exactly, so text made with another
        // cipher is rejected before any decryption is tried.
        if (!text.substring(0, colon).equals(cipher.getCipherName()))
        {
            throw new NdEncryptionCipherException("Value encrypted with another cipher: " + text.substring(0, colon));
        }
        byte[] data;
        try
        {
            data = NdBase64.decode(text.substring(colon + 1));
        }
        catch (IllegalArgumentException e)
        {
            // A Base64 decoding error, reported as IllegalArgumentException, is turned into the
            // same Not an encrypted value error.
            throw new NdEncryptionCipherException("Not an encrypted value", e);
        }
        return new String(cipher.decrypt(data), StandardCharsets.UTF_8);
    }

    /**
     * Returns a cipher factory for the given Java cipher name, parameter factory class and
     * provider (null for the default).
     */
    public static NdEncryptionCipherFactory createCipherFactory(String cipherName, String parameterFactoryClass, String provider)
    {
        NdEncryptionCipherFactory factory = new NdEncryptionCipherFactory();
        factory.setJavaCipher(cipherName);
        factory.setJavaCipherParameterFactory(parameterFactoryClass);
        factory.setJavaProvider(provider);
        return factory;
    }

    /**
     * Returns a factory just like createCipherFactory; no cipher is made until createCipher is
     * called on it.
     */
    public static NdEncryptionCipherFactory createEncryptionCipher(String cipherName, String parameterFactoryClass, String provider) throws NdEncryptionCipherException
    {
        return createCipherFactory(cipherName, parameterFactoryClass, provider);
    }
}
