/*
 * Runs NdJdbcRepositoryAdmin in a separate process against an HSQLDB database in the temporary
 * folder. The first test creates the repository from a configuration file and opens it in this JVM
 * with the same driver, URL, user and table, given as factory arguments. It stores and reads an
 * item, then has the tool write the stored configuration to a file. The second test leaves out
 * -name and expects a failing exit and the usage text.
 */
package com.quarilix.repository.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 002 admin tool NdJdbcRepositoryAdmin against an HSQLDB file database. */
public class NdJdbcRepositoryAdminTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createdRepositoryOpensAndItsConfigurationIsWritten() throws Exception {
        // A file database lets the tool's process and this JVM see the same data; shutdown=true
        // has HSQLDB close the database when its last connection closes, so the next process can
        // open the files.
        String url = "jdbc:hsqldb:file:" + new File(folder.getRoot(), "db").getPath() + ";shutdown=true";
        File config = new File(folder.getRoot(), "repository.cfg");
        Files.write(config.toPath(), ("<RepositoryConfig RepositoryName=\"rules\" RepositoryClassName="
            + "\"com.quarilix.repository.jdbc.NdJdbcRepository\" ItemContentCompressionThresholdKB=\"64\"/>").getBytes());
        JavaProcess create = new JavaProcess(folder.getRoot(), NdJdbcRepositoryAdmin.class, "-vendor", "hsql",
            "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-user", "SA", "-table", "REPO", "-name", "rules",
            "-create", config.getPath());
        assertEquals(create.output(), 0, create.waitFor());

        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdJdbcRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_USER_TAG, "SA");
        // The factory arguments repeat the tool's -driver, -url, -user, -table and -name values;
        // the password is empty, as no -password was passed to the tool.
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_PASSWORD_TAG, "");
        args.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_DRIVER_TAG, "org.hsqldb.jdbc.JDBCDriver");
        args.put(NdJdbcRepositoryConnection.REPOSITORY_CONNECTION_JDBC_URL_TAG, url);
        args.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_TABLE_TAG, "REPO");
        KindCheck.storeAndReadBack((NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args), "10 percent");

        File out = new File(folder.getRoot(), "config.xml");
        JavaProcess get = new JavaProcess(folder.getRoot(), NdJdbcRepositoryAdmin.class, "-vendor", "hsql",
            "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-user", "SA", "-table", "REPO", "-name", "rules",
            "-getConfiguration", out.getPath());
        assertEquals(get.output(), 0, get.waitFor());
        String written = new String(Files.readAllBytes(out.toPath()));
        // Only the presence of the given attribute is checked, not the whole written file.
        assertTrue(written, written.contains("ItemContentCompressionThresholdKB=\"64\""));
    }

    @Test
    public void missingNamePrintsUsage() throws Exception {
        // Neither -name nor -user is given, and the in-memory URL means nothing is left behind
        // even if a table were made.
        JavaProcess p = new JavaProcess(folder.getRoot(), NdJdbcRepositoryAdmin.class,
            "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", "jdbc:hsqldb:mem:none", "-table", "REPO", "-create");
        // Any nonzero exit is accepted; the usage line in the output is what identifies the
        // failure.
        assertNotEquals(0, p.waitFor());
        assertTrue(p.output(), p.output().contains("usage: NdJdbcRepositoryAdmin"));
    }
}
