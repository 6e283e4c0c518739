/*
 * Stores a server state object in a database table by Java-serializing it and writing the bytes
 * into the CONTENT column with JDBC. The constructor reads the connection settings and table name
 * from the params map. dumpRepositoryServerState opens a connection on first use, or after the
 * connection is closed, and reuses it on later calls. closeDBConnection closes that shared
 * connection.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

/** Implementation of {@link com.quarilix.repository.base.NdRepositoryServerStateDumper NdRepositoryServerStateDumper}.

  This implementation saves the server state to the database, from which the
  {@link com.quarilix.repository.rmi.NdJdbcServerStatePickerImpl NdJdbcServerStatePickerImpl} reads it.
 */

public class NdJdbcServerStateDumperImpl implements NdRepositoryServerStateDumper {

  /** Creates new instance of NdJdbcServerStateDumperImpl.

    @param params  Map containing all driver-specific configuration parameters.
             See {@link com.quarilix.repository.rmi.NdJdbcServerStatePickerImpl#getRepositoryServerState getRepositoryServerState}
             for details.
   */
  public NdJdbcServerStateDumperImpl(Hashtable params) {
    // Each setting is read once here; a key absent from params leaves its field null.
    driver = (String) params.get("JDBC.driver");
    url = (String) params.get("JDBC.database.url");
    username = (String) params.get("JDBC.username");
    password = (String) params.get("JDBC.password");
    repositoryTable = (String) params.get("JDBC.repository.table");
  }
  public void dumpRepositoryServerState(Object serverState) throws NdRepositoryException {
    try {
      // The open connection is kept in a field and reused, so only the first dump, or one after
      // closeDBConnection, connects again.
      if (connection == null || connection.isClosed()) {
        connect();
      }

      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      // An object that cannot be serialized raises an IOException here, which is rewrapped below.
      ObjectOutputStream outputStream = new ObjectOutputStream(buffer);
      outputStream.writeObject(serverState);
      byte[] state = buffer.toByteArray();

      // The UPDATE has no WHERE clause, so CONTENT is overwritten in every row; on an empty table
      // no row changes and no state is stored.
      StringBuffer sql = new StringBuffer("UPDATE ");
      sql.append(repositoryTable);
      sql.append(" SET CONTENT = ?");
      PreparedStatement pstmt = connection.prepareStatement(sql.toString());
      pstmt.setBinaryStream(1, new ByteArrayInputStream(state), state.length);

      pstmt.executeUpdate();
      pstmt.close();
    }
    catch (IOException iox) {
      throw new NdRepositoryException(iox);
    }
    catch (SQLException sqex) {
      throw new NdRepositoryException(sqex);
    }
  }
  private void connect() throws NdRepositoryException {
    try {
      // Loading the driver class lets it register with DriverManager before getConnection is
      // called.
      Class.forName(driver);
      connection = DriverManager.getConnection(url, username, password);
    }
    catch (ClassNotFoundException clex) {
      throw new NdRepositoryException(clex);
    }
    catch (SQLException sqex) {
      throw new NdRepositoryException(sqex);
    }
  }
  protected void closeDBConnection() throws NdRepositoryException {
    try {
      connection.close();
    }
    catch (SQLException sqex) {
      throw new NdRepositoryException(sqex);
    }
  }
  private String driver;
  private String url;
  private String username;
  private String password;
  private String repositoryTable;
  /**
   * Marked transient so the live connection is excluded from Java serialization.
   */
  private transient Connection connection;
}
