/*
 * Base of every JNDI repository entry. Each entry keeps its parent directory, that parent's JNDI
 * context, its location and a physical description. Names come from the repository's location
 * manager. Metadata such as name, class and aci is read from LDAP attributes in attribute-based
 * mode. In referenceable mode it comes from bound NdJndiRepositoryEntryData objects, either
 * directly or under a context's _ND_ child. The repository is found by walking up the parents
 * until NdJndiRepository returns itself, so mode and type checks always read the repository's
 * current state.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class NdJndiRepositoryEntry implements NdRepositoryEntry{
	
	/**
	 * Class strings stored in the innovatorClass attribute or in the data's class field;
	 * getEntryClass maps them to the ENTRY_CLASS codes below.
	 */
	public static final String REPOSITORY_CLASS = "Repository";
	public static final String DIRECTORY_CLASS = "Directory";
	public static final String ITEM_CLASS = "Item";
	
	public static final int ENTRY_CLASS_REPOSITORY = 0;
	public static final int ENTRY_CLASS_DIRECTORY = 1;
	public static final int ENTRY_CLASS_ITEM = 2;
	public static final int ENTRY_CLASS_NONE = -1;
	
	/**
	 * Child name under which a context keeps its own entry data in referenceable mode.
	 */
	public static final String DIRECTORY_ENTRY_TAG = "_ND_";
	
	private NdJndiRepositoryDirectory directory;
	private Context dirContext;
	private Object repEntry;
	private NdLocation location;

	private static final String NAME_ATTRIBUTE_NAME = "innovatorName";
	private static final String[] NAME_ATTRIBUTES = { NAME_ATTRIBUTE_NAME };
	
	private static final String CLASS_ATTRIBUTE_NAME = "innovatorClass";
	private static final String[] CLASS_ATTRIBUTES = { CLASS_ATTRIBUTE_NAME };
	
	private static final String ACI_ATTRIBUTE_NAME = "aci";
	private static final String[] ACI_ATTRIBUTES = { ACI_ATTRIBUTE_NAME };
	

//---- protected methods
	NdJndiRepositoryEntry( NdJndiRepositoryDirectory parentDirectory, NdLocation location, Object physicalDescription ) {
		// The context is captured once, from the parent's getRepEntry. A parent repository that is
		// not yet open yields null here, and opening it later does not update this entry.
		this.directory = parentDirectory;
		if ( this.directory != null ) {
			dirContext = (Context)directory.getRepEntry();
		}
		else {
			dirContext = null;
		}
		this.location = location;
		repEntry = physicalDescription;
	}
	
	/**
	 * Returns the last component of the name
	 */
	String getLastComponentName() {
		// Returns an empty string for a null location or no components; components [a, b, c] give
		// "c".
		String name = "";
		if ( location != null ) {
			String[] components = location.getComponents();
			if ( components.length > 0 ) {
				name = components[ components.length - 1 ];
			}
		}
		
		return name;
	}

	protected Context getRepDirContext() {
		return dirContext;
	}
	
	NdJndiRepository getRepository() {
		// Requires a parent directory; the repository itself overrides this to return itself.
		return directory.getRepository();
	}

//--------
	
	protected void setRepEntry( Object newEntry ) {
		repEntry = newEntry;
	}

	protected void checkWriteMode() throws NdRepositoryException {
		int currentMode =	getRepository().getRepositoryMode();
		// 1 is the read-write repository mode
		if ( currentMode != 1 ) {
			throw new NdRepositoryException( NdStrings.format( "WriteModeError", String.valueOf( currentMode ) ) );
		}
	}


	/**
	* @see com.quarilix.repository.base.NdRepositoryEntry#getRepName
	* @see com.quarilix.repository.base.NdRepositoryException
	*/
	public String getRepName() throws NdRepositoryException {
		// A null location names nothing, so the empty string is returned without asking the
		// location manager.
		if ( location == null ) {
			return "";
		}
		return getRepository().getRepositoryEntryLocationManager().translateLocation( location );
	}
	
	/*
	 * Calls getRepName but does not throw any exception (if not available, an empty string is returned)
	 */
	public String tryGetRepName() {
		String name;
		
		try {
			name = getRepName();
		}
		catch( NdRepositoryException e ) {
			name = "";
		}
		
		return name;
	}
	

	/**
	* @see com.quarilix.repository.base.NdRepositoryEntry#getRepEntry
	*/
	public Object getRepEntry()  {
		return repEntry;
	}

	
	/**
	 * Checks access to this entry. For attribute-based repositories the
	 * aci attribute is read, but access is never denied.
	 */
	public void checkAccess() throws NdRepositoryException {
		
		try {
			String repType = this.getRepository().getRepositoryType();
			// Only attribute-based repositories read the aci attribute; referenceable ones return
			// at once.
			if ( ! repType.equals( NdJndiRepositoryConstants.ATTRIBUTE_REPOSITORY ) ) {
				return;
			}
			
			// The repository name is resolved relative to the parent directory's context.
			Attributes matchAttrs = ((DirContext)this.getRepDirContext()).getAttributes( getRepName(), ACI_ATTRIBUTES );
			if ( matchAttrs == null ) {
				return;
			}
			
			Attribute attb = matchAttrs.get( ACI_ATTRIBUTE_NAME );
			if ( attb == null ) {
				return;
			}
			
			Object value = attb.get();
			if ( value == null ) {
				return;
			}
			
			return;
		}
		catch( NamingException e ) {
			throw new NdJndiEntryRepositoryException( NdStrings.format( "CouldNotCheckAccess",  getName() ), this, e );	
		}
	}
	
	/**
	* @see NdRepositoryEntry#getName
	*/
	public String getName() throws NdRepositoryException {
		String name = "";
		
		try {
			String repType = this.getRepository().getRepositoryType();
			
			if ( repType.equals( NdJndiRepositoryConstants.ATTRIBUTE_REPOSITORY ) ) {
				// In attribute-based mode the name comes from the innovatorName attribute. Any
				// failure, including the entry exception thrown below, is rewrapped by the outer
				// catch as CouldNotGetEntryName.
				Attributes matchAttrs = ((DirContext)this.getRepDirContext()).getAttributes( getRepName(), NAME_ATTRIBUTES );
				if ( matchAttrs == null ) {
					throw new NdJndiEntryRepositoryException( NdStrings.format( "CouldNotFindNameAttribute", this ), this );
				}
				name = (String)matchAttrs.get( NAME_ATTRIBUTE_NAME ).get();
			}
			else if ( repType.equals( NdJndiRepositoryConstants.REFERENCEABLE_REPOSITORY ) ) {
				// In referenceable mode the physical description is either a data object holding
				// the name, or a context whose _ND_ child holds it. Anything else leaves the name
				// empty.
				if ( this.getRepEntry() instanceof NdJndiRepositoryEntryData ) {
					name = ((NdJndiRepositoryEntryData)this.getRepEntry()).getEntryName();
				}
				else if ( this.getRepEntry() instanceof Context ) {
					try{
						Context ctx = (Context)this.getRepEntry();
						Object dirEntry = ctx.lookup( DIRECTORY_ENTRY_TAG );
						 
						if ( dirEntry instanceof NdJndiRepositoryEntryData ) {
							name = ((NdJndiRepositoryEntryData)dirEntry).getEntryName();
						}
					}
					catch( Exception e ) {
						throw new NdJndiEntryRepositoryException( NdStrings.format( "CouldNotConvertNameAttribute",  this ), "<UNKNOWN>", e );						
					}
				}
			}
		}
		catch( Exception e ) {
			throw new NdRepositoryException( NdStrings.get( "CouldNotGetEntryName" ), e  );
		}
		
		
		return name; 	
	}

	/**
	 * The repository itself exists once its context is bound; any other entry exists when its
	 * name can be looked up in its directory's context.
	 */
	public boolean exists() {
		// Without a directory context, existence means only that a physical description is held.
		// Otherwise any lookup failure counts as nonexistent.
		if ( dirContext == null ) {
			return repEntry != null;
		}
		try {
			dirContext.lookup( getRepName() );
			return true;
		}
		catch( Exception e ) {
			return false;
		}
	}

	/**
	 * Returns the directory containing this entry. If this entry is a 
	 * repository, it returns null.
	 */
	public NdRepositoryDirectory getContainerDirectory() {
		return directory;
	}

	/**
	 * Returns whether this object corresponds to a directory or an entry
	 */
	public int getEntryClass( Context parentCtx, String localName, Object entry ) throws NdRepositoryException {
		// Unknown class strings and unrecognized bound objects leave the result at
		// ENTRY_CLASS_NONE.
		int classValue = ENTRY_CLASS_NONE;
	
		try {
		String repType = this.getRepository().getRepositoryType();
			if ( repType.equals( NdJndiRepositoryConstants.ATTRIBUTE_REPOSITORY ) ) {
				// Reads innovatorClass for localName inside parentCtx. For example, the value
				// Directory gives ENTRY_CLASS_DIRECTORY (1).
				Attributes matchAttrs = ((DirContext)parentCtx).getAttributes( localName, CLASS_ATTRIBUTES );
				if ( matchAttrs == null ) {
					throw new NdJndiEntryRepositoryException( NdStrings.format( "CouldNotFindClassAttribute", localName ), this );
				}
				
				String value = (String)matchAttrs.get( CLASS_ATTRIBUTE_NAME ).get();
				if ( value == null ) {
					classValue = ENTRY_CLASS_NONE;
				}
				else if ( value.equals( ITEM_CLASS ) ) {
					classValue = ENTRY_CLASS_ITEM;
				}
				else if ( value.equals( DIRECTORY_CLASS ) ) {
					classValue = ENTRY_CLASS_DIRECTORY;
				}
				else if ( value.equals( REPOSITORY_CLASS ) ) {
					classValue = ENTRY_CLASS_REPOSITORY;
				}
			}
			else if ( repType.equals( NdJndiRepositoryConstants.REFERENCEABLE_REPOSITORY ) ) {
				// A bound context is classified by the data under its _ND_ child, while bare item
				// data counts as an item.
				Object dirEntry = parentCtx.lookup( localName );
				
				if ( dirEntry instanceof Context ) {
					Context ctx = (Context)dirEntry;
					dirEntry = ctx.lookup( DIRECTORY_ENTRY_TAG );
					if ( dirEntry instanceof NdJndiRepositoryEntryData ) {
						String value = ((NdJndiRepositoryEntryData)dirEntry).getEntryClass();
						if ( value == null ) {
							classValue = ENTRY_CLASS_NONE;
						}
						else if ( value.equals( ITEM_CLASS ) ) {
							classValue = ENTRY_CLASS_ITEM;
						}
						else if ( value.equals( DIRECTORY_CLASS ) ) {
							classValue = ENTRY_CLASS_DIRECTORY;
						}
						else if ( value.equals( REPOSITORY_CLASS ) ) {
							classValue = ENTRY_CLASS_REPOSITORY;
						}
					}
				}
				else if ( dirEntry instanceof NdJndiRepositoryItemData ) {
					classValue = ENTRY_CLASS_ITEM;
				}
			}
		}
		catch( NdRepositoryException e ) {
			// Repository exceptions pass through unchanged; any other failure is printed and
			// wrapped.
			throw e;
		}
		catch( Exception e ) {
		e.printStackTrace();
			throw new NdRepositoryException( e );
		}
	
		return classValue; 
	}

	/**
	* Returns the physical object corresponding to this entry
	*/
	public Object getPhysicalDescription() {
		// Returns the same object as getRepEntry.
		return repEntry;
	}
}
