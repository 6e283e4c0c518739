/*
 * Reads a saved server state from the CONTENT column of a database table through JDBC and
 * deserializes it. The constructor only copies the JDBC settings from the Hashtable built by the
 * accessor factory. Each getRepositoryServerState call loads the driver class, opens its own
 * connection, reads the first row and closes the connection. Unlike the file picker, the bytes are
 * read without gzip decompression.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStatePicker;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleResultSet;

/**
 * Used by the repository server to get the server state from a database. This
 * class uses an Oracle BLOB column to store the server state.
 *
 * @see NdRepositoryServer
 * @see NdRepositoryAccessorFactory
 */
public class NdJdbcOracleServerStatePickerImpl implements NdRepositoryServerStatePicker {
    private String driver;

    private String url;

    private String user;

    private String password;

    private String table;

    private Connection connection;

    public NdJdbcOracleServerStatePickerImpl(Hashtable props) {
        this.driver = (String) props.get("JDBC.driver");
        this.url = (String) props.get("JDBC.database.url");
        this.user = (String) props.get("JDBC.username");
        this.password = (String) props.get("JDBC.password");
        this.table = (String) props.get("JDBC.repository.table");
    }

    /**
     * Returns the server state from the JDBC connection.
     *
     */
    public Object getRepositoryServerState() throws NdRepositoryException {

        Object retServerState = null;

        try {
            // The driver class is loaded by name first so DriverManager can find it; a missing
            // class is wrapped directly rather than with the GetInitialStateFailed message.
            Class.forName(driver);
        } catch (java.lang.ClassNotFoundException exc) {
            throw new NdRepositoryException(exc);
        }

        try {
            Connection connection = DriverManager.getConnection(url, user, password);

            // There is no WHERE clause, so only the first row returned is used, and an empty table
            // makes the method return null.
            String selectSQL = new StringBuffer("SELECT CONTENT FROM ").append(table).toString();

            Statement stmt = connection.createStatement();
            ResultSet rset = stmt.executeQuery(selectSQL);
            InputStream is = null;

            if (rset.next()) {
                try {
                    oracle.sql.BLOB blob = ((OracleResultSet) rset).getBLOB(1);
                    is = blob.getBinaryStream();
                } catch (Exception exc1) {
                    throw new NdRepositoryException(exc1);
                }

                if (is == null) {
                    throw new NdRepositoryException(NdStrings.get("CouldNotGetInitialState"));
                }

                ObjectInputStream in = new ObjectInputStream(is);
                retServerState = in.readObject();
            }
            stmt.close();
            stmt = null;
            connection.close();
        } catch (Exception exc) {
            // Every failure in the block above, including the NdRepositoryExceptions it raises
            // itself, is wrapped again with the GetInitialStateFailed message.
            throw new NdRepositoryException(NdStrings.get("GetInitialStateFailed"), exc);
        }
        return retServerState;

    }
}
