/*
 * Builds a small file workspace through the repository connection manager: a Projects directory
 * holding a project item and a plain text item. It reconnects to check that both were stored. It
 * then calls openProjectWithEngine with a missing directory, with an entry that is not a project,
 * and with the real project. The one Hashtable from connection feeds both the manager and the
 * command-line opener, so both see the same folder and user.
 */
package com.quarilix.template.repository.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.util.TypeIdException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens a rules project of a file workspace as the command-line tools do: the workspace and its
 * entries work without an engine, and opening the project itself stops at the licence check of
 * the project's template manager.
 */
public class ProjectCommandLineTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Hashtable connection(File workspace)
    {
        // A raw Hashtable keyed by property names. The workspace and repository folder keys both
        // point at the same temporary folder.
        Hashtable c = new Hashtable();
        c.put("com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName());
        c.put("com_quarilix_repository_workspacefolder", workspace.getPath());
        c.put("com_quarilix_repository_repositoryfolder", workspace.getPath());
        c.put("com_quarilix_repository_username", "user1");
        return c;
    }

    @Test
    public void projectOfAFileWorkspace() throws Exception
    {
        File workspace = folder.newFolder("workspace");
        // The workspace gets a configuration file holding an empty RomConfig element before the
        // first connect.
        Files.write(new File(workspace, "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        Hashtable c = connection(workspace);
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(new NdFileRepositoryConnection(c));
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        NdRomMutableDirectory projects = (NdRomMutableDirectory) ((NdRomMutableDirectory) context.getRoot())
            .createDirectory("Projects", true);
        // The attributes from createSchemaAttributes are what make Loans read back as an
        // NdRomProject. The notes item, created with null attributes, reads back as a plain item.
        projects.createItem("Loans", "", RepositoryEntryUtil.createSchemaAttributes(context, 51, 0, 1, 2), false);
        // The notes item is created with content first and then overwritten, so the reread below
        // shows that the later setContent was stored.
        NdRomMutableItem notes = (NdRomMutableItem) projects.createItem("notes", "first", null, false);
        notes.setContent("second");
        // Disconnecting and connecting again makes the lookups below read the stored entries
        // rather than objects from this session.
        manager.disconnect();

        manager.connect();
        NdRomDirectory reread = (NdRomDirectory) manager.getConnectionContext().getRoot().lookupEntry("Projects");
        assertTrue(reread.lookupEntry("Loans") instanceof NdRomProject);
        assertEquals("second", ((NdRomMutableItem) reread.lookupEntry("notes")).getContent());
        manager.disconnect();

        // A directory name that does not resolve raises IllegalArgumentException, and its message
        // names that directory.
        IllegalArgumentException notADirectory = assertThrows(IllegalArgumentException.class,
            () -> ProjectCommandLine.openProjectWithEngine(c, "Nowhere", "Loans", null, null));
        assertTrue(notADirectory.getMessage(), notADirectory.getMessage().contains("Nowhere"));
        // An entry that exists but is not a project is rejected the same way.
        assertThrows(IllegalArgumentException.class,
            () -> ProjectCommandLine.openProjectWithEngine(c, "Projects", "notes", null, null));

        // The real project passes both lookups and only fails later, when the template manager's
        // licence check throws TypeIdException.
        TypeIdException refusal = assertThrows(TypeIdException.class,
            () -> ProjectCommandLine.openProjectWithEngine(c, "Projects", "Loans", null, null));
        assertTrue(refusal.getMessage(), refusal.getMessage().startsWith("No licence for feature"));
    }
}
