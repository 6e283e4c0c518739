package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/** The
*   <code>NdJndiRepositoryEntry</code>
*  class represents a repository entry
* object. It is capable of implementing a high level concept of a repository
* entry object i.e. a directory or an item, their retrieval, storage, and
* modification.
* 
*/

public  class NdJndiRepositoryEntry implements NdRepositoryEntry {
	// the repository model objects understand
	// directories and items. In order to support recognition of these
	// entries when they are listed we need to attach special
	// DIRECTORY_ENTRY_TAG tag with every directory entry we create
	/** The entry TAG of a repository directory entry row composite  */
	public static final String DIRECTORY_ENTRY_TAG = "_ND_";
	


	//****************************************************************************
	// Constructors
	//****************************************************************************

    NdJndiRepositoryEntry(NdJndiRepositoryDirectory inDirectory,
            NdRepositoryEntryName inName,Object inRepEntry) {
		// The directory may be null, leaving dirContext null too; getRepository() then throws
		// NullPointerException, so such an entry only suits calls that need neither the repository
		// nor the context.
		this.directory = inDirectory;
		
		if (inDirectory != null) {
			// The parent directory's implementation object is used as the context this entry's
			// name is resolved in. The cast throws ClassCastException if that object is not a
			// Context.
			this.dirContext = (Context)inDirectory.getRepEntry();
		} else {
			this.dirContext = null;
		}
		
		this.entryName = inName;
		
		// This goes through the overridable setter, so a subclass override runs before the
		// subclass constructor body has set its own fields.
		setRepEntry(inRepEntry);
	}

	/** Returns repository entry name */
	public String getRepName() throws NdRepositoryException {
		// An entry without a name yields the empty string without asking the name manager.
		if (entryName == null) {
			return "";
		}
		
		return getRepository().getRepositoryEntryNameManager().convertName(entryName);
	}
	/**
	 * Returns "" instead of throwing, for callers such as event creation that must not fail on a
	 * name lookup.
	 */
	public String tryGetRepName() {
		String outName = "";
		try { outName = getRepName();
		} catch (NdRepositoryException exception) {
			//Nothing to report
		}
		return outName;
	}
	
	/** Returns the last component of the repository entry name */
	String getLastNameComponent() {
		String outName = "";
		
		if (this.entryName != null) {
			// The cast requires every name given to this class to be an NdJndiRepositoryEntryName.
			// For example, components {"rules","pricing"} give "pricing", and a name with no
			// components gives "".
			String[] nameComponents = ((NdJndiRepositoryEntryName)entryName).getComponentArray();
			if (nameComponents.length > 0) {
				outName = nameComponents[nameComponents.length -1];
			} 
		}
		
		return outName;
	}
	
	NdJndiRepositoryDirectory getDirectory(){
		return this.directory;
	}
	
	/**
	 * Throws NullPointerException when the entry was built with a null directory.
	 */
	NdJndiRepository getRepository() {
		// Get the reference to the directory
		NdJndiRepositoryDirectory repDirectory = getDirectory();
		
		// Get repository from the directory into which entry belongs
		// and return it to the caller
		return repDirectory.getRepository();
	}
	protected Context getRepDirContext() {
		return this.dirContext;
	}
	
	/** Returns the implementation specific entry representation i.e. a Context
	 * or an entry data object. This method should be used with caution and
	 * only by developers who fully understand repository model and implementation
	 * specific details */
	public Object getRepEntry() {
			return this.repEntry;
	}
	
	protected void setRepEntry(Object inRepEntry) {
		this.repEntry = inRepEntry;
	}
	
	/** Checks that repository is not in read only mode */
	protected void checkWriteMode() throws NdRepositoryException {
		// Only mode 1 counts as writable. Any other value, e.g. 0, raises WriteModeError carrying
		// that number.
		int repositoryMode = getRepository().getRepositoryMode();
		
		// For now only write mode (1) is supported
		if (repositoryMode != 1) {
			throw new NdRepositoryException(NdStrings.format("WriteModeError",String.valueOf(repositoryMode)));
		}
	}
	
	/** Checks that user is allowed to perform an operation on the
	repository entry object and throws an exception if access to
	object is denied.

	Performs a very simple check based on the LDAP ACI
	information if ACI information is available: the ACI attribute
	of the entry is read, and an error while reading it is reported
	as an exception. Only attribute-based repositories are checked.
	*/
	public void checkAccess() throws NdRepositoryException {
		try {
			// Check if other than attribute based repository
			// this check is not necessary 
			if (!getRepository().getRepositoryType().equals("attribute-based")) {
				return;
			}
			
			Attributes repEntryAttb = null; 
					
			// Only the ACI attribute of this entry is requested. A missing attribute set or a
			// missing ACI attribute both let the check pass.
			repEntryAttb = ((DirContext)getRepDirContext()).
			getAttributes(getRepName(), ACI_ATTRIBUTES);
			
			if (repEntryAttb == null) {
				// Repository entry does not have ACI attribute...
				return;
			}
			
			// get ACI attribute
			Attribute repEntryAci = repEntryAttb.get(ACI_ATTRIBUTE_NAME);
			if (repEntryAci == null) {
				// Repository entry does not have any value for ACI attribute
				return;
			}
			
			// Get value of the ACI attribute
			Object repEntryAciValue = repEntryAci.get();
				} catch (NamingException exception) {
				// Naming failures while reading the ACI become NdJndiEntryRepositoryException. The
				// getName() call used for the message can itself throw.
				throw new NdJndiEntryRepositoryException(
						NdStrings.format("CouldNotCheckAccess",getName()),this,exception);
			}
}
	
	/** Gets the name of the repository entry object */
	public String getName() throws NdRepositoryException {
		String outName = "";
		
		try { 
			// For "attribute-based" the name is read from innovatorName. For "referenceable-based"
			// it comes from entry data, either held directly or bound inside a directory context.
			// Any other type returns "".
			String repositoryType = getRepository().getRepositoryType();
			
			// If type of the repository is "attribute-based" then retrieve
			// entry name from the attribute otherwise look for bindings 
			// data object. In case of binding data object name
			// of the entry is retrieved from the bindings instance
			// variable called entryName
			if (repositoryType.equals("attribute-based")) {
			
			Attributes repEntryAttb = ((DirContext)getRepDirContext()).
			getAttributes(getRepName(), NAME_ATTRIBUTES);
			
			// If attributes are null object does not have name
			if (repEntryAttb == null) {
				throw new NdJndiEntryRepositoryException(
						NdStrings.format("CouldNotFindNameAttribute",this),
						this);			
			}
			
			// Get name of the entry object
			Attribute repEntryName = repEntryAttb.get(NAME_ATTRIBUTE_NAME);
			
			outName = (String)repEntryName.get();
			
		} else if (repositoryType.equals("referenceable-based")) {
			
			// If getRepEntry is a data implementation 
			if (getRepEntry() instanceof NdJndiRepositoryEntryData) {
			
				outName = ((NdJndiRepositoryEntryData)getRepEntry()).getEntryName();
				
			} else if (getRepEntry() instanceof Context) {
				// getRepEntry() is directory
				
				// Get data node that sets entry bindings
				try {
					// A directory keeps its name and class in an entry data object bound under
					// DIRECTORY_ENTRY_TAG inside its own context. If something else is bound
					// there, the name stays "".
					Object dirMod = ((Context)getRepEntry()).lookup(DIRECTORY_ENTRY_TAG);
					if (dirMod instanceof NdJndiRepositoryEntryData) {
			
						outName = ((NdJndiRepositoryEntryData)dirMod).getEntryName();
					}
				} catch (Exception exception) {
					throw new NdJndiEntryRepositoryException(
							NdStrings.format("CouldNotConvertNameAttribute",this),"<UNKNOWN>",exception);
		
				}
			}
			
		}
		
		} catch (Exception exception) {
			
			// Every failure, including the exceptions thrown above, is replaced here, so callers
			// only see the CouldNotGetEntryName message.
			throw new NdRepositoryException(
					NdStrings.getString("CouldNotGetEntryName"));
			
		}
			
		
		return outName;
	}
	
	
	/** Gets the class information for the repository object */
	public int getEntryClass(Context ctx, String name, Object object) throws NdRepositoryException {
		// The given name is resolved in ctx, not in this entry's context. ENTRY_CLASS_NONE is
		// returned when the class is missing or not one of the three known strings.
		int entryClass = ENTRY_CLASS_NONE;
	
		try {
			
			// Get type of the repository
			String repositoryType = getRepository().getRepositoryType();
			
			// If type of the repository is "attribute-based" then retrieve
			// entry class from the attribute. If type of the repository is
			// "referenceable-based" then check what ctx.lookup(name)
			// returns
			if (repositoryType.equals("attribute-based")) {
			
			Attributes details = ((DirContext)ctx).getAttributes(name,CLASS_ATTRIBUTES);
			
			if (details == null) {
				throw new NdJndiEntryRepositoryException(
						NdStrings.format("CouldNotFindClassAttribute",name),this);
			}
			
			// Get class of the repository object
			Attribute objectClass = details.get(CLASS_ATTRIBUTE_NAME);
			String objectClassName = null;
			objectClassName = (String)objectClass.get();
			
			if (objectClassName != null) {
				// repository object can be an item, a directory or a repository
				if (objectClassName.equals(NdJndiRepositoryEntry.ITEM_CLASS)) {
					entryClass = ENTRY_CLASS_ITEM;
				} else if (objectClassName.equals(NdJndiRepositoryEntry.DIRECTORY_CLASS)) {
					entryClass = ENTRY_CLASS_DIRECTORY;
				} else if (objectClassName.equals(NdJndiRepositoryEntry.REPOSITORY_CLASS)) {
					entryClass = ENTRY_CLASS_REPOSITORY;
				}
			}
			
		} else if (repositoryType.equals("referenceable-based")) {
				
				// A Context is a directory whose class comes from the data bound under
				// DIRECTORY_ENTRY_TAG. Item data bound directly is always an item. Anything else
				// stays ENTRY_CLASS_NONE.
				Object repEntry = ctx.lookup(name);
				
				if (repEntry instanceof Context) {
					// repEntry is directory
					entryClass = ENTRY_CLASS_NONE;
					
					// Get data node that sets entry bindings
					Object dirMod = ((Context)repEntry).lookup(DIRECTORY_ENTRY_TAG);
					if (dirMod instanceof NdJndiRepositoryEntryData) {
							
						String objectClassName = ((NdJndiRepositoryEntryData)dirMod).getEntryClass();;

						if (objectClassName != null) {
							// repository object can be an item, a directory or a repository
							if (objectClassName.equals(NdJndiRepositoryEntry.ITEM_CLASS)) {
								entryClass = ENTRY_CLASS_ITEM;
							} else if (objectClassName.equals(NdJndiRepositoryEntry.DIRECTORY_CLASS)) {
								entryClass = ENTRY_CLASS_DIRECTORY;
							} else if (objectClassName.equals(NdJndiRepositoryEntry.REPOSITORY_CLASS)) {
								entryClass = ENTRY_CLASS_REPOSITORY;
							}
						}
					}
				} else if (repEntry instanceof NdJndiRepositoryItemData) {
						
					entryClass = ENTRY_CLASS_ITEM;
				}
				
			}
		
		} catch (NdRepositoryException exception) { throw exception;
		} catch (Exception exception) {
			exception.printStackTrace(); 
			throw new NdRepositoryException(exception);
			
		}
		
		return entryClass;
	}
	
	/** Retrieves information about the folder / file represented by
	the physical name of the repository entry object. This implementation
	returns the repository entry name object of the entry.
	*/
	public Object getPhysicalDescription() {
		
			return this.entryName;
	}
	

	/** 
     * Acquires explicit lock on the repository object.
     */
    public void lock() throws NdRepositoryException {
		// Without an explicit lock manager, locking throws rather than silently doing nothing.
		NdRepositoryExplicitLockManager explicitLockManager = getRepository().getRepositoryExplicitLockManager();
				
        if (explicitLockManager != null) {
        	explicitLockManager.lockEntry(this);
			
        } else {
			throw new NdJndiEntryRepositoryException(	
				NdStrings.format( "NoLockNullExplicitLockManager", getName()),	this);
		}
    }
	
	/**
	 * Releases explicit lock on a repository object
	 *
	 * @exception NdRepositoryException If error occurs
	 */
	public void unlock() throws NdRepositoryException {
		// Mirrors lock(): a missing explicit lock manager is an error, not a no-op.
		NdRepositoryExplicitLockManager explicitLockManager = getRepository().getRepositoryExplicitLockManager(); 
        
        if (explicitLockManager != null) {
        	explicitLockManager.unlockEntry(this);
			
        } else {
			throw new NdJndiEntryRepositoryException(	
				NdStrings.format( "NoUnlockNullExplicitLockManager", getName()),	this);   
		}
	}

	//****************************************************************************
	// Instance variables
	//****************************************************************************
	
	private NdJndiRepositoryDirectory directory;
	/**
	 * Captured once in the constructor from the parent directory's implementation object.
	 */
	private Context dirContext;
	private Object repEntry;
    private NdRepositoryEntryName entryName;
	

	//****************************************************************************
	// Constants
	//****************************************************************************
	
	// The constants describe NDLDAP repository entry class
	public static final int ENTRY_CLASS_REPOSITORY = 0x0000;
	/** LDAP entry class constant */
	public static final int ENTRY_CLASS_DIRECTORY  = 0x0001;
	/** LDAP entry class constant */
	public static final int ENTRY_CLASS_ITEM       = 0x0002;
	/** LDAP entry class constant */
	public static final int ENTRY_CLASS_NONE       = -1;

	/**
	 * getEntryClass matches these exact, case-sensitive strings against the innovatorClass
	 * attribute or the entry data's class.
	 */
	public static final String REPOSITORY_CLASS = "Repository";
	public static final String DIRECTORY_CLASS = "Directory";
	public static final String ITEM_CLASS = "Item";
	
	
	//**************************************************************************
	// These constants define ACI, authorization, name, class related schema
	// attribute names.
	//**************************************************************************
	
	/** LDAP attribute name constant */
	private static final String NAME_ATTRIBUTE_NAME = "innovatorName";
	/** LDAP attribute name constant */
	private static final String CLASS_ATTRIBUTE_NAME = "innovatorClass";
	/** LDAP attribute name constant */
	private static final String ACI_ATTRIBUTE_NAME = "aci";
	

	// This is used for simple authorization
	/** LDAP attribute list constant */
	private static final String[] ACI_ATTRIBUTES = new String[]{ACI_ATTRIBUTE_NAME};
	/** LDAP attribute list constant */
	private static final String[] NAME_ATTRIBUTES = new String[]{NAME_ATTRIBUTE_NAME};
	/** LDAP attribute list constant */
	private static final String[] CLASS_ATTRIBUTES = new String[]{CLASS_ATTRIBUTE_NAME};
}
