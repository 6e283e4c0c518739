package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;

/** The
*   <code>NdJndiRepositoryEntryNameManager</code>
*  manages details of
* entry name creation and modification associated
* with different name services. Different name services will have
* different type of name representations such as  URL or
* LDAP distinguished name. The manager abstracts implementation
* object that carries these detailed representations in order
* to decouple high level components from the implementation details
* of the name services. The manager allows users to work with
* names without knowing internal representation of the names
* themselves. Different implementation of the repository name manager
* can be created for example one implementation for JDBC database 
* based naming service one implementation for directory naming service 
* based on the LDAP etc.
*	<code>NdJndiRepositoryEntryName</code>
*   object
	that represents the JNDI naming service or directory service specific
*    name. */
	
	
public abstract class NdJndiRepositoryEntryNameManager
	implements NdRepositoryEntryNameManager
	{

    /**  Package protected constructor. */
    NdJndiRepositoryEntryNameManager()
	{
    }

    /** Gets the repository type, for example "attribute-based" or
	"referenceable-based". */
    protected String getRepositoryType()
	{
		// Return repository type
        return this.repositoryType;
    }


    // Initialization methods
    /** Sets repository type, for example "attribute-based" or
	"referenceable-based" */
    protected void setRepositoryType( String inRepositoryType )
    {   
		// Stored as given, including null, with no check against the known type names such as
		// "attribute-based" or "referenceable-based".
		this.repositoryType = inRepositoryType;
    }



    /** Creates an empty JNDI entry name */
    public abstract NdRepositoryEntryName createName() throws NdRepositoryException;
    
    /** Creates JNDI repository entry name based on the
        repository specific name provided as a parameter.
        */
    public abstract NdRepositoryEntryName createName(String repName) throws NdRepositoryException;

    /**
       Converts repository name to repository specific name.
    */
    public abstract String convertName(NdRepositoryEntryName inName) throws NdRepositoryException;
    
    /**
        Returns true if this implementation
        of the repository supports extended services for directories and items.
        If feature is supported the methods starting with
        <code>extended</code> should be used.
    */
    public abstract boolean supportsExtended();



    /**
        Returns the component name for the given key.
    */
    protected abstract String getComponentName(String key);
    
    // Instance variables

    /** String that describes type of the repository. */
    private String repositoryType;

}
