package com.quarilix.repository.file;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;

import java.util.Hashtable;

/**
 * This object represents the platform-independent
 * properties of a CVS server connection.
 * It also supplies the version system admin and
 * version manager factories used for CVS.
 */
public class NdFileCVSServerConnection
  extends NdAbstractRepositoryConnection
  implements NdVersioningRepositoryConnection
{
    // argument keys
    public static final String CVS_CONNECTION_TYPE = "com_quarilix_cvs_connection_type";
    public static final String CVS_CONNECTION_HOST = "com_quarilix_cvs_connection_host";
    public static final String CVS_CONNECTION_PORT = "com_quarilix_cvs_connection_port";
    public static final String CVS_CONNECTION_PATH = "com_quarilix_cvs_connection_path";
    public static final String CVS_CONNECTION_BRANCH = "com_quarilix_cvs_connection_branch";
    public static final String CVS_CONNECTION_RELEASE = "com_quarilix_cvs_connection_release";
    public static final String CVS_CONNECTION_VENDOR = "com_quarilix_cvs_connection_vendor";
    /**
     * Both applyConnectionArgs and getConnectionArgs use this key for the repository name, so a
     * change here changes both reading and writing.
     */
    public static final String CVS_CONNECTION_MODULE = "com_quarilix_cvs_module_name";
    
    
  // Factories shared by all connections of this type
  private static NdRepositoryVersionSystemAdminFactory versionSystemAdminFactory =
    new NdRepositoryVersionSystemAdminFactory(
      "com.quarilix.repository.file.NdFileCVSRepositoryVersionSystemAdmin");

  /**
   * Static, so every connection of this type returns these same two factory objects.
   */
  private static NdVersioningSystemVersionManagerFactory versionManagerFactory =
    new NdVersioningSystemVersionManagerFactory(
      "com.quarilix.repository.file.NdFileCVSVersioningSystemVersionManager");

  // member variables
  private String type;
  private String host;
  private String port;
  private String path;
  private String branch;
  private String vendor;
  private String release;
  private Hashtable connectionArgs;
  private boolean disableMultipleCommands;
  private String systemDescription;
  /**
   * Starts true; only an explicit persist-credentials argument that is not "true" turns it off.
   */
  private boolean persistCredentials = true;

  /**
   * Constructs an empty NdFileCVSServerConnection object.
   */
  public NdFileCVSServerConnection()
  {}

  /**
   * Constructs a NdFileCVSServerConnection object from an argument
   * hashtable containing key/value pairs.
   * @param args  the hashtable containing key/value pairs.
   */
  public NdFileCVSServerConnection(Hashtable args)
  {
    // args must not be null, since every key is looked up on it without a check.
    applyConnectionArgs(args);
  }

  /**
   * Initializes the state of this object from the values stored in the
   * passed Hashtable.
   * @param args  the hashtable containing key/value pairs.
   */
  private void applyConnectionArgs(Hashtable args)
  {
    // Only keys with non-null values overwrite a field, so missing keys leave fields at their
    // defaults. Vendor and release are not read from the table; they are set only through
    // setVendor and setRelease.
    if (args.get(CVS_CONNECTION_TYPE) != null)
    {
      type = (String)args.get(CVS_CONNECTION_TYPE);
    }

    if (args.get(CVS_CONNECTION_HOST) != null)
    {
      host = (String)args.get(CVS_CONNECTION_HOST);
    }

    if (args.get(CVS_CONNECTION_PORT) != null)
    {
      port = (String)args.get(CVS_CONNECTION_PORT);
    }

    if (args.get(CVS_CONNECTION_PATH) != null)
    {
      path = (String)args.get(CVS_CONNECTION_PATH);
    }

    if (args.get(CVS_CONNECTION_BRANCH) != null)
    {
      // Goes through setBranch so that a blank branch value becomes null (trunk).
      setBranch((String)args.get(CVS_CONNECTION_BRANCH));
    }

    if (args.get(CVS_CONNECTION_MODULE) != null)
    {
      setRepositoryName((String)args.get(CVS_CONNECTION_MODULE));
    }

    if (args.get("com_quarilix_repository_username") != null)
    {
      setUser((String)args.get("com_quarilix_repository_username"));
    }

    if (args.get("com_quarilix_repository_password") != null)
    {
      setPassword((String)args.get("com_quarilix_repository_password"));
    }

    if (args.get("com_quarilix_repository_persist_credentials") != null)
    {
      // Any value other than "true" in any case gives false, e.g. "yes" or "1" both turn
      // persistence off.
      this.setPersistCredentials(
        "true".equalsIgnoreCase(
          (String)args.get("com_quarilix_repository_persist_credentials")));
    }
  }

  // check whether this property can be used in constructing this repository
  // connection type
  public boolean useInConfig(String propertyName)
  {
    // The credentials provider is never taken from configuration for this connection type.
    if ("credentialsProvider".equals(propertyName))
    {
      return false;
    }

    return super.useInConfig(propertyName);
  }

  public String getSystemDescription()
  {
    // An explicit description always wins; the default is rebuilt on every call and is not stored.
    String description = systemDescription;
    // Use default
    if (description == null)
    {
      // Build a basic system description based on what we have
      description = NdStrings.formatOne("CVSRepository",
        getRepositoryName());
      // The host-and-path form is used only when both are set; otherwise the description names the
      // repository alone.
      if (host != null && path != null)
      {
        description = NdStrings.formatThree("CVSRepositoryAt",
          description, host, path);
      }
    }
    return description;
  }
  
  public void setSystemDescription(String systemDescription)
  {
    this.systemDescription = systemDescription;
  }
  
  /**
   * Return the class name of the VersionManager class that should be used
   * by all transactions that use this connection object.
   * @return The class name of the VersionManager class.
   */
  public String getVersionManagerClass()
  {
    // This fixed class name is separate from the one the versionManagerFactory is built with.
    return "com.quarilix.repository.file.NdFileCVSWorkspaceVersionManager";
  }

  /**
   * Gets the type of CVS connection that this object represents.
   * @return the type of CVS connection used by this object
   */
  public String getType()
  {
    return type;
  }
  
  /**
   * Sets the type of CVS connection object.
   * @param type  the connection type
   */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * Gets the host name of the CVS server for this object.
   * @return String  The name of the host server or null if not set.
   */
  public String getHost()
  {
    return host;
  }

  /**
   * Sets the host name of the CVS server for this connection.
   * @param host  The host name of the CVS server
   */
  public void setHost(String host)
  {
    this.host = host;
  }

  /**
   * Gets the server port name for the server associated with this object
   * @return String a string representative of the server port, or null if
   *   not set.
   */
  public String getPort()
  {
    return port;
  }

  /**
   * Sets the server port name for the server associated with this object
   * @param port   the string representing the server port
   */
  public void setPort(String port)
  {
    this.port = port;
  }

  /**
   * Gets the path of the root directory of the CVS repository
   * @return String path of the CVS repository root directory
   */
  public String getPath()
  {
    return path;
  }

  /**
   * Sets the path of the root directory of the CVS repository for this
   * connection.
   * @param path the path of the CVS repository root directory
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * Gets the name of the CVS branch for this object
   * @return String branch name (or null if trunk)
   */
  public String getBranch()
  {
    return this.branch;
  }

  /**
   * Sets the name of the CVS branch for this object
   * @param branch the name of the branch, or null if trunk
   */
  public void setBranch(String branch)
  {
    // Surrounding spaces are trimmed and a blank result means trunk, e.g. " b1 " gives "b1" and "
    // " gives null.
    if (branch != null)
    {
      branch = branch.trim();
      // Ignore empty string
      if (branch.length() == 0)
        branch = null;
    }

    this.branch = branch;
  }

  /**
   * Gets the vendor name for this CVS object.
   * @return vendor name, or null if not set
   */
  public String getVendor()
  {
    return this.vendor;
  }

  /**
   * Sets the vendor name for this CVS object.
   * @param vendor   the vendor name for this CVS object
   */
  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  /**
   * Gets the release version for this CVS object.
   * @return String Release version, or null if not set
   */
  public String getRelease()
  {
    return this.release;
  }

  /**
   * Sets the release version for this CVS object.
   * @param release  the CVS release number for this CVS connection.
   */
  public void setRelease(String release)
  {
    this.release = release;
  }

  /**
   * Gets the Admin factory object for this CVS connection
   * @return the CVS Connection Admin factory object for this object
   */
  public NdRepositoryVersionSystemAdminFactory getRepositoryVersionSystemAdminFactory()
  {
    return versionSystemAdminFactory;
  }

  /**
   * Gets the VersioningSystemVersionManager factory for all connections of
   * this type.
   * @return NdVersioningSystemVersionManagerFactory
   */
  public NdVersioningSystemVersionManagerFactory getVersioningSystemVersionManagerFactory()
  {
    return this.versionManagerFactory;
  }
  
  public void setDisableMultipleCommands(boolean disable)
  {
    this.disableMultipleCommands = disable;
  }
  
  public boolean getDisableMultipleCommands()
  {
    return this.disableMultipleCommands;
  }
  
  /**
   * Return the hashtable of arguments to be used to initialize a CVS
   * Repository connection object.
   * @return Hashtable of arguments.
   */
  public Hashtable getConnectionArgs()
  {
    // The table is built once and then cached, so setter calls made after the first call are not
    // reflected in it. Callers all get the same Hashtable object, and any change they make to it
    // is seen by later callers.
    if (connectionArgs == null)
    {
      connectionArgs = new Hashtable();
      if (type != null)
      {
        connectionArgs.put(CVS_CONNECTION_TYPE, type);
      }

      if (host != null)
      {
        connectionArgs.put(CVS_CONNECTION_HOST, host);
      }

      if (port != null)
      {
        connectionArgs.put(CVS_CONNECTION_PORT, port);
      }

      if (branch != null)
      {
        connectionArgs.put(CVS_CONNECTION_BRANCH, branch);
      }

      if (vendor != null)
      {
        connectionArgs.put(CVS_CONNECTION_VENDOR, vendor);
      }

      if (path != null)
      {
        connectionArgs.put(CVS_CONNECTION_PATH, path);
      }

      if (release != null)
      {
        connectionArgs.put(CVS_CONNECTION_RELEASE, release);
      }

      // Credentials are included when set; the persist-credentials flag is not written to the
      // table.
      if (getUser() != null)
      {
        connectionArgs.put("com_quarilix_repository_username", getUser());
      }

      if (getPassword() != null)
      {
        connectionArgs.put("com_quarilix_repository_password", getPassword());
      }

      // also store the name of the connection object class
      connectionArgs.put("com_quarilix_repository_connectionclass",
        this.getClass().getName());

      // Put without a null check; Hashtable rejects null values, so getRepositoryName must be
      // non-null by the time this runs.
      connectionArgs.put(CVS_CONNECTION_MODULE, this.getRepositoryName());
    }
    return connectionArgs;
  }
  
  /**
   * Set whether to persist credentials.
   *
   * @param persistCredentials  the desired persistence value
   */
  public void setPersistCredentials(boolean persistCredentials)
  {
    this.persistCredentials = persistCredentials;
  }

  /**
   * Whether to persist credentials.
   *
   * @return  the persistence flag value
   */
  public boolean isPersistCredentials()
  {
    return this.persistCredentials;
  }
}
