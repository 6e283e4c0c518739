package com.quarilix.repository.config.legacy;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryScmServerConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.util.Hashtable;

/**
 * This class is a file implementation of NdRepositoryScmServerConnection.
 * It maps the CVS connection properties, the user name, the password and the
 * module name to the connection arguments of the source management system.
 */
public class NdFileCVSServerConnection extends NdFileRepositoryConnection
    implements NdRepositoryScmServerConnection
{
    public static final String CVS_CONNECTION_TYPE = "com_quarilix_cvs_connection_type";
    public static final String CVS_CONNECTION_HOST = "com_quarilix_cvs_connection_host";
    public static final String CVS_CONNECTION_PORT = "com_quarilix_cvs_connection_port";
    public static final String CVS_CONNECTION_PATH = "com_quarilix_cvs_connection_path";
    public static final String CVS_CONNECTION_BRANCH = "com_quarilix_cvs_connection_branch";
    public static final String CVS_CONNECTION_MODULE = "com_quarilix_cvs_module_name";

    private Hashtable cmArgs;

    /**
     * Constructor for a new NdFileCVSServerConnection
     */
    public NdFileCVSServerConnection()
    {
    }

    /**
     * This is a constructor that populates the required fields
     * via a Hashtable of the values.
     *
     * @param properties the values use to populate the model
     */
    public NdFileCVSServerConnection(Hashtable properties)
    {
        // buildCMArgs reads getUser, getPassword and getRepositoryName, so it must run after the
        // superclass constructor has processed properties.
        super(properties);

        buildCMArgs(properties);
    }

    private void buildCMArgs(Hashtable properties)
    {
        // Every call starts from an empty table. Hashtable rejects null values, so each entry
        // below is added only when its property is present. Missing properties are left out rather
        // than stored as null.
        cmArgs = new Hashtable();

        if (properties.get(CVS_CONNECTION_TYPE) != null)
        {
            cmArgs.put("cm.connection.type",
                       properties.get(CVS_CONNECTION_TYPE));
        }

        if (properties.get(CVS_CONNECTION_HOST) != null)
        {
            cmArgs.put("cm.connection.host",
                       properties.get(CVS_CONNECTION_HOST));
        }

        if (properties.get(CVS_CONNECTION_PORT) != null)
        {
            cmArgs.put("cm.connection.port",
                       properties.get(CVS_CONNECTION_PORT));
        }

        if (properties.get(CVS_CONNECTION_PATH) != null)
        {
            cmArgs.put("cm.connection.path",
                       properties.get(CVS_CONNECTION_PATH));
        }

        if (properties.get(CVS_CONNECTION_BRANCH) != null)
        {
            cmArgs.put("cm.connection.branch",
                       properties.get(CVS_CONNECTION_BRANCH));
        }

        if (getUser() != null)
        {
            cmArgs.put("file.repository.user.id", getUser());
        }

        if (getPassword() != null)
        {
            cmArgs.put("file.repository.user.password", getPassword());
        }

        // The cast throws ClassCastException if the module property is not a String.
        String moduleName = (String) properties.get(CVS_CONNECTION_MODULE);
        // A non-empty module name replaces the repository name. A missing or empty one keeps the
        // current repository name. For example, module "core" makes both the repository name and
        // the argument "core".
        if (moduleName != null && moduleName.length() != 0)
        {
            setRepositoryName(moduleName);
        }
        else
        {
            moduleName = getRepositoryName();
        }

        // Only a non-empty name is written, so the repository name key can be absent from the
        // table.
        if (moduleName != null && moduleName.length() > 0)
        {
            cmArgs.put("com.quarilix.repository.base.repositoryname",
                       moduleName);
        }
    }

    /**
     *  This method returns the name of the version manager class.
     *
     *  @return the class name of the version manager
     */
    public String getVersionManagerClass()
    {
        return "com.quarilix.repository.file.NdFileCVSRepositoryVersionManager";
    }

    /**
     * This method will return the Hashtable of connection arguments for the
     * configured source code management system.  
     *
     * @return the Hashtable with connection arguments
     */
    public Hashtable getCMArgs()
    {
        return cmArgs;
    }

    /**
     * This method will set the Hashtable of connection arguments for the
     * configured source code management system. The repository name, user
     * and password found in it are applied to this connection.
     *
     * @param hashtable the connection arguments
     */
    public void setCMArgs(Hashtable hashtable)
    {
        // The given table is kept itself, not copied, so later changes to it show up in getCMArgs.
        // A null table throws NullPointerException on the next line.
        this.cmArgs = hashtable;
        
        // These keys match those written by buildCMArgs, so a table from getCMArgs can be passed
        // back in. An absent key leaves the current value unchanged.
        String afterThis = (String)hashtable.get("com.quarilix.repository.base.repositoryname");
        if (afterThis != null)
        {
            setRepositoryName(afterThis);
        }
        
        String userId = (String)hashtable.get("file.repository.user.id");
        if (userId != null)
        {
            setUser(userId);
        }
        
        String password = (String)hashtable.get("file.repository.user.password");
        if (password != null)
        {
            setPassword(password);
        }        
    }
    
	    /**
	     * Returns the fully qualified class name of the repository utility class.
	     *  
	     * @return the class name of the repository utility class
	     */ 
	public String getRepositoryUtilClassName() 
	{
	    return "com.quarilix.repository.tools.NdFileRepositoryUtil";
	}     

    /**
     * This method returns the base repository configuration for the
     * repository. This implementation has none and returns null.
     *
     * @return null
     * @exception NdRepositoryException a repository exception
     */
    public NdRepositoryConfig getBaseRepositoryConfig() throws NdRepositoryException
    {
    	return null;
    }
    
    /**
    * This method will determine if this connection is equal to the
    * passed connection. Any NdFileCVSServerConnection is considered equal.
    *
    * @param otherConnection another repository connection
    * @return true if the connections are equal
    */
    public boolean equals(NdRepositoryConnection otherConnection)
    {
        // A null argument gives false. Any other instance of this class counts as equal, whatever
        // its properties.
        if (!(otherConnection instanceof NdFileCVSServerConnection))
        {
            return false;
        }

        return true;
    }
}
