/*
 * Runs NdDecTableExImOfflineApp.main against files built in a temporary folder. options writes an
 * export options file that points at a connection file. workspaceWithProject connects to a fresh
 * file workspace, creates Projects/Loans and writes the matching connection file, while
 * connectionFile writes one from any ref and value pairs. The tests check which exception main
 * throws for missing files, that an empty entry is skipped, and that output at the FINE level
 * leaves out the password. Each helper creates fixed file names, so each may run only once per
 * test.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.TypeIdException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the decision table export/import application's main as from the command line.
 */
public class NdDecTableExImOfflineAppTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File options(String connectionFile) throws Exception
    {
        File options = folder.newFile("export.properties");
        // Paths get forward slashes so a Windows path keeps its separators when read back, where a
        // backslash would start an escape in properties syntax.
        Files.write(options.toPath(), ("DT_EXIM_TASK_TYPE=EXPORT\n"
            + "DT_EXIM_TARGET=CSV\n"
            + "DT_EXIM_TARGET_FILE_PATH=" + new File(folder.getRoot(), "table.csv").getPath().replace('\\', '/') + "\n"
            + "DT_EXIM_ACN_FILE_PATH=" + connectionFile.replace('\\', '/') + "\n"
            + "DT_EXIM_PROJECT_FOLDER_LOCATION=Projects\n"
            + "DT_EXIM_PROJECT_STORAGE_NAME=Loans\n"
            + "DT_EXIM_DECISION_TABLE_INSTANCE_LOCATION=/tables/pricing\n").getBytes(StandardCharsets.ISO_8859_1));
        return options;
    }

    /**
     * A file workspace whose root holds the directory Projects with the project Loans, and the
     * connection file the application reads for it.
     */
    private File workspaceWithProject() throws Exception
    {
        File workspace = folder.newFolder("workspace");
        // A minimal configuration file is written into the workspace before a connection manager
        // is made on it.
        Files.write(new File(workspace, "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        Hashtable connection = new Hashtable();
        connection.put("com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName());
        // Workspace and repository folder are the same directory, and user1 is the user under whom
        // the project is created.
        connection.put("com_quarilix_repository_workspacefolder", workspace.getPath());
        connection.put("com_quarilix_repository_repositoryfolder", workspace.getPath());
        connection.put("com_quarilix_repository_username", "user1");
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(new NdFileRepositoryConnection(connection));
        // Connects, creates the Projects directory with the Loans item in it, then disconnects
        // before main opens the workspace itself.
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        NdRomMutableDirectory projects = (NdRomMutableDirectory) ((NdRomMutableDirectory) context.getRoot())
            .createDirectory("Projects", true);
        projects.createItem("Loans", "", RepositoryEntryUtil.createSchemaAttributes(context, 51, 0, 1, 2), false);
        manager.disconnect();

        File connectionFile = folder.newFile("workspace.xml");
        // This connection file gives the user under the workspaceuser key rather than username and
        // has no repository folder entry.
        Files.write(connectionFile.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<connection>\n"
            + "  <instance ref=\"com_quarilix_repository_connectionclass\"><value>" + NdFileRepositoryConnection.class.getName()
            + "</value></instance>\n"
            + "  <instance ref=\"com_quarilix_repository_workspacefolder\"><value>" + workspace.getPath() + "</value></instance>\n"
            + "  <instance ref=\"com_quarilix_repository_workspaceuser\"><value>user1</value></instance>\n"
            + "</connection>\n").getBytes(StandardCharsets.UTF_8));
        return connectionFile;
    }

    /**
     * The export opens the project named in the options file; the project's template manager is
     * refused by the licence check.
     */
    @Test
    public void exportStopsAtTheLicenceCheck() throws Exception
    {
        File options = options(workspaceWithProject().getPath());
        // The second argument is the log level. Reaching the licence refusal means the options,
        // the connection file and the project were all read.
        assertThrows(TypeIdException.class, () -> NdDecTableExImOfflineApp.main(new String[] {options.getPath(), "FINE"}));
    }

    @Test
    public void missingOptionsFileIsReported()
    {
        String missing = new File(folder.getRoot(), "none.properties").getPath();
        NdDecTableExImOfflineException e = assertThrows(NdDecTableExImOfflineException.class,
            () -> NdDecTableExImOfflineApp.main(new String[] {missing, "ERROR"}));
        // main reports the missing options file as NdDecTableExImOfflineException, saying that it
        // does not exist.
        assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
    }

    @Test
    public void missingConnectionFileIsReportedBeforeTheProjectIsOpened() throws Exception
    {
        File options = options(new File(folder.getRoot(), "none.xml").getPath());
        // Only the options path is given here, and the message must name the missing connection
        // file none.xml.
        NdDecTableExImOfflineException e = assertThrows(NdDecTableExImOfflineException.class,
            () -> NdDecTableExImOfflineApp.main(new String[] {options.getPath()}));
        assertTrue(e.getMessage(), e.getMessage().contains("none.xml"));
    }

    /**
     * A connection file whose instance elements are the given ref and value pairs.
     */
    private File connectionFile(String... refsAndValues) throws Exception
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<connection>\n");
        // Entries are read in pairs, so an odd count makes the last append index past the end of
        // the array.
        for (int i = 0; i < refsAndValues.length; i += 2)
        {
            xml.append("  <instance ref=\"").append(refsAndValues[i]).append("\"><value>").append(refsAndValues[i + 1])
                .append("</value></instance>\n");
        }
        // The fixed name allows one call per test, because newFile refuses a file that already
        // exists.
        File connectionFile = folder.newFile("connection.xml");
        Files.write(connectionFile.toPath(), xml.append("</connection>\n").toString().getBytes(StandardCharsets.UTF_8));
        return connectionFile;
    }

    /**
     * An empty workspace folder entry is skipped like any empty entry; the repository folder of the
     * file opens the project, up to the licence check.
     */
    @Test
    public void emptyWorkspaceFolderEntryIsSkipped() throws Exception
    {
        // Called only to create the workspace and the project; the connection file it returns is
        // not used.
        workspaceWithProject();
        // This file names the repository folder and uses the username key, with the workspace
        // folder entry left empty.
        File options = options(connectionFile(
            "com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName(),
            "com_quarilix_repository_repositoryfolder", new File(folder.getRoot(), "workspace").getPath(),
            "com_quarilix_repository_workspacefolder", "",
            "com_quarilix_repository_username", "user1").getPath());
        assertThrows(TypeIdException.class, () -> NdDecTableExImOfflineApp.main(new String[] {options.getPath()}));
    }

    /**
     * The connection arguments shown at the FINE level do not show the password.
     */
    @Test
    public void passwordIsNotShown() throws Exception
    {
        workspaceWithProject();
        File options = options(connectionFile(
            "com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName(),
            "com_quarilix_repository_workspacefolder", new File(folder.getRoot(), "workspace").getPath(),
            "com_quarilix_repository_workspaceuser", "user1",
            "com_quarilix_repository_workspacepassword", "pw-of-user1").getPath());
        // System.out is captured because main prints the connection arguments there at FINE, and
        // finally restores it whatever main does.
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            assertThrows(TypeIdException.class, () -> NdDecTableExImOfflineApp.main(new String[] {options.getPath(), "FINE"}));
        }
        finally
        {
            System.setOut(saved);
        }
        // The user entry must appear as key = value, while the password value must appear nowhere
        // in the output.
        assertTrue(out.toString(), out.toString().contains("com_quarilix_repository_workspaceuser = user1"));
        assertFalse(out.toString(), out.toString().contains("pw-of-user1"));
    }
}
