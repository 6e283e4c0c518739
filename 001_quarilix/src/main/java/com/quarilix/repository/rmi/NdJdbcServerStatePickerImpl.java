package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStatePicker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

/** 
 * A repository server state picker that loads a previously saved repository server state
 * from the CONTENT column of a database table through JDBC.
 *
 */
public class NdJdbcServerStatePickerImpl implements NdRepositoryServerStatePicker
{

  private String driver;
  private String databaseUrl;
  private String username;
  private String password;
  private String repositoryTable;
// class attributes
  private Connection dbConnection; // the connection with the database

  /** Constructor
    * <br><br>
    * Reads the JDBC driver, database URL, user name, password and repository table from the given properties.<br>
    *
    * The state is loaded using the standard serialization mechanism.
    */
  public NdJdbcServerStatePickerImpl( Hashtable properties)
  {
    driver = (String)properties.get("JDBC.driver");

    databaseUrl = (String)properties.get("JDBC.database.url");

    username = (String)properties.get("JDBC.username");

    password = (String)properties.get("JDBC.password");
    
    repositoryTable = (String)properties.get("JDBC.repository.table");

  }


  /** 
  * This method recovers the server state saved in the repository table
  */
  public Object getRepositoryServerState()  throws NdRepositoryException
  {
    // Stays null, and is returned as null, when the table has no row.
    Object serverState= null;
    try {
      // Loading the driver
      Class.forName(driver);
    } catch (ClassNotFoundException cnfEx) {
      throw new NdRepositoryException(cnfEx);
    }
    Connection connection;
	Statement stmt;
	// Each call opens its own connection and closes it at the end. The dbConnection field is not
	// used.
	try {
	    // Creating a connection to the database
	    connection = DriverManager.getConnection(databaseUrl,username,password);
	    String query="SELECT "+"CONTENT"+" FROM " + repositoryTable;
	    stmt  = connection.createStatement();
	    ResultSet rset = stmt.executeQuery(query);
	    java.io.InputStream blobStream = null;
	    // Only the first row is read.
	    if( rset.next() ) {
          try {
            // A SQL NULL in CONTENT yields a null stream, which is reported as
            // CouldNotGetInitialState below.
            blobStream = rset.getBinaryStream(1);
          } catch (Exception ex){
            throw new NdRepositoryException( ex);
          }
          if (blobStream == null)
            throw new NdRepositoryException( NdStrings.get( "CouldNotGetInitialState"));

          java.io.ObjectInputStream ois = new java.io.ObjectInputStream( blobStream);
          // The classes of the stored state must be loadable here. A ClassNotFoundException falls
          // into the generic catch below.
          serverState = ois.readObject(); 
	    }

	    stmt.close();
	    connection.close();
	}catch( java.sql.SQLException ex){
	  throw new NdRepositoryException( NdStrings.get( "GetInitialStateFailed"), (Exception)ex);
	} catch( Exception ex){
  		// This also catches the NdRepositoryException thrown above, wrapping it under
  		// GetInitialStateFailed.
  		throw new NdRepositoryException( NdStrings.get( "GetInitialStateFailed"), ex);
	}
	return serverState;
  }
}
