/*
 * Builds an RMI repository accessor in process from fixed numeric arguments, a file-log flag and a
 * settings table. Tests ask it for server repositories, either from an RMI connection wrapping a
 * file repository connection or from a raw connection table. Each accessor is unexported after the
 * test, so no exported remote object outlives it.
 */
package com.quarilix.repository.rmi;

import static org.junit.Assert.assertNotNull;

import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server's accessor in process: sessions created from connections and connection tables. */
public class NdRmiRepositoryAccessorImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept in a field so the After method can unexport whichever accessor the test built.
     */
    private NdRmiRepositoryAccessorImpl accessor;

    @After
    public void unexport() throws Exception {
        // true forces the unexport even while calls are in progress.
        UnicastRemoteObject.unexportObject(accessor, true);
    }

    private NdRmiRepositoryAccessorImpl accessor(boolean fileLog, Hashtable settings) throws Exception {
        // Only the file-log flag and the settings table vary between tests; every other
        // constructor argument stays the same.
        accessor = new NdRmiRepositoryAccessorImpl(0, 0, false, fileLog, false, false, 30, settings, null, null, null, null);
        return accessor;
    }

    private NdRmiRepositoryConnection connection() throws Exception {
        File repository = folder.newFolder("rules");
        new File(repository, ".innovator_repository_attbs").createNewFile();
        // A file repository connection named "rules" on the new folder, wrapped by an RMI
        // connection that carries the user.
        NdFileRepositoryConnection file = new NdFileRepositoryConnection();
        file.setRepositoryName("rules");
        file.setRepositoryFolder(repository.getPath());
        NdRmiRepositoryConnection rmi = new NdRmiRepositoryConnection();
        rmi.setUser("ann");
        rmi.setWorkspaceConnection(file);
        return rmi;
    }

    @Test
    public void aTableWithoutKeyIsServedBesideAConnectionBuiltRepository() throws Exception {
        NdRmiRepositoryConnection rmi = connection();
        // First serves a repository built from the connection, then one from a table with no
        // repository key; the table names the same repository class, repository name and temp root
        // as connection().
        accessor(false, new Hashtable()).createServerRepository(rmi);
        Hashtable table = new Hashtable();
        table.put("com.quarilix.repository.base.repositoryclass", NdFileRepository.class.getName());
        table.put("com.quarilix.repository.base.repositoryname", "rules");
        table.put("com.quarilix.repository.file.baselocation", folder.getRoot().getPath());
        assertNotNull(accessor.createServerRepository(table));
    }

    @Test
    public void aFileLogThatCannotOpenLeavesCallsWorking() throws Exception {
        Hashtable settings = new Hashtable();
        // Names a file-log class that does not exist; with file logging switched on,
        // createServerRepository must still return a repository.
        settings.put("RMI.server.filelog.class", "NoSuchLog");
        assertNotNull(accessor(true, settings).createServerRepository(connection()));
    }
}
