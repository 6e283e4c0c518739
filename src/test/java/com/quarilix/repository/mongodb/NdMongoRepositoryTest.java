/*
 * Runs the mongodb storage kind against an in-process Mongo server with a memory backend, bound to
 * a free port before each test and shut down after it. load writes a connection file naming a
 * repository and the server's URL and reads it through the default connection loader. created adds
 * the workspace creation step that stores the repository configuration. The tests cover a
 * store-and-read round trip, a rename onto an existing sibling's name, and opening a repository
 * whose configuration was never stored.
 */
package com.quarilix.repository.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mongodb storage kind against an in-process Mongo server (mongo-java-server, memory backend). */
public class NdMongoRepositoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh server per test, so data never carries from one test to the next.
     */
    private MongoServer server;
    private int port;

    @Before
    public void start() {
        server = new MongoServer(new MemoryBackend());
        // bind with no address picks a free local port, kept for the connection URL.
        InetSocketAddress address = server.bind();
        port = address.getPort();
    }

    @After
    public void stop() {
        // Stops the server without waiting for open client connections to close.
        server.shutdownNow();
    }

    /**
     * The repository name is a parameter so one test can point at a name that was never created;
     * the URL carries only host and port.
     */
    private NdWorkspaceConnection load(String repositoryName) throws Exception {
        File xml = folder.newFile();
        Files.write(xml.toPath(), ("<MongoRepositoryConnection Name=\"rules\" RepositoryName=\"" + repositoryName
            + "\" MongoDBUrl=\"mongodb://localhost:" + port + "\"/>").getBytes());
        NdRepositoryConnection connection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(xml.getPath());
        assertTrue(connection instanceof NdMongoRepositoryConnection);
        return (NdWorkspaceConnection) connection;
    }

    private NdWorkspaceConnection created() throws Exception {
        NdWorkspaceConnection connection = load("rules");
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName(connection.getRepositoryClassName());
        // Stores the repository configuration that later opens look up; without this step opening
        // fails, as repositoryNobodyCreatedIsRefused shows.
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config);
        return connection;
    }

    @Test
    public void storesAndReadsAnItem() throws Exception {
        NdWorkspaceConnection connection = created();
        KindCheck.storeAndReadBack(connection, "10 percent");
    }

    @Test
    public void renameToASiblingsNameIsRefused() throws Exception {
        NdWorkspaceConnection connection = created();
        NdRepository repository = NdRepositoryFactory.newStorageRepository(connection);
        repository.openConnection(1);
        // Two sibling items at the root, "a" and "b", with distinct contents so the later check
        // can tell them apart.
        repository.addRepositoryItem(repository.createRepositoryItem("a"), new NdRepositoryItemContent("A"), null);
        repository.addRepositoryItem(repository.createRepositoryItem("b"), new NdRepositoryItemContent("B"), null);
        try {
            // Renaming "a" onto the taken name "b" must throw
            // NdRepositoryEntryAlreadyExistsException.
            repository.rename(repository.lookupRepositoryEntry("a"), "b", null);
            fail("b is taken");
        } catch (NdRepositoryEntryAlreadyExistsException expected) {
        }
        // After the refusal, "b" must still hold its own content "B", so the failed rename did not
        // overwrite it.
        assertEquals("B", ((NdRepositoryItem) repository.lookupRepositoryEntry("b")).getContent().getData());
    }

    @Test
    public void repositoryNobodyCreatedIsRefused() throws Exception {
        try {
            // Loading a connection for a name never created succeeds; the refusal comes only when
            // the workspace opens and finds no stored configuration.
            NdRepositoryFactory.newWorkspace(load("nosuchrepository")).openConnection(0);
            fail("no repository configuration was stored");
        } catch (Exception expected) {
            // The cause chain is both the failure message and the text searched for the
            // UnableToFindRepositoryConfiguration key.
            assertTrue(KindCheck.causes(expected), KindCheck.causes(expected).contains("UnableToFindRepositoryConfiguration"));
        }
    }
}
