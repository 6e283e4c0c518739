/*
 * Runs the jndi/ldap storage kind against an in-memory LDAP directory that is started fresh for
 * each test on a free port and shut down after it. startDirectory copies the repository schema out
 * of the classpath, merges it with the standard schema and seeds the base entry. load writes a
 * one-element connection file pointing at that port and reads it back through the default
 * connection loader. createRepository adds a workspace creation on top of load, so tests that need
 * stored content start there. The reference round-trip test needs no directory at all.
 */
package com.quarilix.repository.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.tools.NdJndiLdapRepositoryUtil;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.schema.Schema;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.naming.Reference;
import javax.naming.Referenceable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jndi/ldap storage kind against an in-memory UnboundID directory that carries the repository
 * schema (NdJndiLdapRepositorySchema.ldif).
 */
public class NdJndiLdapRepositoryTest {

    /**
     * Holds the copied schema file and every generated connection file; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start and shut down by stop, so it is only usable inside a test method.
     */
    private InMemoryDirectoryServer directory;

    /** Starts an in-memory directory with the repository schema, base dc=example,dc=com. */
    public static InMemoryDirectoryServer startDirectory(File scratch) throws Exception {
        // The resource is copied into the scratch folder so it can be handed to Schema.getSchema
        // as a file; REPLACE_EXISTING lets startDirectory run again on the same folder.
        File schema = new File(scratch, "schema.ldif");
        // The name resolves relative to NdJndiLdapRepository's package, so the ldif must sit
        // beside that class; a missing resource gives a null stream and Files.copy then fails.
        try (InputStream in = NdJndiLdapRepository.class.getResourceAsStream("NdJndiLdapRepositorySchema.ldif")) {
            Files.copy(in, schema.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Registers cn=admin as a bind DN with its password, which load passes as User and
        // Password; any other password makes the bind fail, as wrongPasswordIsRefused expects.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        // Merging keeps the standard object classes, such as domain used by the base entry, while
        // adding the repository's own classes and attributes.
        config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), Schema.getSchema(schema)));
        // Port 0 lets the server pick a free port, read back later through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The repository adds its entries under this base DN, so the base entry is created before
        // listening starts.
        server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        server.startListening();
        return server;
    }

    @Before
    public void start() throws Exception {
        directory = startDirectory(folder.getRoot());
    }

    @After
    public void stop() {
        // Passing true also closes client connections still open, not only the listener.
        directory.shutDown(true);
    }

    /**
     * The JndiUrl carries the listen port and the base DN; the password is spliced into the XML
     * attribute as given. The assertion checks that the loader chose the jndi connection class
     * from the element name before the cast.
     */
    private NdWorkspaceConnection load(String password) throws Exception {
        File xml = folder.newFile();
        Files.write(xml.toPath(), ("<JndiLdapRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" JndiUrl=\"ldap://localhost:"
            + directory.getListenPort() + "/dc=example,dc=com\" User=\"cn=admin\" Password=\"" + password + "\"/>").getBytes());
        NdRepositoryConnection connection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(xml.getPath());
        assertTrue(connection instanceof NdJndiLdapRepositoryConnection);
        return (NdWorkspaceConnection) connection;
    }

    /** The repository "rules" created by its admin on a connection file with the right password. */
    private NdWorkspaceConnection createRepository() throws Exception {
        // The config names the repository class the connection reports, so the admin from that
        // connection's own factory creates the matching storage in the directory.
        NdWorkspaceConnection connection = load("secret");
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName(connection.getRepositoryClassName());
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config);
        return connection;
    }

    @Test
    public void storesAndReadsAnItem() throws Exception {
        NdWorkspaceConnection connection = createRepository();
        KindCheck.storeAndReadBack(connection, "10 percent");
        // The store leaves an entry named by dsnInnovatorComponent=rules directly under the base
        // DN, showing the repository wrote into this directory.
        assertTrue(directory.getEntry("dsnInnovatorComponent=rules,dc=example,dc=com") != null);
    }

    @Test
    public void createRepositoryFromConfigContentStoresThatConfig() throws Exception {
        NdWorkspaceConnection connection = load("secret");
        // Creates the repository from config XML text instead of an NdRepositoryConfig object,
        // with the class name taken from the loaded connection.
        new NdJndiLdapRepositoryUtil().createRepository(connection, null, null,
            "<RepositoryConfig RepositoryName=\"rules\" RepositoryClassName=\"" + connection.getRepositoryClassName() + "\"/>", null);
        // A separate repository object opened over the same connection reads the configuration
        // back from the directory, so the name must match what the XML text gave.
        NdJndiLdapRepository repository = new NdJndiLdapRepository((NdJndiLdapRepositoryConnection) connection);
        repository.openConnection(1);
        assertEquals("rules", repository.getRepositoryConfig().getRepositoryName());
        repository.closeConnection();
    }

    @Test
    public void renamedDirectoryKeepsItsItems() throws Exception {
        NdWorkspaceConnection connection = createRepository();
        KindCheck.renameDirectoryKeepsItsItems(connection);
    }

    @Test
    public void storedItemReferenceKeepsNameAndContent() throws Exception {
        // Round-trips an item through the factory's JNDI Reference with no directory involved:
        // getObjectReference yields a Referenceable, and getObjectInstance turns its Reference
        // back into item data that must keep both name and content.
        NdJndiRepositoryItemData item = new NdJndiRepositoryItemData();
        item.setEntryName("discount");
        item.setItemContent("10 percent");
        NdJndiRepositoryBindingsEntryFactory factory = new NdJndiRepositoryBindingsEntryFactory();
        Reference ref = ((Referenceable) factory.getObjectReference("discount", null, item)).getReference();
        NdJndiRepositoryItemData read = (NdJndiRepositoryItemData) factory.getObjectInstance(ref, null, null, null);
        assertEquals("discount", read.getEntryName());
        assertEquals("10 percent", read.getItemContent());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Loading with a wrong password still succeeds; the refusal only appears when
        // openConnection binds to the directory.
        NdWorkspaceConnection connection = load("wrong");
        try {
            NdRepositoryFactory.newWorkspace(connection).openConnection(0);
            fail("the directory refuses the bind");
        } catch (Exception expected) {
            // The cause chain from KindCheck.causes is both the failure message and the text
            // searched, so the directory's exact bind-rejection text must appear somewhere in the
            // chain.
            assertTrue(KindCheck.causes(expected), KindCheck.causes(expected).contains("javax.naming.AuthenticationException:"
                + " [LDAP: error code 49 - Unable to bind as user 'cn=admin' because the provided password was incorrect.]"));
        }
    }
}
