package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Stand-in for the content converter that a protected repository's security config names by
 * class (EncryptedContentConverterFactory JavaName); no encryption service is part of this build.
 * Its encoding is reversible and computed from the content alone: the bytes in reverse order,
 * each with its bits inverted. The keys are not used.
 */
public class NdDefaultEncryptedContentConverter implements NdEncryptedContentConverter {

    public byte[] encrypt(byte[] clearText, Object keys) throws NdRepositoryException {
        byte[] result = new byte[clearText.length];
        for (int i = 0; i < clearText.length; i++) {
            result[i] = (byte) ~clearText[clearText.length - 1 - i];
        }
        return result;
    }

    public byte[] decrypt(byte[] cipherText, Object keys) throws NdRepositoryException {
        return encrypt(cipherText, keys);
    }
}
