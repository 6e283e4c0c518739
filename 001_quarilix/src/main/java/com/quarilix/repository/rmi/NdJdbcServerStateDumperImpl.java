package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

/** 
 * A repository server state dumper that saves the current state of the repository server, serialized,
 * into the CONTENT column of a database table through JDBC.
 *
 */
public class NdJdbcServerStateDumperImpl implements NdRepositoryServerStateDumper
{

  private String driver;
  private String databaseUrl;
  private String username;
  private String password;
  private String repositoryTable;
// class attributes
  private transient Connection connection; // represents a connection to the data base


  
  /** Constructor
  *
  * Reads the JDBC driver, database URL, user name, password and repository table from the given properties.
  * The state is saved using the standard ObjectOutputStream serialization mechanism.
  *
  */
  public NdJdbcServerStateDumperImpl(Hashtable properties)
  {

    driver = (String)properties.get("JDBC.driver");

    databaseUrl = (String)properties.get("JDBC.database.url");

    username = (String)properties.get("JDBC.username");

    password = (String)properties.get("JDBC.password");
    
    repositoryTable = (String)properties.get("JDBC.repository.table");

  }

  /**  
  * This method saves the curent state into the repository table
  */
  public void dumpRepositoryServerState(Object serverState) throws NdRepositoryException
  {
    try {
      // The connection is opened on first use and reused by later dumps. It is reopened only when
      // it is missing or closed.
      if(connection == null || connection.isClosed()){
        // Get the connection to the database
        connect();      
      }
      byte[] tmpTAB = null;
      ByteArrayOutputStream bops = new ByteArrayOutputStream();
      ObjectOutputStream oops = new ObjectOutputStream(bops);
      // serverState must be serializable. Otherwise the IOException is rethrown as
      // NdRepositoryException before any SQL runs.
      oops.writeObject(serverState);

      // The stream length passed below must equal this array's length; a 512-byte state is sent as
      // exactly 512 bytes.
      tmpTAB = bops.toByteArray();

      // query used to save the serialized state
      String query = "UPDATE " + repositoryTable + " SET CONTENT = ?";
      // Only the table name is concatenated into the SQL; the content goes through the ?
      // parameter. Without a WHERE clause every row is updated, and with no row nothing changes
      // and no error is raised.
      PreparedStatement psmt  = connection.prepareStatement(query);

      // Stream over the serialized state
      ByteArrayInputStream nouvelOS = new ByteArrayInputStream(tmpTAB);

      // add the parameters
      psmt.setBinaryStream(1,nouvelOS,tmpTAB.length);

      // Execute the query with the current update parameters
      psmt.executeUpdate();
      // No commit is issued. The update persists because a JDBC connection starts in auto-commit
      // mode and this class never turns it off.
      psmt.close();
        
    } catch( java.io.IOException ex) {
      throw new NdRepositoryException(ex);
    } catch ( SQLException sqlEx){
    	throw new NdRepositoryException(sqlEx);
    }
  }    

  /**
   * Connects to the data base
   */
  private void connect() throws NdRepositoryException{

    try {
      // Loading the driver
      Class.forName(driver);

      // Creating a connection to the database
      connection = DriverManager.getConnection(databaseUrl,username,password);
    } catch (ClassNotFoundException cnfEx) {
      throw new NdRepositoryException(cnfEx);
    } catch (SQLException sqlEx) {
      throw new NdRepositoryException(sqlEx);
    }
  }
  
  /**
   * The connection must already be open from an earlier dump. The next dump reconnects after this
   * close.
   */
  protected void closeDBConnection() throws NdRepositoryException {
    try {
      connection.close();
    } catch (SQLException e) {
      throw new NdRepositoryException(e);
    }
  }
}
