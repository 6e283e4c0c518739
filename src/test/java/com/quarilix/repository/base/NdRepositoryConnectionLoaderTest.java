package com.quarilix.repository.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdRepositoryConnectionLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectionFilesLoadIntoConnectionsThatOpenWorkspaces() throws Exception {
        File memoryFile = write("memory.xml",
            "<MemoryRepositoryConnection Name=\"mem\" RepositoryName=\"inmemory\"/>");
        NdRepositoryConnection memory = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(memoryFile.getPath());
        assertTrue(memory instanceof NdMemoryRepositoryConnection);
        assertEquals("inmemory", memory.getRepositoryName());
        assertNotNull(NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) memory));

        // the relative folder is taken from the folder of the connection file
        new File(folder.getRoot(), "repo").mkdir();
        File fileFile = write("file.xml",
            "<FileRepositoryConnection Name=\"files\" RepositoryFolder=\"repo\" User=\"u\" Password=\"p\"/>");
        NdRepositoryConnection file = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(fileFile.getPath());
        assertTrue(file instanceof NdFileRepositoryConnection);
        assertEquals("u", file.getUser());
        assertEquals("p", file.getPassword());
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) file);
        assertEquals("repo", workspace.getRepositoryConnection().getRepositoryName());
    }

    @Test
    public void malformedOrUnknownConnectionFileFailsWithRepositoryException() throws Exception {
        File malformed = write("bad.xml", "<MemoryRepositoryConnection Name=\"mem\"");
        try {
            NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(malformed.getPath());
            fail();
        }
        catch (NdRepositoryException e) {
            assertTrue(e.getCause() instanceof NdDynObjConfigException);
        }
        File unknown = write("unknown.xml", "<NoSuchRepositoryConnection Name=\"x\"/>");
        try {
            NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(unknown.getPath());
            fail();
        }
        catch (NdRepositoryException e) {
            assertTrue(e.getCause() instanceof NdDynObjConfigException);
        }
    }

    private File write(String name, String xml) throws Exception {
        File file = new File(folder.getRoot(), name);
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n");
        out.close();
        return file;
    }
}
