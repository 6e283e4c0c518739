/*
 * Supplies one encryption cipher. The factory given at construction creates it on the first
 * getEncryptionCipher call, and later calls return that same cipher.
 */
package com.quarilix.repository.base;

import com.quarilix.util.crypto.NdEncryptionCipher;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

public class NdDefaultRepositoryEncryptionManager implements NdEncryptionManager {
    private NdEncryptionCipher encryptionCipher;
    private NdEncryptionCipherFactory cipherFactory;
    
    public NdDefaultRepositoryEncryptionManager(NdEncryptionCipherFactory cipherFactory) {
        this.cipherFactory = cipherFactory;
    }

    private void initCipher() throws NdEncryptionCipherException {
        encryptionCipher = cipherFactory.createCipher();
    }

    /* (non-Javadoc)
     * @see com.quarilix.util.crypto.NdEncryptionManager#getEncryptionCipher()
     */
    public NdEncryptionCipher getEncryptionCipher() throws NdEncryptionCipherException {
        // If createCipher throws, the field stays null, so the next call tries to create the
        // cipher again.
        if (encryptionCipher == null) {
            initCipher();
        }
        return encryptionCipher;
    }
}
