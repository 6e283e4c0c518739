/*
 * Drives the ROM admin tool's main method with command-line style arguments, then checks its
 * printed output and the files it leaves under a temporary folder. Helper methods write XML
 * connection and configuration files into that folder, and run swaps System.out for a buffer
 * around each call so the tool's messages can be asserted. Each test first makes sys/system,
 * because every repository here is created with sys as its system connection. Commands within a
 * test depend on earlier ones: a repository must be created before queries are added to it, it is
 * exported or its versioning is used.
 */
package com.quarilix.template.repository.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdUserPasswordCredentials;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.template.repository.query.NdRomQueryAdapter;
import com.quarilix.template.repository.query.NdRomQueryManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the ROM admin tool's commands as from the command line on file repositories: a plain
 * repository made from a system repository, a natively versioned repository with a workspace,
 * and the entry versioning commands on that workspace.
 */
public class NdRomAdminUtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A query as a user writes it on the adapter, which leaves its category null. */
    public static class NullCategoryQuery extends NdRomQueryAdapter
    {
        /**
         * The query is handed to addQuery by class name, so the class is public and static and has
         * a constructor taking the query manager. It keeps nothing from that manager.
         */
        public NullCategoryQuery(NdRomQueryManager manager)
        {
        }
    }

    /**
     * Writes the text after an XML declaration into a UTF-8 file under the temporary root,
     * replacing any file of that name. It returns the path, which is the form the tool's options
     * take.
     */
    private String file(String name, String text) throws Exception
    {
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /**
     * Writes name.xml, a file repository connection for user u1 whose folder is the subfolder name
     * of the temporary root. The folder itself is not created here.
     */
    private String fileConnection(String name) throws Exception
    {
        return file(name + ".xml", "<FileRepositoryConnection Name=\"" + name + "\" RepositoryFolder=\""
            + new File(folder.getRoot(), name).getPath() + "\" User=\"u1\" Password=\"p\"/>");
    }

    /**
     * Runs the tool in-process and returns what it printed. Only standard out is redirected, so
     * the messages asserted on must go to System.out.
     */
    private static String run(String... args)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so every println reaches the buffer before the buffer is read.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            NdRomAdminUtil.main(args);
        }
        finally
        {
            // Restored in finally, so an exception thrown from main does not leave later output
            // going into this buffer.
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Creates a natively versioned repository `name` with the system folder of `sys`; returns its connection file. */
    private String createNativeRepository(String name, boolean privateWorkspaces) throws Exception
    {
        // The native versioning connection wraps a file connection to the folder name, and both
        // use u1 with password p.
        String repo = file(name + "-repo.xml", "<NativeVersioningRepositoryConnection RepositoryName=\"" + name + "\" User=\"u1\" Password=\"p\">"
            + "<FileRepositoryConnection Name=\"" + name + "\" RepositoryFolder=\"" + new File(folder.getRoot(), name).getPath()
            + "\" User=\"u1\" Password=\"p\"/></NativeVersioningRepositoryConnection>");
        // The config names the file repository class and a native version manager.
        // privateWorkspaces sets PrivateWorkspaceSupported; the shared workspace test turns it
        // off.
        String rom = file(name + ".cfg", "<RomConfig><RepositoryConfig RepositoryClassName=\"com.quarilix.repository.file.NdFileRepository\""
            + " RepositoryName=\"" + name + "\"><RepositoryVersionManagerConfig Name=\"native\" PrivateWorkspaceSupported=\"" + privateWorkspaces + "\">"
            + "<RepositoryVersionManagerFactory JavaName=\"com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager\"/>"
            + "</RepositoryVersionManagerConfig></RepositoryConfig></RomConfig>");
        // The output is ignored, so a failed creation only shows in the assertions that follow.
        run("createRepository", "-repositoryConnection", repo, "-systemConnection", fileConnection("sys"), "-configuration", rom);
        return repo;
    }

    @Test
    public void commandsOnFileRepositories() throws Exception
    {
        new File(folder.getRoot(), "sys/system").mkdirs();
        String sys = fileConnection("sys");
        String repo = fileConnection("repo");
        String rom = file("rom.cfg", "<RomConfig/>");

        // Without -systemConnection the tool refuses. The next assertion checks that the
        // repository folder was not created either.
        String refused = run("createRepository", "-repositoryConnection", repo, "-configuration", rom);
        assertTrue(refused, refused.contains("System connection is required for repository creation"));
        assertFalse(new File(folder.getRoot(), "repo").exists());

        String created = run("createRepository", "-repositoryConnection", repo, "-systemConnection", sys, "-configuration", rom);
        assertTrue(created, created.contains("Command executed successfully: createRepository"));
        // A successful creation leaves the ROM config file in the new repository folder.
        assertTrue(new File(folder.getRoot(), "repo/com_quarilix_rom_config.cfg").exists());

        // The query's category is null, and listQueries must still print it as a Java query.
        run("addQuery", "-workspaceConnection", repo, "-queryFactory", NullCategoryQuery.class.getName());
        String queries = run("listQueries", "-workspaceConnection", repo);
        assertTrue(queries, queries.contains("Java query: " + NullCategoryQuery.class.getName()));

        // listFixes is run with no connection argument at all.
        String fixes = run("listFixes");
        assertTrue(fixes, fixes.contains("fixListIds") && fixes.contains("fixVersionStatus"));

        String zip = new File(folder.getRoot(), "repo.zip").getPath();
        String exported = run("exportWorkspace", "-workspaceConnection", repo, "-zipFilePath", zip);
        assertTrue(exported, exported.contains("Command executed successfully: exportWorkspace"));
        // A non-empty zip shows that the export wrote content.
        assertTrue(new File(zip).length() > 0);

        // vrepo supports private workspaces, so a separate workspace ws can be created from it.
        String vrepo = createNativeRepository("vrepo", true);
        String ws = fileConnection("ws");
        String workspace = run("createWorkspace", "-repositoryConnection", vrepo, "-workspaceConnection", ws);
        assertTrue(workspace, workspace.contains("Command executed successfully: createWorkspace"));

        // repo was created as a plain file repository, so versioning commands on it report that it
        // is not versioned.
        String notVersioned = run("status", "-workspaceConnection", repo, "-entryLocation", "/system");
        assertTrue(notVersioned, notVersioned.contains("Is not a versioned repository"));

        // status and label run on the workspace, which is backed by the versioned repository.
        String status = run("status", "-workspaceConnection", ws, "-entryLocation", "/system");
        assertTrue(status, status.contains("Entry: /system"));
        String label = run("label", "-workspaceConnection", ws, "-entryLocation", "/system", "-label", "L1");
        assertTrue(label, label.contains("Command executed successfully: label"));
    }

    /** In a shared workspace the label record lies in the workspace's own attic, so deleteLabel writes there. */
    @Test
    public void labelIsDeletedInASharedWorkspace() throws Exception
    {
        new File(folder.getRoot(), "sys/system").mkdirs();
        // With private workspaces off, the repository's own file connection "shared" is used
        // directly as the workspace.
        createNativeRepository("shared", false);
        String ws = fileConnection("shared");
        // The label output is not checked; the deleteLabel and getLabels results below show
        // whether it took effect.
        run("label", "-workspaceConnection", ws, "-entryLocation", "/system", "-label", "L1");

        String deleted = run("deleteLabel", "-workspaceConnection", ws, "-entryLocation", "/system", "-label", "L1");
        assertTrue(deleted, deleted.contains("Command executed successfully: deleteLabel"));
        String labels = run("getLabels", "-workspaceConnection", ws, "-entryLocation", "/system");
        assertTrue(labels, labels.contains("Found no labels for entry /system"));
    }

    @Test
    public void encryptedTextIsReadBackWithTheWorkspaceEncryption() throws Exception
    {
        new File(folder.getRoot(), "sys/system").mkdirs();
        String sys = fileConnection("sys");
        String repo = fileConnection("repo");
        // Sets up a default encryption manager with a TripleDES cipher and a key spec factory; the
        // encrypt command reaches it through the workspace.
        String rom = file("rom.cfg", "<RomConfig><RepositoryConfig RepositoryClassName=\"com.quarilix.repository.file.NdFileRepository\""
            + " RepositoryName=\"repo\"><RepositoryEncryptionManagerConfig><RepositoryEncryptionManagerFactory"
            + " JavaName=\"com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager\"/><EncryptionCipherFactory JavaCipher=\"TripleDES\""
            + " JavaCipherParameterFactory=\"com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory\"/>"
            + "</RepositoryEncryptionManagerConfig></RepositoryConfig></RomConfig>");
        run("createRepository", "-repositoryConnection", repo, "-systemConnection", sys, "-configuration", rom);

        String out = run("encrypt", "-text", "s3cret", "-workspaceConnection", repo);
        assertTrue(out, out.contains("Command executed successfully: encrypt"));
        // The encrypted text is the first printed line, which comes before the success message.
        String encrypted = out.substring(0, out.indexOf('\n')).trim();
        assertTrue(encrypted, NdRepositorySupport.isPasswordEncrypted(encrypted));

        // Loads the same connection file that the tool was given.
        NdWorkspaceConnection connection = (NdWorkspaceConnection) NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(repo);
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        // The workspace is opened before its encryption manager is read. That manager is set on
        // the credentials so decryptPassword can decrypt the text.
        workspace.openConnection(0);
        ((NdUserPasswordCredentials) connection.getCredentials()).setEncryptionManager(workspace.getEncryptionManager());
        assertEquals("s3cret", NdRepositorySupport.decryptPassword(connection, encrypted));
    }
}
