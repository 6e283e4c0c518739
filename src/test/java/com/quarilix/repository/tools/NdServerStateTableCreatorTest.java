/*
 * Tests NdServerStateTableCreator. One run calls main in-process against an in-memory HSQLDB
 * database and reads the table back: it must hold exactly one row whose CONTENT is the single byte
 * 32. The other runs the tool as a child JVM with -table given no value, expects exit 255 with
 * usage as the first output, and finds no table in the database.
 */
package com.quarilix.repository.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdServerStateTableCreatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsStateTableWithOnePlaceholderRow() throws Exception {
        // The nanoTime suffix gives each run its own in-memory database, so an earlier SERVERSTATE
        // table cannot be read here.
        String url = "jdbc:hsqldb:mem:serverstate" + System.nanoTime();
        NdServerStateTableCreator.main(new String[] {
            "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-table", "SERVERSTATE", "-vendor", "hsql" });

        try (Connection c = DriverManager.getConnection(url, "SA", "");
             Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT CONTENT FROM SERVERSTATE")) {
            // There must be exactly one row, and its CONTENT must be that one byte.
            assertTrue(rs.next());
            assertArrayEquals(new byte[] { 32 }, rs.getBytes(1));
            assertFalse(rs.next());
        }
    }

    @Test
    public void wrongArgumentCountPrintsUsageAndMakesNoTable() throws Exception {
        File db = new File(folder.getRoot(), "db");
        String url = "jdbc:hsqldb:file:" + db.getPath() + ";shutdown=true";
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), NdServerStateTableCreator.class.getName(),
            "-driver", "org.hsqldb.jdbc.JDBCDriver", "-url", url, "-table")
            .redirectErrorStream(true).start();
        // Read before waitFor, so the child cannot stall on a full output pipe.
        String output = read(p.getInputStream());
        assertEquals(255, p.waitFor());
        // startsWith requires the usage text to be the first thing printed, with nothing before
        // it.
        assertTrue(output, output.startsWith("usage: NdServerStateTableCreator"));

        // No table of type TABLE may exist, so the tool stopped before any DDL.
        try (Connection c = DriverManager.getConnection(url, "SA", "");
             ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
            assertFalse(rs.next());
        }
    }

    /**
     * Reads the stream to its end and decodes it with the platform's default charset.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString();
    }
}
