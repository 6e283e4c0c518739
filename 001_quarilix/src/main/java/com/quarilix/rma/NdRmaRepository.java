package com.quarilix.rma;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The interface for a RMA repository.
 */
public interface NdRmaRepository
{
   /** An int constant to represent an unknown repository type. */
   public static final int REPOSITORY_TYPE_UNKNOWN = 0;
   /** An int constant to represent a repository stored in a file system. */
   public static final int REPOSITORY_TYPE_FILE = 1;
   /** An int constant to represent a repository stored in a file system accessed via a CVS server. */
   public static final int REPOSITORY_TYPE_FILE_CVS_SERVER = 2;
   /** An int constant to represent a repository stored in a JDBC database. */
   public static final int REPOSITORY_TYPE_JDBC = 3;
   /** An int constant to represent a repository stored in JNDI and hosted on an LDAP server. */
   public static final int REPOSITORY_TYPE_JNDI_LDAP = 4;
   /** An int constant to represent a repository stored on as remote file at an URL. */
   public static final int REPOSITORY_TYPE_URL = 5;
   /** An int constant to represent a remote repository stored and remote repository hosted in a Remote Method Invocation space. */
   public static final int REPOSITORY_TYPE_RMI = 6;
   /** An int constant to represent a remote repository stored in a MongoDB database. */
   public static final int REPOSITORY_TYPE_MONGODB = 7;
   /** An int constant to represent a repository stored in a new file-based file system accessed via a CVS server. */
   public static final int REPOSITORY_TYPE_NEW_FILE_CVS_SERVER = 8;
   /** An int constant to represent a repository stored in a file system accessed via an SVN server. */
   public static final int REPOSITORY_TYPE_FILE_SVN_SERVER = 9;

   /** An int constant to represent an unknown versioning type. */
   public static final int REPOSITORY_VERSIONING_TYPE_UNKNOWN = 0;
   /** An int constant to represent a versioning type of Blaze Versioning System (BVS). */
   public static final int REPOSITORY_VERSIONING_TYPE_BVS = 1;
   /** An int constant to represent a versioning type of Concurrent Versions System (CVS). */
   public static final int REPOSITORY_VERSIONING_TYPE_CVS = 2;
   /** An int constant to represent a versioning type of Subversion System (SVN). */
   public static final int REPOSITORY_VERSIONING_TYPE_SVN = 3;
   /** An int constant to represent a versioning type of ClearCase (CC). */
   public static final int REPOSITORY_VERSIONING_TYPE_CC = 4;

   /**
    * Opens a project with the input name in the repository.
    * @param projectName The name of the project to open
    * @return The newly opened project
    * @exception NdRMAException thrown if an exceptional condition caused the operation to fail, or if the RMA project does not exist
    */
   public NdRmaProject openProject(String projectName) throws NdRMAException;
   
   /**
    * Opens a project at the input location in the repository.
    * @param location The location of the project to open
    * @return The newly opened project
    * @exception NdRMAException thrown if an exceptional condition caused the operation to fail, or if the RMA project does not exist
    */
   public NdRmaProject openProject(NdLocation location) throws NdRMAException;
   
   /**
    * Creates a new business user project in the repository. This project will be initialized with the RMA programming model that is part of the NeoDisc repository.  The input origin path is a RMA project to be copied into the new project.
    *
    * If a project with the same name currently exists, the behavior of this method depends on the passed in 'overwrite' argument.  If this value is false, an exception is thrown if the project already exists.  If this parameter is true, the existing project is overwritten with the new project and no exception is thrown.
    * @param originLocation The location of an existing project from which to copy entries.
    * @param projectName The name of the business user project to be created in the RMA repository
    * @param overwrite true if an existing project of the same name should be overwritten; false otherwise.
    * @return The newly created project
    * @exception NdRMAException thrown if an exceptional condition caused the operation to fail, or if either of the input path names in the connection are invalid
    */
   public NdRmaProject createProject(NdLocation originLocation, String projectName, boolean overwrite, boolean isTemplate)
   throws NdRMAException;

   /**
    * Returns true if the repository is version controlled.
    * @return true if the repository is version controlled
    */
   public boolean isVersionControlled();
   
   /**
    * Returns true if your session is using a private workspace to store rule flow models and decision management tables.
    * @return true if your session is using a private workspace to store rule flow models and decision management tables
    */
   public boolean isPrivateWorkspaceUsed();

   /**
    * Returns true if the underlying workspace is file-based.
    * @return true if the underlying workspace is file-based
    */
   public boolean isFileBasedWorkspace();

   /**
    * Returns true if a connection to the repository is in place.
    * @return true if a connection to the repository is in place
    */
   public boolean isConnected();

   /**
    * Disconnects from this repository.
    * @exception NdRMAException thrown if an exceptional condition caused the operation to fail, or if there is no active connection with this repository.
    */
   public void disconnect() throws NdRMAException;

   /**
    * Returns an object representing the connection to this repository.
    * @return An object representing the connection to this repository.
    */
   public NdRepositoryConnection getRepositoryConnection();

   /**
    * Returns an int constant that identifies the type of the repository:
    * <dl>
    * <dt>0 (REPOSITORY_TYPE_UNKNOWN) -</dt><dd> indicates an unknown repository type.</dd>
    * <dt>1 (REPOSITORY_TYPE_FILE) -</dt><dd> indicates a repository stored in a file system.</dd>
    * <dt>2 (REPOSITORY_TYPE_FILE_CVS_SERVER) -</dt><dd> indicates a repository stored in a file system
    *                                and accessed via a CVS server.</dd>
    * <dt>3 (REPOSITORY_TYPE_JDBC) -</dt><dd> indicates a repository stored in a JDBC database.</dd>
    * <dt>4 (REPOSITORY_TYPE_JNDI_LDAP) -</dt><dd> indicates a repository stored in JNDI
    *                               and hosted on an LDAP server</dd>
    * <dt>5 (REPOSITORY_TYPE_URL) -</dt><dd> indicates a repository stored on a remote file at an URL</dd>
    * <dt>6 (REPOSITORY_TYPE_RMI) -</dt><dd> indicates a remote repository stored in a Remote Method
    *                            Invocation space</dd>
    * </dl>
    * @return An int constant that identifies the type of the repository
    */
   public int getRepositoryType();

   /**
    * Returns an int constant that identifies the versioning type of the repository:
    * <dl>
    * <dt>0 (REPOSITORY_VERSIONING_TYPE_UNKNOWN) -</dt><dd> indicates the versioning type is unknown.</dd>
    * <dt>1 (REPOSITORY_VERSIONING_TYPE_BVS) -</dt><dd> indicates the versioning type is Blaze Versioning System (BVS).</dd>
    * <dt>2 (REPOSITORY_VERSIONING_TYPE_CVS) -</dt><dd> indicates the versioning type is Concurrent Versions System (CVS).</dd>
    * <dt>3 (REPOSITORY_VERSIONING_TYPE_SVN) -</dt><dd> indicates the versioning type is Subversion System (SVN).</dd>
    * </dl>
    * @return An int constant that identifies the versioning type of the repository
    */
   public int getRepositoryVersioningType();

   /**
    * Returns the location of the repository.
    * @return The location of the repository
    */
   public String getRepositoryLocation();

   /**
    * Returns a string representing the storage location of the repository.  If the repository is file-based, this will be the absolute path to the directory of the repository. For all repositories that are not file-based the return value is the same as the value of getRepositoryLocation().
    * @return The storage location of the repository
    */
   public String getRepositoryStorageLocation();

   /**
    * Returns the date and time at which the connection to this repository was made.
    * @return The date and time at which the connection to this repository was made
    */
   public Date getConnectionDate();

   /**
    * Returns a string containing the input date and time in a normalized format for displaying to the user on the GUI. The format of the output is: dd-MMM-yy hh-mmmm
    * @param date The date and time to be formatted for display
    * @return The input date and time in a normalized format for displaying to the user on the GUI
    */
   public String formatDateForDisplay(Date date);

   /**
    * Returns a string containing the input date and time in a format using the input locale, timeZone, dateFormatId.
    * @param date The date time to be formatted for display
    * @param userLocale The locale of the user session
    * @param userTimeZone The time zone of the user session
    * @return The input date and time formatted using country and time zone specific format
    */
   public String formatDateForDisplay(Date date, Locale userLocale, TimeZone userTimeZone);
   
   /**
    * Returns an NdCalendar instance to use for formatting date and time values for display.
    * @return An NdCalendar instance to use for formatting date and time values for display
    */
   public NdCalendar getDisplayCalendar();
   
   /**
    * Returns an object that provides access to the versioning operations in this repository.
    * @return An object that provides access to the versioning operations in this repository
    */ 
   public NdRmaRepositoryVersioningOperations getVersioningOperations();

   /**
    * Returns the template categories configured for the connected repository.
    * @return The template categories configured for the connected repository
    */
   public NdRmaProjectTemplateCategory[] getProjectTemplateCategories() throws NdRMAException;

   /**
    * Creates a new RMA project with the input name from the input template.
    * @param projectName The name of the new project to create
    * @param template The template to use for the new project
    *
    * @return The newly created RMA project
    *
    * @exception NdRMAException thrown if an exceptional condition caused the create to fail
    */
   public NdRmaProject createProject(String projectName, NdRmaProjectTemplate template)
   throws NdRMAException;

   /**
    * Deletes the input RMA project.  This method removes the project from the logical tree and from storage. If there are any child entries under the project, the deletion is done recursively. The method will fail if there is insufficient privilege.
    * @param project The RMA project to delete
    * @exception NdRMAException thrown if an exceptional condition caused the delete to fail
    */
   public void deleteProject(NdRmaProject project) throws NdRMAException;

   /**
    * Returns the RMA project template at the input location.
    * @param location The location of the RMA project template instance
    * @return The RMA project template at the input location
    * @exception NdRMAException thrown if an exceptional condition caused the operation to fail
    */
   public NdRmaProjectTemplate getProjectTemplate(NdLocation location) throws NdRMAException;

   /**
    * Returns an array of locations for RMA projects within this repository that are intended for business user development or deployment (as opposed to rule engine development use only.
    * @return An array of locations for RMA projects
    */
   public NdLocation[] getBusinessUserProjectLocations() throws NdRMAException;
   
   /**
    * Returns an array of locations for all RMA projects within this repository that the current user is authorized to use.
    * @return  An array of locations for RMA projects
    */
   public NdLocation[] getAllProjectLocations() throws NdRMAException;
   
   /**
    * Returns true if the input location refers to an existing RMA project in this repository.
    * @return true if the input location refers to an existing RMA project in this repository
    */
   public boolean isExistingProjectLocation(NdLocation location);

   /**
    * Copies the input RMA project to a path in the logical tree with the input name.
    * Use project locations obtained by calling either {@link #getBusinessUserProjectLocations} or
    * {@link #getAllProjectLocations} to copy a project to another location in the repository.
    * If there are any directories that do not already exist in the target location for the copied project, they will automatically be created.
    * @param sourceProject The source project to be copied
    * @param targetLocation The directory in which the target project will be copied into
    * @param projectName The name of the target project
    * @return The copied project
    * @exception NdRMAException thrown if an exceptional condition caused the copy to fail
    */
   public NdRmaProject copyProject(NdRmaProject sourceProject, NdLocation targetLocation, String projectName)
   throws NdRMAException;
   
   /**
    * Moves the input RMA project to a path in the logical tree with the input name.
    * Use project locations obtained by calling either {@link #getBusinessUserProjectLocations} or
    * {@link #getAllProjectLocations} to move a project to another location in the repository.
    * If there are any directories that do not already exist in the target location for the moved project, they will automatically be created.
    * @param sourceProject The source project to move
    * @param targetLocation The directory in which the target project will be moved into
    * @param projectName The name of the target project
    * @return The moved project
    * @exception NdRMAException thrown if an exceptional condition caused the move to fail
    */
   public NdRmaProject moveProject(NdRmaProject sourceProject, NdLocation targetLocation, String projectName)
   throws NdRMAException;
   
}
