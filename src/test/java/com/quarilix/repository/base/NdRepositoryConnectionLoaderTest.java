/*
 * Tests the default NdRepositoryConnectionLoader on small connection files written into a
 * temporary folder. It also tests equality of file connections, prompting for credentials, and the
 * regular expression entry filter. write puts an XML declaration in front of each snippet and
 * saves it as UTF-8, and load takes the file's path. prompt swaps System.in and System.out for the
 * length of one NdPromptCredentialsProvider call.
 */
package com.quarilix.repository.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.HashSet;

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
        // A memory connection file yields an NdMemoryRepositoryConnection carrying the
        // RepositoryName attribute, and it can open a workspace.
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
        // The repository name of the file connection comes out as "repo", the same as its
        // RepositoryFolder attribute.
        assertEquals("repo", workspace.getRepositoryConnection().getRepositoryName());
    }

    @Test
    public void malformedOrUnknownConnectionFileFailsWithRepositoryException() throws Exception {
        // The root element is never closed, so the file is not well-formed XML.
        File malformed = write("bad.xml", "<MemoryRepositoryConnection Name=\"mem\"");
        try {
            NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(malformed.getPath());
            fail();
        }
        catch (NdRepositoryException e) {
            // The loader wraps the configuration error in an NdRepositoryException, so callers
            // catch only that one type.
            assertTrue(e.getCause() instanceof NdDynObjConfigException);
        }
        // This file is well-formed, but no connection class answers to this element name, and it
        // fails the same way.
        File unknown = write("unknown.xml", "<NoSuchRepositoryConnection Name=\"x\"/>");
        try {
            NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(unknown.getPath());
            fail();
        }
        catch (NdRepositoryException e) {
            assertTrue(e.getCause() instanceof NdDynObjConfigException);
        }
    }

    @Test
    public void equalConnectionsUnderOtherNamesAreOneKey() {
        NdFileRepositoryConnection one = new NdFileRepositoryConnection();
        one.setName("first");
        one.setRepositoryFolder("/data/rules");
        one.setUser("ann");
        NdFileRepositoryConnection two = new NdFileRepositoryConnection();
        two.setName("second");
        two.setRepositoryFolder("/data/rules");
        two.setUser("ann");
        // The names differ, yet the connections are equal on folder and user, and the set finding
        // the second through the first shows their hash codes agree.
        assertTrue(one.equals(two));
        HashSet<NdRepositoryConnection> set = new HashSet<NdRepositoryConnection>();
        set.add(one);
        assertTrue(set.contains(two));
    }

    @Test
    public void promptReadsWhatTheConnectionLacksFromPipedInput() throws Exception {
        NdFileRepositoryConnection both = new NdFileRepositoryConnection();
        // Empty credentials plus a factory for the user and password class leave both values open,
        // so the prompt reads two lines.
        both.setCredentials(new NdUserPasswordCredentials());
        both.setCredentialsFactory(new NdCredentialsFactory(NdUserPasswordCredentials.class.getName()));
        NdUserPasswordCredentials read = prompt(both, "ann\nsecret\n");
        assertEquals("ann", read.getUser());
        assertEquals("secret", read.getPassword());

        NdFileRepositoryConnection userOnly = new NdFileRepositoryConnection();
        // With a stored password and the default factory, only the user is asked for. One typed
        // line is enough, and the stored password is kept.
        userOnly.setPassword("stored");
        userOnly.setCredentialsFactory(NdCredentialsProviderUtil.getDefaultCredentialsFactory(userOnly));
        read = prompt(userOnly, "bob\n");
        assertEquals("bob", read.getUser());
        assertEquals("stored", read.getPassword());
    }

    @Test
    public void regExFilterFollowsANewPatternOrCase() throws Exception {
        NdRepositoryConnection memory = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(
            write("filtered.xml", "<MemoryRepositoryConnection Name=\"mem\" RepositoryName=\"filtered\"/>").getPath());
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) memory);
        workspace.openConnection(1);
        // The directory is created but not added, and the filter judges it as given.
        NdRepositoryDirectory backup = workspace.createRepositoryDirectory("Backup");
        NdRegExRepositoryEntryFilter filter = new NdRegExRepositoryEntryFilter();
        // The assertions show the filter rejects an entry whose name the pattern finds and accepts
        // the others. Matching is case-sensitive until told otherwise: "Backup" rejects the entry,
        // and "backup" does not until case is ignored.
        filter.setPattern("Old");
        assertTrue(filter.accepts(backup));
        filter.setPattern("Backup");
        assertFalse(filter.accepts(backup));
        filter.setPattern("backup");
        assertTrue(filter.accepts(backup));
        filter.setCaseSensitive(false);
        assertFalse(filter.accepts(backup));
        workspace.closeConnection();
    }

    private static NdUserPasswordCredentials prompt(NdRepositoryConnection connection, String typed) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        // The typed text becomes UTF-8 bytes, and console output is discarded so prompts stay out
        // of the test log.
        System.setIn(new ByteArrayInputStream(typed.getBytes("UTF-8")));
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try {
            return (NdUserPasswordCredentials) new NdPromptCredentialsProvider().getCredentials(connection);
        } finally {
            // Restoring both streams in finally keeps later tests on the real console even when
            // getCredentials fails.
            System.setIn(in);
            System.setOut(out);
        }
    }

    private File write(String name, String xml) throws Exception {
        File file = new File(folder.getRoot(), name);
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        // Each snippet gets the XML declaration and a closing line break, and is written as UTF-8
        // to match the declaration.
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n");
        out.close();
        return file;
    }
}
