package com.quarilix.template.repository.query.java;

import static org.junit.Assert.assertEquals;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQuerySession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The entity query of a file repository connection.
 */
public class NdPromJavaEntityQueryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTargetThatIsNoEntityTypeFindsNothing() throws Exception
    {
        File repo = folder.newFolder("repo");
        Files.write(new File(repo, "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        Hashtable c = new Hashtable();
        c.put("com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName());
        c.put("com_quarilix_repository_repositoryfolder", repo.getPath());
        c.put("com_quarilix_repository_username", "u1");
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(new NdFileRepositoryConnection(c));
        manager.connect();
        try {
            NdRomQueryManager queryManager = manager.getConnectionContext().getQueryManager();
            NdPromJavaEntityQuery query = new NdPromJavaEntityQuery(queryManager);
            // The context takes the target before the scope: target "rule", no scope.
            NdRomQuerySession session = query.getQuerySession(
                new NdPromDefaultQueryContext(queryManager, "rule", null));

            query.runQuery(session);

            assertEquals(0, session.getResultSet().getResults().length);
        }
        finally {
            manager.disconnect();
        }
    }
}
