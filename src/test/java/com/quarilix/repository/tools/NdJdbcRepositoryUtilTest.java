/*
 * Runs the JDBC repository command-line tool against HSQLDB and checks what it leaves in the
 * database. The tool's main is called in-process when it is given a command. The missing-command
 * case runs in a child JVM, so that process's exit status and combined output can be checked. One
 * test then goes on to store a repository configuration through the same tool class and reads it
 * back with a repository opened over that connection.
 */
package com.quarilix.repository.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.jdbc.NdJdbcRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdJdbcRepositoryUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createTableMakesTheRepositoryTableWithItsIndexes() throws Exception {
        // The nanosecond suffix gives each run its own in-memory database, so a table made by
        // another test in the same JVM cannot collide with RULES.
        String url = "jdbc:hsqldb:mem:repotable" + System.nanoTime();
        NdJdbcRepositoryUtil.main(new String[] {
            "-createTable", "-vendor", "hsql", "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url,
            "-user", "SA", "-table", "RULES", "-createIndices" });

        try (Connection c = DriverManager.getConnection(url, "SA", "")) {
            DatabaseMetaData meta = c.getMetaData();
            List<String> columns = new ArrayList<>();
            // JDBC returns getColumns rows ordered by ordinal position, so the joined string below
            // checks the column order as well as each name and type.
            try (ResultSet rs = meta.getColumns(null, null, "RULES", null)) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
                }
            }
            assertEquals("[ID:VARCHAR, DIRID:VARCHAR, ISITEM:BIT, NAME:VARCHAR, SHORTDESC:VARCHAR, ITEMTYPE:VARCHAR, "
                + "TEMPLATEREF:VARCHAR, ITEMDELETEDFLAG:VARCHAR, ITEMCREATIONID:VARCHAR, LASTMODIFIED:TIMESTAMP, "
                + "CONTENTLENGTH:INTEGER, ITEMCONTENT:VARBINARY]", columns.toString());
            List<String> indexes = new ArrayList<>();
            // With unique set to false, getIndexInfo reports every index on RULES, not only unique
            // ones, so both named indexes can be looked for.
            try (ResultSet rs = meta.getIndexInfo(null, null, "RULES", false, false)) {
                while (rs.next()) {
                    indexes.add(rs.getString("INDEX_NAME"));
                }
            }
            assertTrue(indexes.toString(), indexes.contains("IDX_ID_RULES"));
            assertTrue(indexes.toString(), indexes.contains("IDX_DIRID_RULES"));
        }
    }

    @Test
    public void missingCommandPrintsUsageAndMakesNoTable() throws Exception {
        File db = new File(folder.getRoot(), "db");
        // A file database is used here because the tool runs in another process, and an in-memory
        // database would not be visible back in this JVM; shutdown=true closes it when the last
        // connection ends.
        String url = "jdbc:hsqldb:file:" + db.getPath() + ";shutdown=true";
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), NdJdbcRepositoryUtil.class.getName(),
            "-vendor", "hsql", "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-table", "RULES")
            .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        // The status comes from the child JVM, so whatever exit the tool makes on this path ends
        // only that process and not the test runner.
        assertEquals(255, p.waitFor());
        assertTrue(out.toString(), out.toString().contains("Error: an utility command must be specified."));
        assertTrue(out.toString(), out.toString().contains("usage: java com.quarilix.repository.tools.NdJdbcRepositoryUtil"));

        try (Connection c = DriverManager.getConnection(url, "SA", "");
             ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
            // No rows of type TABLE means the tool stopped before creating anything, even though
            // it was given a table name.
            assertFalse(rs.next());
        }
    }

    @Test
    public void createRepositoryFromConfigContentStoresThatConfig() throws Exception {
        String url = "jdbc:hsqldb:mem:repocontent" + System.nanoTime();
        NdJdbcRepositoryUtil.main(new String[] {
            "-createTable", "-vendor", "hsql", "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-user", "SA", "-table", "RULES" });
        File xml = folder.newFile("connection.xml");
        // The connection description points at the database and table just created, with the same
        // user and an empty password.
        Files.write(xml.toPath(), ("<JdbcRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" JdbcDriver=\"org.hsqldb.jdbc.JDBCDriver\" JdbcUrl=\""
            + url + "\" JdbcTable=\"RULES\" User=\"SA\" Password=\"\"/>").getBytes());
        NdRepositoryConnection connection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(xml.getPath());

        // The configuration is passed as XML text, and the other arguments are left null.
        new NdJdbcRepositoryUtil().createRepository(connection, null, null,
            "<RepositoryConfig RepositoryName=\"rules\" RepositoryClassName=\"" + NdJdbcRepository.class.getName() + "\"/>", null);

        // A separate repository object over the same connection reads the configuration back, so
        // the check shows it was stored rather than held in memory by the tool.
        NdJdbcRepository repository = new NdJdbcRepository(connection);
        repository.openConnection(1);
        assertEquals("rules", repository.getRepositoryConfig().getRepositoryName());
        repository.closeConnection();
    }
}
