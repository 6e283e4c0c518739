package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleResultSet;

/**
 * Used by the repository server to dump the server state into a database. This
 * class uses an Oracle BLOB column to store the server state.
 *
 * @see NdRepositoryServer
 * @see NdRepositoryAccessorFactory
 */
public class NdJdbcOracleServerStateDumperImpl implements NdRepositoryServerStateDumper {

    private String driver;

    private String url;

    private String user;

    private String password;

    private String table;

    /**
     * Kept across calls and reopened only when null or closed.
     */
    private transient Connection connection;

    public NdJdbcOracleServerStateDumperImpl(Hashtable props) {
        this.driver = (String) props.get("JDBC.driver");
        this.url = (String) props.get("JDBC.database.url");
        this.user = (String) props.get("JDBC.username");
        this.password = (String) props.get("JDBC.password");
        this.table = (String) props.get("JDBC.repository.table");
    }

    /**
     * Dump the server state using the JDBC connection.
     *
     */
    public void dumpRepositoryServerState(Object state) throws NdRepositoryException {
        boolean committed = false;
        try {
            if ((connection == null) || (connection.isClosed())) {
                openConnection();
            }

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Plain serialization without gzip, which is what NdJdbcOracleServerStatePickerImpl
            // reads back.
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(state);
            byte[] buf = bout.toByteArray();

            // The following code sequence when used with an Oracle JDBC driver
            // rewrites
            // the BLOB as follows:
            // a) we set connection auto-commit to off
            // b) we set the column to an empty BLOB
            // c) we get the blob
            // d) we get the blob output stream
            // e) we write the byte array to the output stream
            // f) we commit

            connection.setAutoCommit(false);

            // There is no WHERE clause, so every row's CONTENT is emptied; the table is expected
            // to hold one row.
            String updateSQL = new StringBuffer("UPDATE ").append(table).append(" SET CONTENT = empty_blob()")
                    .toString();

            Statement stmt = connection.createStatement();
            stmt.executeUpdate(updateSQL);
            stmt.close();

            String selectSQL = new StringBuffer("SELECT CONTENT FROM ").append(table).toString();

            stmt = connection.createStatement();
            // Only the first row returned gets the new content; an empty table writes nothing, yet
            // the commit still runs.
            ResultSet rset = stmt.executeQuery(selectSQL);

            if (rset.next()) {
                // The cast needs the Oracle JDBC driver's result set; another driver fails here
                // with a ClassCastException.
                oracle.sql.BLOB blob = ((OracleResultSet) rset).getBLOB(1);

                OutputStream os = blob.getBinaryOutputStream();
                os.write(buf, 0, buf.length);

                // Close the output stream.
                os.close();
                os = null;
            }
            stmt.close();
            stmt = null;

            // The empty_blob update and the stream write become visible together; auto-commit
            // stays off on this connection afterwards.
            connection.commit();
            committed = true;
        } catch (IOException exc) {
            throw new NdRepositoryException(exc);
        } catch (SQLException exc) {
            throw new NdRepositoryException(exc);
        } finally {
            if (!committed) {
                rollbackQuietly();
            }
        }
    }

    private void rollbackQuietly() {
        try {
            if ((connection != null) && !connection.isClosed() && !connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException ignored) {
            // The original failure is the one reported to the caller.
        }
    }

    private void openConnection() throws NdRepositoryException {
        try {
            Class.forName(driver);
            this.connection = DriverManager.getConnection(url, user, password);
        } catch (java.lang.ClassNotFoundException exc) {
            throw new NdRepositoryException(exc);
        } catch (SQLException exc) {
            throw new NdRepositoryException(exc);
        }
    }

    protected void closeDBConnection() throws NdRepositoryException {
        try {
            connection.close();
        } catch (java.sql.SQLException e) {
            throw new NdRepositoryException(e);
        }
    }
}
