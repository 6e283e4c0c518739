/*
 * Opens JDBC connections by looking up a named javax.sql.DataSource through JNDI, and falls back
 * to the inherited connection logic when that fails. The name is captured by either openConnection
 * overload before the superclass opens, so the later open() call can see it. open() acts only when
 * the repository has no native connection and the current Connection is missing or closed. Every
 * failure in the lookup path, including an unset name, is caught and retried through super.open();
 * only if that also fails is an error thrown.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdSystemProperties;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class NdDataSourceRepositoryAccessor extends NdDefaultJdbcRepositoryAccessor {

    private String dataSourceName;

    public NdDataSourceRepositoryAccessor(NdJdbcRepository repository) {
        super(repository);
    }

    public void openConnection(NdJdbcRepositoryConnection connection) throws NdRepositoryException {
        if(connection instanceof NdDataSourceRepositoryConnection) {
            NdDataSourceRepositoryConnection nativeConnection = (NdDataSourceRepositoryConnection)connection;
            // The name is stored only for a data-source connection; for any other connection type,
            // a name set by an earlier call is kept.
            dataSourceName = nativeConnection.getDataSourceName();
        }
        super.openConnection(connection);
    }

    public void openConnection(Hashtable table) throws NdRepositoryException {
        dataSourceName = (String)table.get(NdDataSourceRepositoryConnection.REPOSITORY_DATA_SOURCE_NAME_TAG);
        super.openConnection(table);
    }

    protected void open() throws NdRepositoryException {
        if(isNativeConnection()) return;
        try {
            Connection conn = getConnection();
            if(conn == null || conn.isClosed()) {
                // This throw is caught by the catch below, so an unset name still leads to the
                // super.open() fallback.
                if(dataSourceName == null) throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotConnectDB", dataSourceName), getJdbcRepository(), null);
                InitialContext initContext = new InitialContext();
                DataSource ds = (DataSource)initContext.lookup(dataSourceName);
                conn = ds.getConnection();
                // Forces auto-commit on a pooled connection that had it switched off.
                if(!conn.getAutoCommit())conn.setAutoCommit(true);
                setConnection(conn);
            }
        } catch (Exception e) {
            // fall back to the default way of connecting
            try {
                super.open();
            } catch (Exception e1) {
	            if(NdSystemProperties.isDebugModeEnabled()) e.printStackTrace();
	            // The cause is the data-source error e, not the fallback's e1.
	            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotConnectDB", dataSourceName), getJdbcRepository(), e);
            }
        }
    }

}
