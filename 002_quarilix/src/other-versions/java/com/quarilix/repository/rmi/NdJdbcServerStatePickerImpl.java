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

/** Implementation of {@link com.quarilix.repository.base.NdRepositoryServerStatePicker NdRepositoryServerStatePicker}.

  This implementation is using JDBC interface to read the state of a server from some relational database.
  The server state can be stored in the database by the server itself as a supplementation of
  {@link com.quarilix.repository.base.NdRepositoryServerStateDumper NdRepositoryServerStateDumper} interface (see
  {@link com.quarilix.repository.rmi.NdJdbcServerStateDumperImpl#dumpRepositoryServerState NdJdbcServerStateDumperImpl.dumpRepositoryServerState()}).
  In this case, before the server stops, it calls
  {@link com.quarilix.repository.rmi.NdJdbcServerStateDumperImpl#dumpRepositoryServerState NdJdbcServerStateDumperImpl.dumpRepositoryServerState()}
  and saves its state to the relational database.
  <P/>
  Below is the SQL script used as an example of DB initialization in the case of Oracle database:
  <pre>
  <code>
  create table REPOSITORYSTATE (
      CONTENT                        BLOB                    not null
  );
  </code>
  </pre>

 */

public class NdJdbcServerStatePickerImpl implements NdRepositoryServerStatePicker {

  /** Creates new instance of NdJdbcServerStatePickerImpl.

    @param params  Map containing all driver-specific configuration parameters.
             See getRepositoryServerState for details.
   */
  public NdJdbcServerStatePickerImpl(Hashtable params) {
    driver = (String) params.get("JDBC.driver");
    url = (String) params.get("JDBC.database.url");
    username = (String) params.get("JDBC.username");
    password = (String) params.get("JDBC.password");
    repositoryTable = (String) params.get("JDBC.repository.table");
  }

  /** Gets the repository state manually stored ({@link com.quarilix.repository.rmi.NdJdbcServerStateDumperImpl#dumpRepositoryServerState NdJdbcServerStateDumperImpl.dumpRepositoryServerState()}).

    This implementation of NdRepositoryServerStatePicker interface reads the server state object from some relational database.
    The object is supposed to be stored as a serialized object within a BLOB column of the database table. The driver class,
    JDBC URL, user name, password and table name are defined by the several mandatory parameters, passed to the constructor
    through the params ({@link java.util.Hashtable Hashtable}) object:
    <ul>
    <li>JDBC.driver<br/>
             JDBC driver class name.
    </li>
    <li>JDBC.database.url<br/>
             JDBC connection URL.
          </li>
          <li>JDBC.username<br/>
             Name of the database user.
          </li>
          <li>JDBC.password<br/>
             Database password for above user.
          </li>
          <li>JDBC.repository.table<br/>
             Name of the table that should serve as storage holder of the repository state.
          </li>
    </ul>

     @return Serialized object containing saved repository server state.
     @exception NdRepositoryException  if there is an error interacting with the repository.
   */
  public Object getRepositoryServerState() throws NdRepositoryException
  {
    // Returns null when the table has no row. If there are several rows, only the first one
    // returned is read. Each call opens its own connection.
    Object initialState = null;
    Connection connection = null;

    // The driver is loaded in a separate step, so a missing class is reported as the direct cause
    // and is not wrapped under the GetInitialStateFailed message.
    try {
      Class.forName(driver);
    }
    catch (ClassNotFoundException clex) {
      throw new NdRepositoryException(clex);
    }

    try {
      connection = DriverManager.getConnection(url, username, password);

      StringBuffer sql = new StringBuffer("SELECT CONTENT FROM ");
      sql.append(repositoryTable);
      Statement stmt = connection.createStatement();
      ResultSet rs = stmt.executeQuery(sql.toString());

      InputStream stream = null;
      if (rs.next()) {
        try {
          stream = rs.getBinaryStream(1);
        }
        catch (Exception ex) {
          throw new NdRepositoryException(ex);
        }

        // getBinaryStream returns null when the column holds SQL NULL. That case is treated as a
        // failure, not as an empty state.
        if (stream == null) {
          throw new NdRepositoryException(NdStrings.get("CouldNotGetInitialState"));
        }

        // The bytes must be what ObjectOutputStream wrote in NdJdbcServerStateDumperImpl.
        // readObject needs the state's classes on this side's classpath.
        ObjectInputStream oi = new ObjectInputStream(stream);
        initialState = oi.readObject();
      }
      // The statement and connection are closed only on the successful path.
      stmt.close();
      connection.close();
    }
    catch (Exception ex) {
      // Any failure while connecting, querying or deserializing is reported with the
      // GetInitialStateFailed message and keeps the cause.
      throw new NdRepositoryException(NdStrings.get("GetInitialStateFailed"), ex);
    }

    return initialState;
  }
  private String driver;
  private String url;
  private String username;
  private String password;
  private String repositoryTable;
  private Connection connection;
}
