package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.jdbc.OracleResultSet;

/** 
 * A repository server state dumper that saves the current state of the repository server, serialized,
 * into the CONTENT blob column of an Oracle database table.
 *
 */
public class NdJdbcOracleServerStateDumperImpl implements NdRepositoryServerStateDumper
{

  /**
   * Each dumper reads its own copy of the JDBC settings; there is no pooling across dumpers or
   * pickers.
   */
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
  public NdJdbcOracleServerStateDumperImpl(Hashtable properties)
  {

    driver = (String)properties.get("JDBC.driver");

    databaseUrl = (String)properties.get("JDBC.database.url");

    username = (String)properties.get("JDBC.username");

    password = (String)properties.get("JDBC.password");
    
    repositoryTable = (String)properties.get("JDBC.repository.table");

  }

  /**
  * This method saves the current server state into the repository table
  */
  public void dumpRepositoryServerState( Object serverState) throws NdRepositoryException
  {
    boolean committed = false;
    try {
      // The connection is opened on first use and kept for later dumps. It is reopened only when
      // it is missing or closed.
      if(connection == null || connection.isClosed()){
        // Get the connection to the database
        connect();      
      }
      byte[] tmpTAB = null;
      ByteArrayOutputStream bops = new ByteArrayOutputStream();
      ObjectOutputStream oops = new ObjectOutputStream(bops);
      // serverState must be serializable. Otherwise writeObject throws an IOException, which is
      // rethrown as NdRepositoryException before the database is touched.
      oops.writeObject(serverState);

      tmpTAB = bops.toByteArray();
      // With auto-commit off, the blob reset and the blob write below become visible together at
      // the commit. Auto-commit stays off on the kept connection.
      connection.setAutoCommit(false);
      
      // There is no WHERE clause, so every row's CONTENT is reset and the table is meant to hold
      // one row. Oracle blob content is written through a locator, so an empty blob must exist
      // before the stream below can fill it.
      String updateStat = "UPDATE " + repositoryTable + " SET CONTENT = empty_blob()";
      
      Statement stmt = connection.createStatement();
      stmt.executeUpdate( updateStat);
      
      stmt.close();
      
      String query="SELECT CONTENT FROM " + repositoryTable;
      stmt = connection.createStatement();
      ResultSet rset = stmt.executeQuery(query);
  	  // Only the first row receives the data. With no row, nothing is stored and the commit still
  	  // succeeds.
  	  if( rset.next() ) {
        // Write to the Oracle BLOB
        OutputStream outstr = ((OracleResultSet)rset).getBLOB(1).getBinaryOutputStream();
        outstr.write(tmpTAB, 0, tmpTAB.length);
        outstr.close();
      }

      stmt.close();
      
      connection.commit();
      committed = true;
        
    } catch( java.io.IOException ex) {
      throw new NdRepositoryException(ex);
    } catch ( SQLException sqlEx){
    	throw new NdRepositoryException(sqlEx);
    } finally {
      // A failed dump must not leave the emptied blob pending on the kept connection.
      if (!committed) {
        rollback();
      }
    }
  }    

  private void rollback()
  {
    try {
      if (connection != null && !connection.isClosed() && !connection.getAutoCommit()) {
        connection.rollback();
      }
    } catch (SQLException sqlEx) {
      // The failure of the dump is the one reported.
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
