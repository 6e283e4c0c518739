/*
 * Runs NdFileRepositoryAdmin in a separate Java process through JavaProcess and checks what it
 * leaves behind in file repositories under a temporary base folder. Every run gets -baselocation
 * and -name, so the repository lives at base/name. The tool's exit status is asserted with its
 * output as the failure message. The on-disk result is then checked either by reopening the
 * repository in this JVM, through KindCheck.storeAndReadBack or the workspace API, or by running
 * the tool again. The connection helper builds such in-process connections to the same folders the
 * tool works on.
 */
package com.quarilix.repository.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 002 admin tool NdFileRepositoryAdmin: -create makes a repository a workspace then opens. */
public class NdFileRepositoryAdminTest {

    /**
     * Each test gets its own base folder, so a repository created by one test cannot make -create
     * fail in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createdRepositoryOpensAndExistingOneIsRefused() throws Exception {
        File base = folder.newFolder("base");
        JavaProcess create = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-create");
        // Exit status 0 is required, and the tool's output becomes the assertion message when it
        // is not.
        assertEquals(create.output(), 0, create.waitFor());
        // The attribute file at the repository root is the marker that turns base/rules into a
        // repository.
        assertTrue(new File(base, "rules/.innovator_repository_attbs").isFile());

        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryName("rules");
        connection.setRepositoryFolder(new File(base, "rules").getPath());
        // Opening the new folder in this JVM and storing then reading "10 percent" proves the
        // created repository works, not only that the folder exists.
        KindCheck.storeAndReadBack(connection, "10 percent");

        JavaProcess again = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-create");
        // Only the output is checked for the second run; its exit status is waited for but not
        // asserted.
        again.waitFor();
        assertTrue(again.output(), again.output().contains("already exists"));
    }

    /**
     * Points at base/name, the same layout the tool uses, so the tool and this JVM work on one
     * folder; every connection carries the same user.
     */
    private NdFileRepositoryConnection connection(File base, String name) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryName(name);
        connection.setRepositoryFolder(new File(base, name).getPath());
        connection.setUser("alice");
        return connection;
    }

    @Test
    public void listsAndCancelsTheCheckoutsOfAVersionedRepository() throws Exception {
        File base = folder.newFolder("base");
        // The attic repository is wrapped as a native versioning connection and serves as the
        // version store behind the rules workspace.
        NdNativeVersioningRepositoryConnection attic = new NdNativeVersioningRepositoryConnection(connection(base, "attic"));
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(attic);
        // The version manager is chosen by class name, here NdNativeRepositoryVersionManager.
        versioning.setRepositoryVersionManagerFactory(
            new NdRepositoryVersionManagerFactory(NdNativeRepositoryVersionManager.class.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("attic");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        NdRepositoryVersionSystemAdmin admin = attic.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        // Order matters: the attic is made a versioning repository before rules is made a
        // workspace on it.
        admin.createVersioningRepository(config);
        admin.createRepositoryWorkspace(connection(base, "rules"), attic);

        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection(base, "rules"));
        workspace.openConnection(1);
        workspace.addRepositoryDirectory(workspace.createWorkspaceDirectory("pricing", false), new NdRepositoryEntryAttribute[0]);
        NdWorkspaceDirectory dir = (NdWorkspaceDirectory) workspace.lookupRepositoryEntry("pricing");
        // The directory is checked in before the item is added to it.
        dir.checkIn("folder");
        dir.addRepositoryItem(dir.createWorkspaceItem("discount", false), new NdRepositoryItemContent("10 percent"), null);
        NdWorkspaceItem item = (NdWorkspaceItem) dir.lookupRepositoryEntry("discount");
        item.checkIn("first");
        // Checking the item in and then out again leaves one open checkout, at pricing/discount.
        item.checkOut();
        // Closed before the tool's process starts, so that process finds the workspace state on
        // disk.
        workspace.closeConnection();

        JavaProcess list = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-listCheckouts");
        assertEquals(list.output(), 0, list.waitFor());
        // The listing names the checkout by its path below the repository root, pricing/discount.
        assertTrue(list.output(), list.output().contains("pricing/discount"));

        JavaProcess cancel = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-cancelCheckouts", "pricing/discount");
        assertEquals(cancel.output(), 0, cancel.waitFor());
        list = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-listCheckouts");
        assertEquals(list.output(), 0, list.waitFor());
        // A fresh listing after the cancel must no longer contain the path.
        assertFalse(list.output(), list.output().contains("pricing/discount"));
    }

    @Test
    public void changedConfigurationIsStored() throws Exception {
        File base = folder.newFolder("base");
        File config = new File(folder.getRoot(), "repository.cfg");
        // The file names the repository rules with AtticRepository true; the repository is first
        // created with the tool's default configuration, then changed.
        Files.write(config.toPath(), ("<BaseRepositoryConfig><FileRepositoryConfig RepositoryName=\"rules\""
            + " AtticRepository=\"true\"/></BaseRepositoryConfig>").getBytes());
        assertEquals(0, new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-create").waitFor());
        JavaProcess change = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-changeConfiguration", config.getPath());
        assertEquals(change.output(), 0, change.waitFor());

        File out = new File(folder.getRoot(), "out.cfg");
        JavaProcess get = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-getConfiguration", out.getPath());
        assertEquals(get.output(), 0, get.waitFor());
        String written = new String(Files.readAllBytes(out.toPath()));
        // The configuration written out must hold the changed attribute, so the change was stored
        // rather than only accepted.
        assertTrue(written, written.contains("AtticRepository=\"true\""));
    }
}
