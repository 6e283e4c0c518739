/*
 * Checks that a workspace configured with an external system folder loader serves its /system
 * directory from a separate admin repository, found through the advisor.home system property.
 * create builds a file-backed workspace connection from factory arguments and makes the workspace
 * on disk. openRules adds the loader configuration and uses create for a workspace named rules
 * under the temporary root. The first test fills and closes the admin repository before
 * advisor.home is set and rules is opened. The second points advisor.home at an empty home, so
 * listing fails.
 */
package com.quarilix.repository.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdExternalSystemFolderLoaderConfig;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The split (external system folder) kind: a workspace whose config names an external system
 * folder loader shows, under its /system directory, the entries of the admin repository found
 * below the Advisor home (advisor.home/lib/Admin Repository).
 */
public class NdExternalSystemFolderTest {

    /**
     * Gives each test a fresh root that is deleted afterwards, so the home and rules folders of
     * one test never meet those of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearHome() {
        // System properties are shared by the whole JVM, so a home left set here would be seen by
        // every later test in the same run.
        System.clearProperty("advisor.home");
    }

    /**
     * Selects NdFileRepositoryConnection through the factory's argument table and names the
     * repository after the folder's last path element, e.g. ".../home/lib/Admin Repository" gives
     * "Admin Repository". The caller's config is then filled with that same name and the
     * connection's repository class before createWorkspace uses it, so the config passed in is
     * changed by this call.
     */
    private NdWorkspaceConnection create(File repositoryFolder, NdRepositoryConfig config) throws Exception {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdFileRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, repositoryFolder.getName());
        args.put("com_quarilix_repository_repositoryfolder", repositoryFolder.getPath());
        NdWorkspaceConnection connection = (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args);
        config.setRepositoryName(repositoryFolder.getName());
        config.setRepositoryClassName(connection.getRepositoryClassName());
        // Makes the parent chain exist first, e.g. home/lib for the admin repository, so
        // createWorkspace has a place for the repository folder.
        repositoryFolder.getParentFile().mkdirs();
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config);
        return connection;
    }

    /**
     * Adds the new directory with no attributes, then returns the entry as the parent looks it up
     * by name rather than the created object; the cast assumes that lookup yields a directory.
     */
    private static NdRepositoryDirectory addDirectory(NdRepositoryDirectory parent, String name) throws Exception {
        parent.addRepositoryDirectory(parent.createRepositoryDirectory(name), new NdRepositoryEntryAttribute[0]);
        return (NdRepositoryDirectory) parent.lookupRepositoryEntry(name);
    }

    /**
     * The loader finds the admin repository through advisor.home, and both tests set that property
     * before calling this.
     */
    private NdWorkspace openRules(File home) throws Exception {
        NdRepositoryConfig config = new NdRepositoryConfig();
        NdExternalSystemFolderLoaderConfig loader = new NdExternalSystemFolderLoaderConfig();
        // The loader factory must be in the config before create runs, because create hands this
        // config to createWorkspace.
        loader.setExternalSystemFolderLoaderFactory(new NdExternalSystemFolderLoaderFactory());
        config.setExternalSystemFolderLoaderConfig(loader);
        NdWorkspace rules = NdRepositoryFactory.newWorkspace(create(new File(folder.getRoot(), "rules"), config));
        rules.openConnection(1);
        return rules;
    }

    @Test
    public void systemFolderShowsTheAdminRepositoryEntries() throws Exception {
        File home = folder.newFolder("home");
        // The admin repository sits at home/lib/Admin Repository, the place the loader looks for
        // below advisor.home.
        NdWorkspace admin = NdRepositoryFactory.newWorkspace(
            create(new File(home, "lib/Admin Repository"), new NdRepositoryConfig()));
        admin.openConnection(1);
        NdRepositoryDirectory system = addDirectory(admin, "system");
        // a file repository lists an item only when it has its attribute file
        system.addRepositoryItem(system.createRepositoryItem("base"), new NdRepositoryItemContent("shared rules"),
            new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("owner", "admin") });
        // Closed before rules is opened, so the item and its attributes are written when the
        // loader reads the admin repository.
        admin.closeConnection();

        System.setProperty("advisor.home", home.getPath());
        NdWorkspace rules = openRules(home);
        NdRepositoryDirectory rulesSystem = (NdRepositoryDirectory) rules.lookupRepositoryEntry("system");
        // The lookup must yield the loader's directory type, not a plain directory of the rules
        // workspace.
        assertTrue(rulesSystem instanceof NdExternalSystemFolderDirectory);
        NdRepositoryEntry base = rulesSystem.lookupRepositoryEntry("base");
        assertNotNull("the admin repository's item shows in /system", base);
        // The content read through rules equals what was stored through the admin workspace, so
        // the entry is served from the admin repository.
        assertEquals("shared rules", ((NdRepositoryItem) base).getContent().getData());
        rules.closeConnection();
    }

    @Test
    public void missingAdminRepositoryIsRefused() throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("advisor.home", home.getPath());
        // Opening rules is outside the try and must succeed; the missing admin repository only
        // shows once the entries are listed.
        NdWorkspace rules = openRules(home);
        try {
            rules.getRepositoryEntries();
            fail("there is no admin repository below the Advisor home");
        } catch (Exception expected) {
            // The path may be named by the exception itself or by its cause; String.valueOf turns
            // a missing cause into "null" instead of throwing.
            assertTrue(String.valueOf(expected), String.valueOf(expected).contains("Admin Repository")
                || String.valueOf(expected.getCause()).contains("Admin Repository"));
        }
    }
}
