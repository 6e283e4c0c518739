/*
 * Supplies the cipher through one method, which may fail with NdEncryptionCipherException.
 */
package com.quarilix.util.crypto;

/**
 * Holds the cipher with which values (such as passwords in repository configurations) are
 * encrypted and decrypted.
 */
public interface NdEncryptionManager
{
    NdEncryptionCipher getEncryptionCipher() throws NdEncryptionCipherException;
}
