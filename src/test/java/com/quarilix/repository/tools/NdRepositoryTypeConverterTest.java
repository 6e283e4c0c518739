/*
 * Converts a file repository into a JDBC one with NdRepositoryTypeConverter run as a child
 * process, and reads the item back from the JDBC side. Order matters. The source folder gets its
 * marker file and an item is stored through KindCheck. NdJdbcRepositoryAdmin then creates an empty
 * repository in an HSQLDB file database, the converter copies the file repository into it, and the
 * JDBC repository is opened in this JVM. The second test gives an unknown conversion type and
 * expects a failing exit with usage text.
 */
package com.quarilix.repository.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;

import java.io.File;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 002 tool NdRepositoryTypeConverter: a file repository converted into a JDBC one. */
public class NdRepositoryTypeConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileRepositoryIsConvertedToJdbc() throws Exception {
        File source = folder.newFolder("rules");
        // The empty attribute file is the marker that makes the plain folder a repository, the
        // same file NdFileRepositoryAdmin -create leaves at the root.
        new File(source, ".innovator_repository_attbs").createNewFile();
        Hashtable<String, String> fileArgs = new Hashtable<>();
        fileArgs.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdFileRepositoryConnection.class.getName());
        fileArgs.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        fileArgs.put("com_quarilix_repository_repositoryfolder", source.getPath());
        // Stores "10 percent" through the file connection; the JDBC lookup at the end finds that
        // content at pricing/discount.
        KindCheck.storeAndReadBack((NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(fileArgs), "10 percent");

        // A file database with shutdown=true lets the admin tool, the converter and this JVM open
        // the same data one after another.
        String url = "jdbc:hsqldb:file:" + new File(folder.getRoot(), "db").getPath() + ";shutdown=true";
        // The target repository must exist before conversion; it is created under the name rules
        // in table REPO, and the converter is given the same values.
        JavaProcess create = new JavaProcess(folder.getRoot(), NdJdbcRepositoryAdmin.class, "-vendor", "hsql",
            "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-user", "SA", "-table", "REPO", "-name", "rules", "-create");
        assertEquals(create.output(), 0, create.waitFor());
        // The converter uses its own option names (-location, -jdbcUrl, -jdbcUser, -jdbcName),
        // which differ from the admin tool's.
        JavaProcess convert = new JavaProcess(folder.getRoot(), NdRepositoryTypeConverter.class, "-type", "file2jdbc",
            "-location", source.getPath(), "-driver", "org.hsqldb.jdbc.JDBCDriver", "-jdbcUrl", url, "-jdbcUser", "SA",
            "-table", "REPO", "-jdbcName", "rules");
        assertEquals(convert.output(), 0, convert.waitFor());

        Hashtable<String, String> jdbcArgs = new Hashtable<>();
        jdbcArgs.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdJdbcRepositoryConnection.class.getName());
        jdbcArgs.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        jdbcArgs.put(NdRepositoryConnection.REPOSITORY_CONNECTION_USER_TAG, "SA");
        jdbcArgs.put(NdRepositoryConnection.REPOSITORY_CONNECTION_PASSWORD_TAG, "");
        jdbcArgs.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_DRIVER_TAG, "org.hsqldb.jdbc.JDBCDriver");
        jdbcArgs.put(NdJdbcRepositoryConnection.REPOSITORY_CONNECTION_JDBC_URL_TAG, url);
        jdbcArgs.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_TABLE_TAG, "REPO");
        NdWorkspace jdbc = NdRepositoryFactory.newWorkspace(
            (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(jdbcArgs));
        jdbc.openConnection(0);
        // The lookup goes directory by directory, pricing then discount, so the converter must
        // have kept the directory structure, not only the content.
        NdRepositoryItem item = (NdRepositoryItem)
            ((NdRepositoryDirectory) jdbc.lookupRepositoryEntry("pricing")).lookupRepositoryEntry("discount");
        assertEquals("10 percent", item.getContent().getData());
        jdbc.closeConnection();
    }

    @Test
    public void unknownConversionTypePrintsUsage() throws Exception {
        // file2paper is not a known conversion type.
        JavaProcess convert = new JavaProcess(folder.getRoot(), NdRepositoryTypeConverter.class,
            "-type", "file2paper", "-location", folder.getRoot().getPath());
        // Any nonzero exit is accepted; the usage text identifies the failure.
        assertNotEquals(0, convert.waitFor());
        assertTrue(convert.output(), convert.output().contains("Usage: NdRepositoryTypeConverter"));
    }
}
