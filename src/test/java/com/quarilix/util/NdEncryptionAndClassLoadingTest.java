package com.quarilix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdEncryptionAndClassLoadingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static NdEncryptionManager defaultManager() {
        return new NdDefaultRepositoryEncryptionManager(NdEncryptionCipherUtil.createCipherFactory("TripleDES",
            "com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory", null));
    }

    @Test
    public void passwordEncryptedWithTheDefaultCipherDecryptsAgain() throws Exception {
        NdEncryptionManager manager = defaultManager();
        String encrypted = NdEncryptionCipherUtil.encrypt(manager, "s\u00e9cret:1");
        assertEquals(encrypted.indexOf(':'), encrypted.lastIndexOf(':'));
        assertTrue(encrypted.startsWith("TripleDES:"));
        assertEquals("s\u00e9cret:1", NdEncryptionCipherUtil.decrypt(defaultManager(), encrypted));
        try {
            NdEncryptionCipherUtil.decrypt(manager, "plain");
            fail();
        } catch (NdEncryptionCipherException expected) {
        }
    }

    @Test
    public void extensibleContextFindsResourcesOfAddedEntriesOnly() throws IOException {
        File dir = folder.newFolder("extra");
        FileWriter writer = new FileWriter(new File(dir, "extra-resource.txt"));
        writer.write("x");
        writer.close();
        NdExtensibleClassLoadingContext context = (NdExtensibleClassLoadingContext)
            NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(null, null);
        assertNull(context.getResource("extra-resource.txt"));
        context.addClasspathEntries(new String[] { dir.getPath() });
        assertNotNull(context.getResource("extra-resource.txt"));
        assertEquals(1, context.getURLs().length);
        try {
            context.addClasspathEntries(new String[] { new File(dir, "missing.jar").getPath() });
            fail();
        } catch (IOException expected) {
        }
        assertEquals(1, context.getClasspathEntries().length);
        context.resetClasspathEntries();
        assertNull(context.getResource("extra-resource.txt"));
    }
}
