/*
 * Holds the login and location settings for a WVCM repository: user, password, workspace folder,
 * repository home folder and an optional live Workspace. The settings can be filled from a
 * Hashtable of named arguments or through setters, and getConnectionArgs rebuilds such a table
 * when none was given. The home folder also serves as the repository name when no name is set.
 * isSameWorkspace and equals compare connections by these folders and the repository name.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdAbstractWorkspaceConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;

import java.io.File;
import java.util.Hashtable;

import javax.wvcm.Workspace;

/**
 * Exposed workspace connection implemented using the Web Version Control Model API.
 * Defines the information required to login to a local or remote WVCM repository. 
 */
public class NdWvcmRepositoryConnection extends NdAbstractWorkspaceConnection implements NdWorkspaceConnection
{
   /**
    * Argument-table keys for the home folder and workspace folder, shared by the Hashtable
    * constructor and getConnectionArgs.
    */
   public final static String  REPOSITORY_CONNECTION_HOME_TAG =
         "com_quarilix_repository_repositoryhomefolder";
   public final static String  REPOSITORY_CONNECTION_WS_TAG =
         "com_quarilix_repository_ws";

   private String workspaceProvider;
   private String repositoryHomeFolder;
   private String workspaceFolder;
   private String systemDescription;
   private Hashtable connectionArgs;
   private Workspace workspace;
   
   public NdWvcmRepositoryConnection()
   {
   } 


   public NdWvcmRepositoryConnection(Hashtable connectionArgs)
   {
      this.connectionArgs = connectionArgs;
      setUser((String) connectionArgs.get("com_quarilix_repository_username"));
      setPassword((String) connectionArgs.get("com_quarilix_repository_password"));
      repositoryHomeFolder = (String) connectionArgs.get(REPOSITORY_CONNECTION_HOME_TAG);
      // Going through the setter also copies the home folder into the repository name when no name
      // is set yet.
      setRepositoryHomeFolder(repositoryHomeFolder);
      workspaceFolder = (String) connectionArgs.get(REPOSITORY_CONNECTION_WS_TAG);
      setWorkspaceFolder(workspaceFolder);
   } 

   public String getSystemDescription()
   {
      // The description is built once and cached; a value given through setSystemDescription takes
      // its place.
      if(systemDescription == null)
      {
         systemDescription = NdStrings.formatOneArg("WvcmRepository", getRepositoryName());
         if(repositoryHomeFolder != null)
         {
            // The workspace and home folder are joined with no separator, so "/ws" and "repo" give
            // "/wsrepo".
            systemDescription = NdStrings.formatTwoArgs("WvcmRepositoryAt",
               systemDescription,
                 workspaceFolder + repositoryHomeFolder);                 
         }
      }
      
      return systemDescription;
   }

   public void  setSystemDescription(String systemDescription)
   {
      this.systemDescription = systemDescription; 
   }
   
   public String getWorkspaceProvider()
   {
      return workspaceProvider;
   }
   
   public void setWorkspaceProvider(String workspaceProvider)
   {
      this.workspaceProvider = workspaceProvider;
   }
   public Workspace getWorkspace()
   {
      return workspace;
   }
   public void setWorkspace(Workspace workspace)
   {
      this.workspace = workspace;
   }

   public String getWorkspaceFolder()
   {
      return workspaceFolder;
   }

   public void setWorkspaceFolder(String _workspaceFolder)
   {
      workspaceFolder = _workspaceFolder;
   }

   public String getRepositoryHomeFolder()
   {
      return repositoryHomeFolder;
   } 


   public void setRepositoryHomeFolder(String repositoryHomeFolder)
   {
      this.repositoryHomeFolder = repositoryHomeFolder;
      if(getRepositoryName() == null)
         setRepositoryName(repositoryHomeFolder);
   }

   public String getRepositoryClassName()
   {
      return "com.quarilix.repository.scm.wvcm.NdWvcmRepository";
   } 

   public Hashtable getConnectionArgs()
   {
      // The table is built only when none was supplied, it includes only non-null settings, and it
      // records this class name so the connection can be rebuilt. Later setter changes do not
      // update a table that has already been built.
      if (connectionArgs == null)
      {
         connectionArgs = new Hashtable<String,String>();
         if (getUser() != null)
            connectionArgs.put("com_quarilix_repository_username", getUser());
         if (getPassword() != null)
            connectionArgs.put("com_quarilix_repository_password", getPassword());            
        if (repositoryHomeFolder != null)
            connectionArgs.put(REPOSITORY_CONNECTION_HOME_TAG, repositoryHomeFolder);
         if (workspaceFolder != null)
            connectionArgs.put(REPOSITORY_CONNECTION_WS_TAG, workspaceFolder);
         connectionArgs.put("com_quarilix_repository_connectionclass", getClass().getName());
      } 
      return connectionArgs;
   } 


   @Override
   public boolean isSameWorkspace(NdWorkspaceConnection srcRepConnection)
   {
      // If the base comparison fails, WVCM connections still match when the home folder, workspace
      // folder and repository name all agree; a null folder matches only a null folder.
      boolean sameRepositories = super.isSameWorkspace(srcRepConnection);
   
      if(!sameRepositories && srcRepConnection instanceof NdWvcmRepositoryConnection)
      {
         NdWvcmRepositoryConnection srcConnection = (NdWvcmRepositoryConnection)srcRepConnection;
         if(repositoryHomeFolder == null)
         {
            sameRepositories = srcConnection.getRepositoryHomeFolder() == null;
         }
         else
            sameRepositories = repositoryHomeFolder.equals(srcConnection.getRepositoryHomeFolder());
            
         if(sameRepositories)
         {
            if(workspaceFolder == null)
            {
               sameRepositories = srcConnection.getWorkspaceFolder() == null;
            }
            else
               sameRepositories = workspaceFolder.equals(srcConnection.getWorkspaceFolder());
         }
         
         if(sameRepositories)
         {
            sameRepositories = getRepositoryName().equals(srcConnection.getRepositoryName());
         }
      }
      
      return sameRepositories;
   }

   public NdRepositoryAdminFactory getRepositoryAdminFactory()
   {
      return null;
   } 
   
   /**
    * Checks if 2 NdWvcmRepositoryConnection objects are the same.
    *
    * @param connection the connection object
    * @return the status
    */
   public boolean equals(NdRepositoryConnection connection)
   {
      if (!(connection instanceof NdWvcmRepositoryConnection))
         return false;
      if (!super.equals(connection))
         return false;
      NdWvcmRepositoryConnection myConn = (NdWvcmRepositoryConnection) connection;
      // A null workspace folder on this side skips the workspace check, so the comparison is not
      // symmetric.
      if (workspaceFolder != null && !workspaceFolder.equals(myConn.getWorkspaceFolder()))
         return false;
      if (repositoryHomeFolder != null)
      {
         String tempHomeFolder = myConn.getRepositoryHomeFolder();
         if (tempHomeFolder == null)
            return false;
         // the own home folder is normalized in place
         repositoryHomeFolder = repositoryHomeFolder.trim();
         String str2 = tempHomeFolder.trim();
         // One trailing separator is dropped on each side, so on Unix "/data/repo/" and "
         // /data/repo" compare equal.
         if (repositoryHomeFolder.endsWith(File.separator))
            repositoryHomeFolder = repositoryHomeFolder.substring(0, repositoryHomeFolder.length() - 1);
         if (str2.endsWith(File.separator))
            str2 = str2.substring(0, str2.length() - 1);
         if (!repositoryHomeFolder.equals(str2))
            return false;
      }
      else
         return (false);
      return (true);
   } // end equals
   
   
} // end class NdWvcmRepositoryConnection

//end of NdWvcmRepositoryConnection.java
