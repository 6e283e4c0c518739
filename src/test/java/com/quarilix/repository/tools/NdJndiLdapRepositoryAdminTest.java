/*
 * Runs NdJndiLdapRepositoryAdmin as a child process against an in-memory UnboundID LDAP directory
 * that is started before each test and shut down after it. Each run gets the directory URL, whose
 * path is the base DN, plus bind user, password and repository name. The tests check that a
 * created repository opens and stores in this JVM, and that -create and -changeConfiguration keep
 * the configuration file they are given, read back through -getConfiguration. They also check that
 * a wrong password leaves no repository entry.
 */
package com.quarilix.repository.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.KindCheck;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryTest;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 002 admin tool NdJndiLdapRepositoryAdmin against an in-memory UnboundID directory. */
public class NdJndiLdapRepositoryAdminTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private InMemoryDirectoryServer directory;
    private String url;

    @Before
    public void start() throws Exception {
        // The URL takes whatever port the started server reports, so no port is fixed in the test.
        directory = NdJndiLdapRepositoryTest.startDirectory(folder.getRoot());
        url = "ldap://localhost:" + directory.getListenPort() + "/dc=example,dc=com";
    }

    @After
    public void stop() {
        // Passing true also closes connections still open to the server.
        directory.shutDown(true);
    }

    @Test
    public void createdRepositoryOpens() throws Exception {
        JavaProcess create = new JavaProcess(folder.getRoot(), NdJndiLdapRepositoryAdmin.class,
            "-url", url, "-user", "cn=admin", "-password", "secret", "-name", "rules", "-create");
        assertEquals(create.output(), 0, create.waitFor());
        // The repository appears as an entry named after it directly below the base DN.
        assertTrue(directory.getEntry("dsnInnovatorComponent=rules,dc=example,dc=com") != null);

        NdJndiLdapRepositoryConnection connection = new NdJndiLdapRepositoryConnection();
        connection.setRepositoryName("rules");
        connection.setJndiUrl(url);
        connection.setUser("cn=admin");
        connection.setPassword("secret");
        // Storing and reading "10 percent" in this JVM proves the entry the tool made is a working
        // repository.
        KindCheck.storeAndReadBack(connection, "10 percent");
    }

    /**
     * Puts the fixed connection arguments before the mode arguments, e.g. ("-getConfiguration",
     * "out.cfg") gives ten arguments in all. A nonzero exit fails the test with the tool's output
     * as the message; otherwise that output is returned.
     */
    private String run(String... modeArgs) throws Exception {
        String[] args = { "-url", url, "-user", "cn=admin", "-password", "secret", "-name", "rules" };
        String[] all = new String[args.length + modeArgs.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(modeArgs, 0, all, args.length, modeArgs.length);
        JavaProcess admin = new JavaProcess(folder.getRoot(), NdJndiLdapRepositoryAdmin.class, all);
        assertEquals(admin.output(), 0, admin.waitFor());
        return admin.output();
    }

    /** The configuration -getConfiguration writes out after the repository got the given one. */
    private String storedAfter(String mode, String attic) throws Exception {
        // The same two file names are rewritten on every call, so a second call reads back only
        // the configuration it just gave.
        File config = new File(folder.getRoot(), "repository.cfg");
        Files.write(config.toPath(), ("<BaseRepositoryConfig><LdapRepositoryConfig RepositoryName=\"rules\""
            + " AtticRepository=\"" + attic + "\"/></BaseRepositoryConfig>").getBytes());
        run(mode, config.getPath());
        File out = new File(folder.getRoot(), "out.cfg");
        run("-getConfiguration", out.getPath());
        return new String(Files.readAllBytes(out.toPath()));
    }

    @Test
    public void createAndChangeStoreTheGivenConfiguration() throws Exception {
        String created = storedAfter("-create", "true");
        assertTrue(created, created.contains("AtticRepository=\"true\""));
        // The change runs on the repository the create call made, so reading false shows the new
        // configuration replaced the one with true.
        String changed = storedAfter("-changeConfiguration", "false");
        assertTrue(changed, changed.contains("AtticRepository=\"false\""));
    }

    @Test
    public void wrongPasswordCreatesNothing() throws Exception {
        JavaProcess create = new JavaProcess(folder.getRoot(), NdJndiLdapRepositoryAdmin.class,
            "-url", url, "-user", "cn=admin", "-password", "wrong", "-name", "rules", "-create");
        // The exit status is not checked; the output must carry the JNDI authentication error with
        // LDAP result code 49.
        create.waitFor();
        assertTrue(create.output(), create.output().contains("javax.naming.AuthenticationException: [LDAP: error code 49"
            + " - Unable to bind as user 'cn=admin' because the provided password was incorrect.]"));
        // The failed bind must leave no repository entry in the directory.
        assertTrue(directory.getEntry("dsnInnovatorComponent=rules,dc=example,dc=com") == null);
    }
}
