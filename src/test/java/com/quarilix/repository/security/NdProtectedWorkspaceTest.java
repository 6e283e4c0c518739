/*
 * Checks access to a protected item by running ProtectedWorkspaceMain in separate JVMs on one
 * repository folder, each run acting as one user with a list of actions. Each test then asserts on
 * the printed output and on the item's bytes on disk. The first run in a folder creates the
 * repository and its signed config and later runs reuse it, so the order of runs within a test
 * matters.
 */
package com.quarilix.repository.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A protected workspace whose signed security config makes carol privileged: carol reads and
 * writes the protected item, dave is refused and the item stays encrypted on disk, and a config
 * changed after signing is refused; a protect refused to dave leaves the item in clear.
 */
public class NdProtectedWorkspaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Puts the repository path first, then the user and actions unchanged, which is the argument
     * order the main reads; for example run(rules, "dave", "read") passes the path, "dave",
     * "read". Returns all output after the process ends.
     */
    private String run(File repository, String... userAndActions) throws Exception {
        String[] args = new String[userAndActions.length + 1];
        args[0] = repository.getPath();
        System.arraycopy(userAndActions, 0, args, 1, userAndActions.length);
        JavaProcess run = new JavaProcess(folder.getRoot(), ProtectedWorkspaceMain.class, args);
        run.waitFor();
        return run.output();
    }

    @Test
    public void onlyThePrivilegedUserReadsAndWritesAndAChangedConfigIsRefused() throws Exception {
        File rules = folder.newFolder("rules");
        // The first run creates the repository; the writes go 10 then 12, and the read must show
        // the last one.
        String carol = run(rules, "carol", "write=10 percent", "write=12 percent", "read");
        assertTrue(carol, carol.contains("read: 12 percent") && !carol.contains("refused"));
        Path item = new File(rules, "discount").toPath();
        // The word "percent" must not appear in the raw file bytes, which shows the stored content
        // is not the written text.
        String onDisk = new String(Files.readAllBytes(item));
        assertFalse(onDisk, onDisk.contains("percent"));

        String dave = run(rules, "dave", "read", "write=0 percent", "unprotect");
        assertFalse(dave, dave.contains("done: ") || dave.contains("read: "));
        assertTrue(dave, dave.contains("NdAccessDeniedException"));
        // Identical bytes show that the refused write and unprotect left the file untouched.
        assertEquals(onDisk, new String(Files.readAllBytes(item)));

        Path config = new File(rules, "com_quarilix_repository_config.cfg").toPath();
        // Replacing ">carol<" with ">dave<" changes the privileged user in the saved config
        // without signing it again, so the signature check must fail before any read.
        Files.write(config, new String(Files.readAllBytes(config)).replace(">carol<", ">dave<").getBytes());
        dave = run(rules, "dave", "read");
        assertTrue(dave, dave.contains("InvalidSecurityConfigSig") && !dave.contains("read: "));
    }

    @Test
    public void aRefusedProtectLeavesTheItemInClear() throws Exception {
        File rules = folder.newFolder("rules");
        // In a new folder this run creates the repository. The main stores the content before
        // calling setProtected, so the content is already written when protection is refused, and
        // the privileged user's read returns it.
        String dave = run(rules, "dave", "write=5 percent");
        assertTrue(dave, dave.contains("EncryptionKeyAccessDenied"));
        String carol = run(rules, "carol", "read");
        assertTrue(carol, carol.contains("read: 5 percent"));
    }
}
