/*
 * Checks the JDBC storage kind against an in-memory HSQLDB database, reached either by driver URL
 * or through a DataSource looked up with JNDI. args builds the connection properties. create runs
 * the table-creation tool, makes the connection from those properties and has the admin create the
 * workspace with a config naming the connection's repository class. The DataSource test first sets
 * everything up through the driver. It then installs a JNDI factory through a system property,
 * which clearJndi removes after each test. The missing-table test skips create entirely.
 */
package com.quarilix.repository.jdbc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.tools.NdJdbcRepositoryUtil;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.After;
import org.junit.Test;

/**
 * The jdbc storage kind against an in-process HSQLDB database, with the driver URL and with the
 * DataSource variant (a DataSource looked up through JNDI).
 */
public class NdJdbcRepositoryTest {

    /**
     * JUnit builds a new test instance per test, and the nanoTime suffix gives each one its own
     * in-memory database. A table made in one test is therefore never seen in another, which
     * missingTableIsRefused relies on.
     */
    private final String url = "jdbc:hsqldb:mem:jdbckind" + System.nanoTime();

    /** The JNDI context of the DataSource run: it answers every lookup with the test database. */
    public static class DataSourceContextFactory implements InitialContextFactory {
        /**
         * Static because JNDI creates the factory from its class name. The test must set this
         * field before it installs the factory property.
         */
        static String url;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Each context gets a new DataSource on the test database as user SA, with no password
            // set.
            JDBCDataSource dataSource = new JDBCDataSource();
            dataSource.setUrl(url);
            dataSource.setUser("SA");
            // The proxy implements only Context. A method named lookup returns the DataSource
            // whatever name is asked, and every other method returns null.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> method.getName().equals("lookup") ? dataSource : null);
        }
    }

    @After
    public void clearJndi() {
        // Removing the property keeps later tests in the same JVM from getting the proxy context.
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }

    /**
     * The password is empty. Driver, URL and table name match what create passes to the table
     * tool, so workspace and tool reach one database and one table.
     */
    private Hashtable<String, String> args(Class<?> connectionClass) {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, connectionClass.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_USER_TAG, "SA");
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_PASSWORD_TAG, "");
        args.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_DRIVER_TAG, "org.hsqldb.jdbc.JDBCDriver");
        args.put(NdJdbcRepositoryConnection.REPOSITORY_CONNECTION_JDBC_URL_TAG, url);
        args.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_TABLE_TAG, "RULES");
        return args;
    }

    private NdWorkspaceConnection create(Hashtable<String, String> args) throws Exception {
        // The table tool runs first with the same URL, user and table, so the RULES table exists
        // before the workspace is created on it.
        NdJdbcRepositoryUtil.main(new String[] { "-createTable", "-vendor", "hsql", "-driver", "org.hsqldb.jdbc.JDBCDriver",
            "-url", url, "-user", "SA", "-table", "RULES" });
        NdWorkspaceConnection connection = (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args);
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        // The config takes its repository class from the connection, so it matches the storage
        // kind the properties chose.
        config.setRepositoryClassName(connection.getRepositoryClassName());
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config);
        return connection;
    }

    @Test
    public void storesAndReadsAnItem() throws Exception {
        KindCheck.storeAndReadBack(create(args(NdJdbcRepositoryConnection.class)), "10 percent");
    }

    @Test
    public void renamedDirectoryKeepsItsItems() throws Exception {
        KindCheck.renameDirectoryKeepsItsItems(create(args(NdJdbcRepositoryConnection.class)));
    }

    @Test
    public void storesAndReadsAnItemThroughADataSource() throws Exception {
        // The table and workspace are created through the driver URL before the switch to the
        // DataSource.
        create(args(NdJdbcRepositoryConnection.class));
        // The URL must be in place before any JNDI context is made, since the factory reads it
        // when a context is created.
        DataSourceContextFactory.url = url;
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, DataSourceContextFactory.class.getName());
        Hashtable<String, String> args = args(NdDataSourceRepositoryConnection.class);
        // No driver answers this URL: the workspace can only reach the database through the DataSource.
        args.put(NdJdbcRepositoryConnection.REPOSITORY_CONNECTION_JDBC_URL_TAG, "jdbc:nosuchdriver:rules");
        // The name sent to lookup; the proxy context answers it like any other name.
        args.put(NdDataSourceRepositoryConnection.REPOSITORY_DATA_SOURCE_NAME_TAG, "jdbc/rules");
        args.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_ACCESSOR_TAG, "NdDataSourceRepositoryAccessor");
        NdRepositoryConnection connection = NdRepositoryFactory.newRepositoryConnection(args);
        // The connection class property decides which connection type the factory builds.
        assertTrue(connection instanceof NdDataSourceRepositoryConnection);
        KindCheck.storeAndReadBack((NdWorkspaceConnection) connection, "through the data source");
    }

    @Test
    public void missingTableIsRefused() throws Exception {
        // No create call, so this test's fresh database has no RULES table.
        NdWorkspaceConnection connection = (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(
            args(NdJdbcRepositoryConnection.class));
        try {
            NdRepositoryFactory.newWorkspace(connection).openConnection(0);
            fail("no repository table was created");
        } catch (NdRepositoryRuntimeException expected) {
            // Opening fails with an unchecked exception, and the table-name error has to appear
            // somewhere in its cause chain.
            assertTrue(KindCheck.causes(expected), KindCheck.causes(expected).contains(
                "NdJdbcEntryRepositoryException: InvalidTableName RULES"));
        }
    }
}
