/*
 * Opens a JNDI/LDAP directory and serves as the root directory of a repository, plus its
 * connection state. The constructor takes the LDAP environment from the connection and requires a
 * non-empty user. openConnection builds an initial directory context from that environment. If a
 * repository name is set, it resolves that name to a subcontext through the subclass's entry
 * location manager, then picks an entry factory. closeConnection clears the context and factory.
 * The repository config is read lazily from a fixed config-object entry on the first
 * getRepositoryConfig call, and setRepositoryConfig writes it back as an item. Opening and closing
 * synchronize on the instance.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryListener;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
* Jndi content repository implementation. This class serves as a base 
* class for accessing a repository via JNDI i.e. LDAP.
* An NdJndiRepository directly maps to a node in the JNDI namespace, which is also known 
* as a repository. The top level JNDI node does not have to match the 
* entry corresponding to this repository. The repository's name
* is determined based on the repository name setting in the connection 
* arguments. If no value is specified it is assumed that this entry is the 
* JNDI namespace (i.e. no need for followups). On the other hand, if a name 
* is set, it is translated by the entry location manager and this is the 
* name of the root entry of this repository. The 
* implementation for NdJndiRepository should override 
* getRepositoryEntryLocationManager.
* @see com.quarilix.repository.base#NdRepository
*/
public abstract class NdJndiRepository extends NdJndiRepositoryDirectory implements NdRepository, NdJndiRepositoryConstants {
	/**
	 * JNDI environment obtained from the connection. Every InitialDirContext here is built from
	 * this table, and openConnection may add a default initial context factory to it.
	 */
	private Hashtable ldapArgs;
	/**
	 * Root context of the repository. It is null before openConnection and after closeConnection,
	 * and getRepEntry hands it out as the context child entries resolve against.
	 */
	private Context repContext = null;
  	private String repositoryType;
  	/**
  	 * Holds -1 while the repository is not open; otherwise it holds the mode passed to
  	 * openConnection, which entries compare in checkWriteMode.
  	 */
  	private int repositoryMode;
  	/**
  	 * Chosen in openConnection and cleared to null by closeConnection.
  	 */
  	private NdJndiRepositoryEntryFactory entryFactory = null;
  	/**
  	 * Cached config; it stays null until getRepositoryConfig loads it or setRepositoryConfig
  	 * stores one.
  	 */
  	private NdRepositoryConfig repositoryConfig = null;
  	/**
  	 * Makes a second openConnection a no-op until closeConnection resets it.
  	 */
  	private boolean connected;
  	/**
  	 * Raw text of the config object's content attribute, kept after loadRepositoryConfig reads it.
  	 */
  	private String itemContent;
  	private String userName  = "";
	private NdRepositoryConnection connection;

	/**
	 * Instantiates an NdJndiRepository.
	 * @param connection
	 * @throws NdRepositoryException
	 */
	public NdJndiRepository(  NdRepositoryConnection connection )
		throws NdRepositoryException {
		  super( null, null );
	 
		  // -1 marks the repository as not opened; closeConnection restores the same value.
		  repositoryMode = -1;
		  userName = connection.getUser();
		  // The user check runs before the environment is read, so a null or empty user fails
		  // construction outright.
		  if ( (userName == null) || (userName.length() == 0) ) {
			  throw new NdRepositoryException( NdStrings.get( "CouldNotFindValidJndiRepositoryUser" ) );
		  }

		this.connection = connection;
		// The connection must be an NdJndiLdapRepositoryConnection; any other kind fails here with
		// a ClassCastException.
		this.ldapArgs = ((NdJndiLdapRepositoryConnection)connection).getLdapConnectionArgs(); 
		repositoryType = (String)ldapArgs.get( REPOSITORY_TYPE_TAG );
		// Falls back to attribute-based when the type key is absent; openConnection re-reads the
		// key, so a later change to the table takes effect on open.
		if ( repositoryType == null ) {
			repositoryType = ATTRIBUTE_REPOSITORY;
		}			

		connected = false;
	}


//---- protected methods	
	NdJndiRepository getRepository() {
		return this;
	}

	protected Context getRepDirContext() {
		return repContext;
	}


	/*
	 * Reads the JNDI factory corresponding to the entryfactoryclass setting from the properties 
	 */
	private void createEntryFactory() throws NdJndiEntryRepositoryException { 
		// The class must have a public no-argument constructor and implement
		// NdJndiRepositoryEntryFactory. A wrong type fails in the second try and is reported as
		// CouldNotInstantiateClass, not CouldNotFindClass.
		String className = (String)ldapArgs.get( "com.quarilix.repository.base.entryfactoryclass" );
		if ( className != null ) {
			Class cls;
			try {
				cls = Class.forName( className );
			}
			catch( Exception e ) {
				throw new NdJndiEntryRepositoryException( NdStrings.format( "CouldNotFindClass", className ), this, e );
			}

			try {
				entryFactory = (NdJndiRepositoryEntryFactory)cls.newInstance();
			}
			catch( Exception e ) {
				throw new NdJndiEntryRepositoryException( NdStrings.format( "CouldNotInstantiateClass", className ), this, e );
			}
		}	 
		else {
			entryFactory = new NdJndiRepositoryBindingsEntryFactory();
		}
	}

		 /**
	* Loads the repository config from the content of the config object entry.
	*/
	private void loadRepositoryConfig() throws NdRepositoryException { 
		Object objInstance;
		Context parentContext;
		
		// Resolves the repository root the same way openConnection does, but on a fresh
		// InitialDirContext rather than repContext. It depends on ldapArgs already holding an
		// initial context factory, which openConnection inserts when one is missing.
		String contentName = (String)ldapArgs.get( "com.quarilix.repository.base.repositoryname" );
		NdRepositoryEntryLocationManager eLocManager = getRepositoryEntryLocationManager();
	
		try{
			InitialContext iCtx = new InitialDirContext(ldapArgs); 
			if ( contentName != null ) {
				// The configured physical name passes through two translations: first to a
				// location, then to the name that is looked up. The result must be a Context,
				// otherwise the lookup fails with EntryIsNotRepository.
				String name = eLocManager.translateLocation( eLocManager.translatePhysicalLocation( contentName ) );
				objInstance = iCtx.lookup( name );
				if (objInstance instanceof Context){
					parentContext = (Context)objInstance;
				} else {
					throw new NdJndiEntryRepositoryException( NdStrings.format( "EntryIsNotRepository", contentName ), this );
				}
			}	 
			else {
				parentContext = iCtx;
			}
		
		} catch(NamingException e){
					throw new NdRepositoryException( e );
		}
	 

		try{
			// Fetches only the content attribute of the config object. The object's fixed name
			// goes through the same two translations as the repository name.
			String attrToRetrieve[] = {"innovatorItemContent"};
			String itemLocationStr = "_com_quarilix_repository_config_object";
			String itemName = eLocManager.translateLocation( eLocManager.translatePhysicalLocation( itemLocationStr ) );
			// Casting to DirContext requires the resolved root to support attribute reads; a plain
			// Context fails here with a ClassCastException.
			DirContext dirCtx = (DirContext)parentContext;
			Attributes matchAttrs = dirCtx.getAttributes( itemName, attrToRetrieve );
			if ( matchAttrs != null ) {
				itemContent = (String)matchAttrs.get( "innovatorItemContent" ).get();
			}
			 

			// The config text is parsed by the default loader, which is obtained for the
			// connection's class-loading context.
			this.repositoryConfig = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader( connection.getClassLoadingContext() ).load( new StringBuffer(itemContent), connection );

		} catch(NamingException e){
		}
	}
		 
	String getUser() {
		return userName;
	}

	//---- public methods
	/**
	* Opens this repository. By the time this function 
	* returns, the repository must have completed all 
	* initialization and a connection must be 
	* valid.
	*
	* @param repositoryMode
	* @see com.quarilix.repository.base.NdRepository#NdRepositoryAuthenticationException
	*/
	public void openConnection( int repositoryMode ) throws NdRepositoryException {
		// Open and close lock the same monitor. An open while already connected returns at once
		// and keeps the earlier mode, even if a different one is requested.
		synchronized( this ) {
			if ( connected ) {
				return;
			}

			try {
				 String initContext = (String)ldapArgs.get( INITIAL_CONTEXT_FACTORY );
				// A missing or empty factory setting defaults to the JDK's LDAP context factory.
				// It is written into ldapArgs, so later contexts built from the table use it too.
				if ( (initContext == null) || (initContext.length() == 0) ) {
					ldapArgs.put( INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
				}

				InitialContext iCtx = new InitialDirContext(ldapArgs); 

				String contentName = (String)ldapArgs.get( "com.quarilix.repository.base.repositoryname" );
				// With no repository name, the initial context itself becomes the repository root.
				if ( contentName != null ) {
					NdRepositoryEntryLocationManager eLocManager = getRepositoryEntryLocationManager();

					String name = eLocManager.translateLocation( eLocManager.translatePhysicalLocation( contentName ) );

					Object objInstance = iCtx.lookup( name );
					if (objInstance instanceof Context){
						repContext = (Context)objInstance;
					} else {
						throw new NdJndiEntryRepositoryException( NdStrings.format( "EntryIsNotRepository", contentName ), this );
					}
				}	 
				else {
					repContext = iCtx;
				}

				// Re-reads the type at open time, so changes made to the table after construction
				// are honoured.
				repositoryType = (String)ldapArgs.get( REPOSITORY_TYPE_TAG );
				if ( repositoryType == null ) {
					repositoryType = ATTRIBUTE_REPOSITORY;
				}
				// If factory creation throws, repContext has already been assigned but connected
				// stays false, so the next openConnection redoes every step.
				createEntryFactory();

				this.repositoryMode = repositoryMode;
				// Replaces the user checked in the constructor with the environment's security
				// principal, which is null when that key is absent.
				userName = (String)ldapArgs.get( REPOSITORY_USER_TAG ); 
				connected = true;
			}
			catch( NdRepositoryException e ) {
				throw e;
			}
			catch( Exception e ) {
				throw new NdJndiEntryRepositoryException( NdStrings.get( "CouldNotOpenRepository" ), this, e );
			}
		}
	}

	/**
	* Closes the reository connection. New calls to the repository
	* will trigger an exception.
	*/
	public void closeConnection() throws NdRepositoryException {
		synchronized( this ) {
			// Only the open-time state is cleared. ldapArgs, userName and the cached config
			// survive, so a reopen reuses them.
			if ( connected ) {
				entryFactory = null;
				repContext = null;
				repositoryMode = -1;
				connected = false;
			}
		}
	}

	/**
	* Returns the physical description of this repository
	* entry. Applications can call this functions if 
	* they wish to use some features that NdRepositoryEntry
	* does not provide.
	*
	* @return repository specific object
	*/
	public Object getRepEntry() {
		// Returns null unless the repository is open.
		return repContext;
	}

	/**
 	 * Returns the current repository mode.
	 * 
	 * @returns repositoryMode
	 * @see com.quarilix.repository.base.NdRepositoryConstants#REPOSITORY_MODE_READWRITE
	 */
	public int getRepositoryMode() {
		return repositoryMode;
	}


	/**
	 * Returns a String containing the particular JNDI 
	 * entry used by this repository. For example:
	 * attribute-based, referenceable-based
	 * @returns the repository type
	 */
	public String getRepositoryType() {
		return repositoryType;
	}


	/**
	 * Returns the repository entry factory corresponding to this
	 * repository.
	 * @returns the entry factory
	 */
	public NdJndiRepositoryEntryFactory getRepositoryEntryFactory() {
		return entryFactory;
	}

	
	/**
	* Does not do anything
	* @param listener
	* @see com.quarilix.repository.base.NdRepository#NdRepositoryListener
	* @see com.quarilix.repository.base.NdRepositoryAuthenticationException
	*/
	public void addRepositoryListener( NdRepositoryListener listener ) {
	}

	/**
	* Does not do anything
	* @param listener
	* @see com.quarilix.repository.base.NdRepository#NdRepositoryListener
	* @see com.quarilix.repository.base.NdRepositoryAuthenticationException
	*/
	public void removeRepositoryListener( NdRepositoryListener listener ) {
	}
	
	public NdRepositoryItemContentConverter getRepositoryItemContentConverter()
	{
		// Item content converters are not supported: this always returns null, and the setter
		// below ignores its argument.
		return null;
	}
	
	public void setRepositoryItemContentConverter( NdRepositoryItemContentConverter itemContentConverter )
	{
	}
	


	/**
	 * Returns the connection from which this repository
	 * was created.
	 */
	public NdRepositoryConnection getRepositoryConnection()
	{
		return connection;
	}

		/**
	* Return the config associated with this repository
	*/
	public NdRepositoryConfig getRepositoryConfig() {
		// Loads the config on first use. The checked exception is rethrown unchecked because this
		// getter declares none.
		if (repositoryConfig == null) {
			try {
				loadRepositoryConfig();
			}
			catch(NdRepositoryException e) {
				throw new NdRepositoryRuntimeException(e);
			}
		}
		return repositoryConfig;
	}

	
	/**
	* Sets the config associated with this repository
	*/ 
	public void setRepositoryConfig( NdRepositoryConfig config ) throws NdRepositoryException
	{
		try
		{
			// Serializes the config to text and stores it as an item under the fixed config-object
			// name. The cache is updated only after the add succeeds, and any failure is wrapped
			// in NdRepositoryException.
			String contentStr = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save( config );
			NdJndiRepositoryItem item = (NdJndiRepositoryItem)this.createRepositoryItem("_com_quarilix_repository_config_object");
			addRepositoryItem( item, new NdRepositoryItemContent( contentStr ), null );
			this.repositoryConfig = config;
		}
		catch (Exception e)
		{
			throw new NdRepositoryException( e );
		}
	}


	/**
	* This function needs to determine how the 
	* functions in NdRepository convert from 
	* repository names to physical descriptions
	* @returns the entry location manager for this repositiory
	*/
	public abstract NdRepositoryEntryLocationManager getRepositoryEntryLocationManager() ;

}
