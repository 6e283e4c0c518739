package com.quarilix.repository.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A protected workspace: signed security config, content encrypted on disk, read back in clear. */
public class NdProtectedWorkspaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void protectedItemIsEncryptedOnDiskAndReadInClear() throws Exception {
        JavaProcess run = new JavaProcess(folder.getRoot(), ProtectedWorkspaceMain.class, folder.newFolder("rules").getPath());
        assertEquals(run.output(), 0, run.waitFor());
        assertTrue(run.output(), run.output().contains("on disk: "));
        assertFalse(run.output(), run.output().contains("on disk: 10 percent"));
        assertTrue(run.output(), run.output().contains("read: 10 percent"));
    }

    @Test
    public void changedSecurityConfigIsRefused() throws Exception {
        JavaProcess run = new JavaProcess(folder.getRoot(), ProtectedWorkspaceMain.class,
            folder.newFolder("rules").getPath(), "tamper");
        assertNotEquals(run.output(), 0, run.waitFor());
        assertFalse(run.output(), run.output().contains("read: 10 percent"));
        assertTrue(run.output(), run.output().contains("InvalidSecurityConfigSig"));
    }
}
