/*
 * Runs NdImporterExporterUtil through doExecute, with standard output and error captured by run.
 * run returns the exit code, the output and the error as three strings. repositoryWithProject
 * writes a repository config into a new folder, connects, creates Projects/Loans and disconnects.
 * The export test expects a missing project name to give exit code 1 with an error and the usage
 * text, and an export naming the project's folder to fail the licence check. The import test
 * starts an in-memory LDAP directory, creates a ROM repository in it with ldapRomRepository, and
 * expects an import into it to be refused the same way.
 */
package com.quarilix.template.repository.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.jndi.NdJndiLdapRepositoryTest;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.admin.NdRomAdminUtil;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The import/export tool on a project of a file repository: arguments it checks are reported
 * with the usage text, and the export opens the project, which the licence check refuses.
 */
public class NdImporterExporterUtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File repositoryWithProject() throws Exception
    {
        File repo = folder.newFolder("repo");
        // The config names the repository class and repository name, and it is in the folder
        // before the connection is opened.
        Files.write(new File(repo, "com_quarilix_repository_config.cfg").toPath(),
            ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RepositoryConfig AtticRepository=\"false\""
                + " RepositoryClassName=\"com.quarilix.repository.file.NdFileRepository\" RepositoryName=\"repo\"/>\n")
                .getBytes(StandardCharsets.UTF_8));
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(repo, "u1");
        NdRomConnectionContext context = manager.getConnectionContext();
        ((NdRomMutableDirectory) ((NdRomMutableDirectory) context.getRoot()).createDirectory("Projects", true))
            .createItem("Loans", "", RepositoryEntryUtil.createSchemaAttributes(context, 51, 0, 1, 2), false);
        // The setup connection is closed so the tool opens the repository itself.
        manager.disconnect();
        return repo;
    }

    /**
     * Makes the ROM repository "rom" in the directory (from a file system repository, as the ROM
     * admin tool does) and returns the URL that reaches it.
     */
    public static String ldapRomRepository(InMemoryDirectoryServer directory, File scratch) throws Exception
    {
        // The URL points at the in-memory server's listen port; the same string is returned and
        // passed to the import as url=.
        String url = "ldap://localhost:" + directory.getListenPort() + "/dc=example,dc=com";
        // The sys folder, with sys/system already made, is the folder of the file connection
        // written below.
        new File(scratch, "sys/system").mkdirs();
        File ldap = new File(scratch, "ldap.xml");
        File sys = new File(scratch, "sys.xml");
        File rom = new File(scratch, "rom.cfg");
        Files.write(ldap.toPath(), ("<JndiLdapRepositoryConnection Name=\"rom\" RepositoryName=\"rom\" JndiUrl=\"" + url
            + "\" User=\"cn=admin\" Password=\"secret\"/>").getBytes(StandardCharsets.UTF_8));
        Files.write(sys.toPath(), ("<FileRepositoryConnection Name=\"sys\" RepositoryFolder=\"" + new File(scratch, "sys").getPath()
            + "\" User=\"u1\"/>").getBytes(StandardCharsets.UTF_8));
        Files.write(rom.toPath(), "<RomConfig/>".getBytes(StandardCharsets.UTF_8));
        // createRepository reads the LDAP connection, the system connection and the empty
        // RomConfig through its three flags; it has to run before anything can connect to "rom".
        NdRomAdminUtil.main(new String[] {"createRepository", "-repositoryConnection", ldap.getPath(),
            "-systemConnection", sys.getPath(), "-configuration", rom.getPath()});
        return url;
    }

    private static String[] run(String... args)
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
        // Both replacement streams flush automatically, so the buffers hold everything printed by
        // the time they are read.
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        int code;
        try
        {
            code = new NdImporterExporterUtil(args).doExecute();
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // The result order is code, output, error, and the tests index it that way.
        return new String[] {String.valueOf(code), outBuffer.toString(), errBuffer.toString()};
    }

    @Test
    public void exportOfAFileRepositoryProject() throws Exception
    {
        File repo = repositoryWithProject();
        String target = new File(folder.getRoot(), "Loans.adv").getPath();

        // No -project is given; the repository is named by key=value arguments after
        // -repositoryConnection.
        String[] noName = run("-export", target, "-repositoryConnection", "repositoryFolder=" + repo.getPath(),
            "user=u1", "-projectDirectory", "/Projects");
        assertEquals("1", noName[0]);
        assertTrue(noName[2], noName[2].contains("Error project name not specified"));
        // The error goes to standard error and the usage text to standard output.
        assertTrue(noName[1], noName[1].startsWith("Usage: NdImporterExporterUtil"));

        // Here the project is named by its folder path with -user, not through a repository
        // connection.
        String[] refused = run("-export", target, "-project", new File(repo, "Projects/Loans").getPath(), "-user", "u1");
        assertEquals("1", refused[0]);
        assertTrue(refused[2], refused[2].contains("No licence for feature"));
    }

    @Test
    public void importIntoAnLdapRepository() throws Exception
    {
        InMemoryDirectoryServer directory = NdJndiLdapRepositoryTest.startDirectory(folder.getRoot());
        try
        {
            String url = ldapRomRepository(directory, folder.getRoot());
            // The import file is a new, empty file; the expected refusal is still the licence
            // check.
            String[] refused = run("-import", folder.newFile("Loans.adv").getPath(), "-repositoryConnection", "url=" + url,
                "repositoryName=rom", "user=cn=admin", "password=secret", "-projectDirectory", "/Projects");
            assertEquals("1", refused[0]);
            assertTrue(refused[2], refused[2].contains("No licence for feature"));
        }
        finally
        {
            // shutDown(true) also closes open connections; it is in finally so the server stops
            // even when an assertion fails.
            directory.shutDown(true);
        }
    }
}
