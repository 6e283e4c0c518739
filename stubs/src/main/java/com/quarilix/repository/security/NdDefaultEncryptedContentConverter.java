package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Content converter of protected workspaces (EncryptedContentConverterFactory JavaName=this
 * class): AES/CBC/PKCS5Padding under the secret key the authentication service put into the
 * identity holder. The cipher text is the 16-byte random IV followed by the encrypted bytes.
 */
public class NdDefaultEncryptedContentConverter implements NdEncryptedContentConverter {

    private static final int IV_LENGTH = 16;

    private final SecureRandom random = new SecureRandom();

    public byte[] encrypt(byte[] clearText, Object keys) throws NdRepositoryException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, keys, iv, clearText, 0, clearText.length);
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public byte[] decrypt(byte[] cipherText, Object keys) throws NdRepositoryException {
        if (cipherText.length < IV_LENGTH) {
            throw new NdRepositoryException(NdStrings.getMessage("CipherTextTooShort"));
        }
        return run(Cipher.DECRYPT_MODE, keys, Arrays.copyOf(cipherText, IV_LENGTH), cipherText, IV_LENGTH,
            cipherText.length - IV_LENGTH);
    }

    private static byte[] run(int mode, Object keys, byte[] iv, byte[] data, int offset, int length)
            throws NdRepositoryException {
        if (!(keys instanceof SecretKey)) {
            throw new NdRepositoryException(NdStrings.getMessage("NoContentEncryptionKey"));
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, (SecretKey) keys, new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new NdRepositoryException(e);
        }
    }
}
