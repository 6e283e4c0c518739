/*
 * Runs the upgrade tool in-process with command-line style arguments and asserts on what it
 * prints, with standard out and error both captured. The file repository test first connects once
 * through the shared helper to write a ROM config into the folder, then disconnects. It runs the
 * tool three times: without a source, with a target directory that does not exist, and with a
 * directory the tool is told to create. The LDAP test points the tool at an in-memory directory
 * server set up by other tests' helpers and shuts the server down afterwards.
 */
package com.quarilix.template.repository.migration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.jndi.NdJndiLdapRepositoryTest;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.util.NdImporterExporterUtilTest;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upgrade tool migrating an older project file into a file repository: a missing source
 * argument or target directory is reported with the usage text; a run with its arguments in
 * order creates the target directory and stops when the project is opened, at the licence check.
 */
public class NdUpgradeTo6xRepositoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both streams go into one buffer, so a message is found whichever stream the tool writes it
     * to. The returned string keeps them in the order written.
     */
    private static String run(String... args)
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buffer, true);
        System.setOut(capture);
        System.setErr(capture);
        try
        {
            // The tool is built from the argument array, and process does the work.
            new NdUpgradeTo6xRepository(args).process();
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }

    @Test
    public void upgradeIntoAFileRepository() throws Exception
    {
        File repo = folder.newFolder("repo");
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(repo, "u1");
        // Disconnecting leaves the config file in the folder for the tool to open through its own
        // connection.
        manager.disconnect();
        File project = folder.newFile("Old.adv");
        // The connection is given as key=value arguments after -6xRepositoryConnection, and the
        // user is passed as a separate argument.
        String connection = "repositoryFolder=" + repo.getPath();

        // Neither -advisorProject nor -5xRepositoryConnection is given, which produces the error
        // plus the usage text; the -targetProject line of the usage is checked.
        String noSource = run("-6xRepositoryConnection", connection, "user=u1", "-targetDirectory", "/", "-targetProject", "Old");
        assertTrue(noSource, noSource.contains("Argument -advisorProject or -5xRepositoryConnection not found"));
        assertTrue(noSource, noSource.contains("-targetProject <projectName>"));

        // -targetDirectory must name an existing directory; the next assertion checks that it is
        // not created.
        String noDirectory = run("-advisorProject", project.getPath(), "-6xRepositoryConnection", connection, "user=u1",
            "-targetDirectory", "/Nowhere", "-targetProject", "Old");
        assertTrue(noDirectory, noDirectory.contains("Directory not found: /Nowhere"));
        assertFalse(new File(repo, "Nowhere").exists());

        // -createTargetDirectory creates /Migrated before the project is opened, so the folder
        // exists even though the run stops at the licence check.
        String refused = run("-advisorProject", project.getPath(), "-6xRepositoryConnection", connection, "user=u1",
            "-createTargetDirectory", "/Migrated", "-targetProject", "Old");
        assertTrue(refused, refused.contains("No licence for feature"));
        assertTrue(new File(repo, "Migrated").isDirectory());
    }

    @Test
    public void upgradeIntoAnLdapRepository() throws Exception
    {
        InMemoryDirectoryServer directory = NdJndiLdapRepositoryTest.startDirectory(folder.getRoot());
        try
        {
            String url = NdImporterExporterUtilTest.ldapRomRepository(directory, folder.getRoot());
            // The LDAP connection is given as url, repositoryName, user and password arguments,
            // and the run reaches the same licence check.
            String refused = run("-advisorProject", folder.newFile("Old.adv").getPath(), "-6xRepositoryConnection", "url=" + url,
                "repositoryName=rom", "user=cn=admin", "password=secret", "-createTargetDirectory", "/Migrated", "-targetProject", "Old");
            assertTrue(refused, refused.contains("No licence for feature"));
        }
        finally
        {
            // shutDown(true) also closes open client connections. It runs in finally, so the
            // server stops even when an assertion fails.
            directory.shutDown(true);
        }
    }
}
