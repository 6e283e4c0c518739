/*
 * Administers repositories held in an LDAP directory through JNDI. The work covers creating the
 * directory contexts and the configuration item of a repository, changing its configuration or
 * exporting it to a file, listing and cancelling checkouts, and deleting a workspace.
 * createLdapRepository takes its connection values from a property table, and initConnection opens
 * the directory context and sets locationManager and location. createComponents then builds one
 * subcontext per location component, and changeLdapRepositoryConfig stores the configuration named
 * by the config path. The fields carry state between these calls, so initConnection must run
 * before createComponents. The public create and delete methods require that the generic
 * connection they receive is an NdJndiLdapRepositoryConnection.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigSupport;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfig;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.jndi.NdJndiLdapRepository;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryEntryLocationManager;
import com.quarilix.repository.jndi.NdJndiRepository;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class NdJndiLdapRepositoryUtil extends NdRepositoryUtilBase implements NdRepositoryFactoryUtil {
	/**
	 * Also the fallback in initConnection. createLdapRepository replaces it only with a non-empty
	 * factory name, while changeLdapRepositoryConfig and getLdapRepositoryConfig always overwrite
	 * it with their argument.
	 */
	private String initialContextFactory= "com.sun.jndi.ldap.LdapCtxFactory";
	private InitialDirContext dirContext= null;
	private String providerUrl;
	private String principal;
	private String credentials;
	private String repositoryName;
	/**
	 * Set by initConnection and read by createComponents, which relies on location not being null.
	 */
	private NdRepositoryEntryLocationManager locationManager= null;
	private NdLocation location = null;
	private NdLdapRepositoryConfig ldapConfig;
	
	//===========================================================================
	private void initConnection() throws Exception {
		// Hashtable rejects null values, so createLdapRepository checks the principal, credentials
		// and URL fields before this method runs.
		Hashtable env= new Hashtable();
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS,credentials);
		if (initialContextFactory == null)
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		else
			env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		env.put(Context.PROVIDER_URL,providerUrl);
		dirContext= new InitialDirContext(env);
		locationManager = new NdJndiLdapRepositoryEntryLocationManager();
		// The repository name becomes a location whose components createComponents creates one by
		// one.
		location = locationManager.translatePhysicalLocation(repositoryName);
	}

	//===========================================================================
	private void createComponents() throws Exception {
		// Each new context becomes the parent of the next one, so the components a and b give a
		// context b nested inside a.
		String[] components= location.getComponents();
		DirContext parentCtx= dirContext;
		for (int i= 0; i < components.length; i++) {
			String component= components[i];
			Attributes entry = new BasicAttributes(true);  // ignore attribute name case
			Attribute objclass = new BasicAttribute("objectclass");
			objclass.add("top");
			objclass.add("innovatorEntry");
			objclass.add("innovatorDirectory");
			objclass.add("innovatorRepository");
			entry.put(objclass);

			// Each created context is marked as a repository entry of class Repository and is
			// named after its own component.
			entry.put("innovatorClass","Repository");
			entry.put("innovatorName",component);
			// Each component is translated on its own to give the name of one level, relative to
			// the parent context.
			NdLocation tmpLoc = locationManager.translatePhysicalLocation(component);
			parentCtx= parentCtx.createSubcontext(locationManager.translateLocation(tmpLoc),entry);		
		}
	}
	
	//===========================================================================
	private void writeConfigItem(NdRepository targetRepository,
	 	String configXML) throws NdRepositoryException {
		// The config is stored under this fixed item name, and getLdapRepositoryConfig reads the
		// same name back. A config stored before is replaced.
		NdRepositoryItem repositoryItem=
		 targetRepository.createRepositoryItem("_com_quarilix_repository_config_object");
		NdRepositoryItemContent content= new NdRepositoryItemContent(configXML);
		// targetRepository must be an NdWorkspace whose physical entry is a directory; otherwise
		// the casts fail.
		NdRepositoryEntry stored = ((NdRepositoryDirectory)((NdWorkspace)targetRepository).getPhysicalRepositoryEntry())
			.lookupRepositoryEntry("_com_quarilix_repository_config_object");
		// When an entry with this name exists, only its content is replaced, and the item created
		// above is never added.
		if (stored != null) {
			((NdRepositoryItem)stored).setContent(content);
			return;
		}
		targetRepository.addRepositoryItem(repositoryItem, content, null);		
	}
	
	/**
	 * This function is used to create a Ldap repository.
	 * @params initContextFactory: ldap context factory to use for this repository;
	 *  props: the attributes of the repository to be created.
	 */
	protected void createLdapRepository(String initContextFactory, Hashtable props)
		throws NdRepositoryException {
		providerUrl = null;
		principal = null;
		credentials = null;
		repositoryName = null;
		providerUrl = (String)props.get("java.naming.provider.url");
		principal = (String)props.get("java.naming.security.principal");
		credentials = (String)props.get("java.naming.security.credentials");
		repositoryName = (String)props.get("com.quarilix.repository.base.repositoryname");
		
		// A null or empty argument keeps the factory already held in the field.
		if (initContextFactory != null && initContextFactory.length() != 0)
			initialContextFactory = initContextFactory;
		
		// The table gets the effective factory, so the repository that changeLdapRepositoryConfig
		// opens from it later uses the same factory.
		props.put("java.naming.factory.initial", initialContextFactory);

		// All four values are required; if any is missing, nothing is created in the directory.
		if (providerUrl == null ||  principal == null || credentials == null
				|| repositoryName == null)
			throw new NdRepositoryException("Failed to create a LDAP repository. One " +
											"or more followed parameters may not be specified: " +
											"url; user; password and repository name");
		
		// Any connection or context-creation failure is wrapped; contexts made before the failure
		// are not removed here.
		try {
			initConnection();
			createComponents();
		}catch(Exception e) {
			throw new NdRepositoryException(e);
		}
		// The config named by the config path is stored as a changed one is.
		changeLdapRepositoryConfig(initialContextFactory, props, false);
	}
	
	protected void changeLdapRepositoryConfig(String initContextFactory, Hashtable props, boolean change)
		throws NdRepositoryException {
		// Reset first, so that after a failed load the field holds null and no configuration from
		// an earlier call.
		ldapConfig = null;
		String configFileName = (String)props.get("com.quarilix.repository.config.path");
	
		// When the caller gives no repository class, the LDAP repository class is used, so the
		// factory opens the right kind of repository.
		if ((String)props.get("com.quarilix.repository.base.repositoryclass") == null)
			props.put("com.quarilix.repository.base.repositoryclass",
				  "com.quarilix.repository.jndi.NdJndiLdapRepository");
		
		initialContextFactory = initContextFactory;
		props.put("java.naming.factory.initial", initialContextFactory);
		
		String configXML = null;
		// Without a config path the method only adjusts the property table and leaves the
		// repository untouched.
		if (configFileName != null && configFileName.length() > 0) {
			NdBaseRepositoryConfigLoader configLoader
				 = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
			NdBaseRepositoryConfig baseRepositoryConfig =
				 configLoader.load(configFileName);

			if (baseRepositoryConfig == null) {
				throw new NdRepositoryException("Could not load a base repository configuration " +
										"from " + configFileName);
			}

			// The legacy configuration must hold an NdLdapRepositoryConfig; any other type fails
			// the cast.
			ldapConfig = (NdLdapRepositoryConfig)baseRepositoryConfig.getRepositoryConfig();
			if (ldapConfig == null) {
				throw new NdRepositoryException("Could not extract a LDAP repository configuration " +
										"from " + configFileName);
			}
			// The repository reads its configuration item in the repository configuration form,
			// so the legacy configuration is stored converted to that form.
			configXML = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(
				NdRepositoryConfigSupport.convertLegacyConfig(null, ldapConfig));

			NdWorkspace tgtWs = (NdWorkspace)NdRepositoryFactory.newRepository(props);
			
			tgtWs.openConnection(1);
			
			// Item content converter changes are reported and then ignored for this repository
			// type.
			if (isItemContentConverterChanged()) {
				System.out.println("***Message: No item content converter changes will be made." +
					   " This is not supported in a JNDI repository for this release.");
			}

			// Versioning is read before the new configuration is written, so the before and after
			// states can be compared.
			boolean oldVersionEnabled = tgtWs.isVersioned();
			
			// Update the configuration item in the JndiLdapRepository.
			writeConfigItem(tgtWs, configXML);

			tgtWs.closeConnection();
			
			// A second instance is opened after the first is closed, so isVersioned reflects the
			// configuration just written.
			NdWorkspace tgtWs2 = (NdWorkspace)NdRepositoryFactory.newRepository(props);

			tgtWs2.openConnection(1);
	
			boolean newVersionEnabled = tgtWs2.isVersioned();
			
			// When the repository changes from unversioned to versioned, versioning is initialized
			// on the reopened instance.
			if (oldVersionEnabled == false && newVersionEnabled) {
				// Version disabled to version enabled.
				initializeVersioning(tgtWs2);
			}
			
			// For a repository that was versioned before, the version history is dropped when that
			// option is set.
			if (oldVersionEnabled) {
				if (isDropVersionHistory()) {
					cleanVersionHistory(tgtWs2);
				} else {
					if (isReleaseVersionLocks()) {
					};
				}		
			}
		}
	}

	/**
	 * Exports the configuration item stored in the repository to the file named by the config
	 * path, and does nothing when no path is given.
	 */
	protected void getLdapRepositoryConfig(String initContextFactory, Hashtable props)
		throws NdRepositoryException {
		ldapConfig = null;
		String configFileName = (String)props.get("com.quarilix.repository.config.path");
	
		if ((String)props.get("com.quarilix.repository.base.repositoryclass") == null)
			props.put("com.quarilix.repository.base.repositoryclass",
				  "com.quarilix.repository.jndi.NdJndiLdapRepository");
		
		initialContextFactory = initContextFactory;
		props.put("java.naming.factory.initial", initialContextFactory);

		if (configFileName != null && configFileName.length() > 0) {
			try {
		
				NdJndiRepository tgtRep = (NdJndiRepository)((NdWorkspace)NdRepositoryFactory.newRepository(props)).getPhysicalRepositoryEntry();
				tgtRep.openConnection(1);

				// The repository entry is expected to be the directory context of the repository;
				// when it is null the export fails.
				DirContext dctx = (DirContext)tgtRep.getRepEntry();
	
				if (dctx == null) {
					throw new NdRepositoryException(
								"Failed to get dirContext of the ldap repository " + tgtRep.getName());
				}
	
				// Only the attribute that holds the item content is requested from the
				// configuration entry.
				String attributes[] = new String[]{"innovatorItemContent"};
				Attributes attrs = dctx.getAttributes(tgtRep.getRepositoryEntryLocationManager()
							.translateLocation(tgtRep.getRepositoryEntryLocationManager()
							.translatePhysicalLocation("_com_quarilix_repository_config_object")),
							attributes);
				String configXML = null;
				// When the lookup returns no attributes, nothing is written to the file.
				if (attrs != null) {
					configXML = (String)(attrs.get("innovatorItemContent").get());
					if (configXML == null || configXML.length() <= 0) {
						throw new NdRepositoryException(
									"Failed to get dirContext of the ldap repository " + tgtRep.getName());				
					}
				
				// The stored text is parsed and then saved through the writer, so the file
				// receives the writer's form of the configuration and not the raw attribute text.
				StringBuffer configBuf = new StringBuffer(configXML);
				NdRepositoryConfig repositoryConfig =
					NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(configBuf);
				if (repositoryConfig == null) {
					throw new NdRepositoryException(
									"Failed to get dirContext of the ldap repository " + tgtRep.getName());				
				}
					NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(configFileName, repositoryConfig);
				}
			}catch(Exception e) {
			 	throw new NdRepositoryException(e);
			}
		}
	}
	
	protected void listCheckouts(Hashtable props)
		throws NdRepositoryException {
		
		String entryName 	 = (String)props.get("com.quarilix.checkedout.entry.path");
		String usrId		 = (String)props.get("com.quarilix.checkedout.user.id");
		// The checkout selectors are removed before the table reaches the repository factory, and
		// the repository class is then forced to the LDAP class.
		props.remove("com.quarilix.checkedout.entry.path");
		props.remove("com.quarilix.checkedout.user.id");
		props.put("com.quarilix.repository.base.repositoryclass",
				  "com.quarilix.repository.jndi.NdJndiLdapRepository");
		
		// Uses whatever factory the field holds, whether it was set by an earlier call or is the
		// default.
		props.put("java.naming.factory.initial", initialContextFactory);
		
		NdWorkspaceEntry entry = null;

		NdWorkspace tgtWs = (NdWorkspace)NdRepositoryFactory.newRepository(props);
		tgtWs.openConnection(1);	
		
		// Each failed precondition prints an error and ends the whole JVM with status -1; no
		// exception is thrown.
		if (!tgtWs.isVersioned()) {
			System.out.println("***Error: The target repository is not a versioned repository.");
			System.exit(-1);
		}
		else if (entryName != null && entryName.length() > 0) {
			entry = (NdWorkspaceEntry)NdRepositorySupport.lookupEntry(tgtWs, entryName);
			if (entry == null) {
				System.out.println("***Error: Could not find entry '" + entryName + "' in the target repository.");
				System.exit(-1);
			}
		}
		else {
			// Without an entry path, the checkouts of the whole workspace are listed.
			entry = tgtWs;
		}
		// A null user id is passed through unchanged to the inherited listing method.
		listCheckedOutItemInfos(entry, usrId);
	}

	protected void cancelCheckouts(Hashtable props) throws NdRepositoryException {

		NdVersioningRepositoryConnection target = null;
		String entryName           = (String)props.get("com.quarilix.checkedout.entry.path");
		String usrId        = (String)props.get("com.quarilix.checkedout.user.id");
		props.remove("com.quarilix.checkedout.entry.path");
		props.remove("com.quarilix.checkedout.user.id");
		props.put("com.quarilix.repository.base.repositoryclass",
				  "com.quarilix.repository.jndi.NdJndiLdapRepository");
		
		props.put("java.naming.factory.initial", initialContextFactory);
		
		NdRepositoryEntry entry = null;

		NdWorkspace tgtWs = (NdWorkspace)NdRepositoryFactory.newRepository(props);
		tgtWs.openConnection(1);

		// A missing version system admin is treated as an unversioned repository.
		NdRepositoryVersionSystemAdmin admin = tgtWs.getRepositoryVersionSystemAdmin();
		if (admin == null) {
			System.out.println("***Error: The target repository is not a versioned repository.");
			System.exit(-1);
		} else {
			// The versioning connection used for the cancellation comes from the version manager
			// configuration of the repository.
			target = tgtWs.getRepositoryConfig().
							getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
			if (entryName != null && entryName.length() > 0) {
				entry = NdRepositorySupport.lookupEntry(tgtWs, entryName);
				if (entry == null) {
					System.out.println("***Error: Could not find entry '" + entryName + "' in the target repository.");
					System.exit(-1);
				}
			}
			else {
				entry = tgtWs;
			}
		}
		
		// Delegates to the inherited overload with the admin, the chosen entry, the user id and
		// the versioning connection.
		cancelCheckouts(admin, entry, usrId, target);
	}

	public void createRepository(NdRepositoryConnection target, NdRepositoryConfig tgtConfig,
		String reposClzName, String conFile, NdRepositoryConnection source)
		throws NdRepositoryException {

		// At least one of the configuration object and the configuration text is needed.
		if (tgtConfig == null && conFile == null) {
			throw new NdRepositoryException("Could not create repository without repository configuration content");
		}
		
		String configXML = null;
		
		// When only conFile is given, it is the configuration text that is set on the new
		// repository.
		if (tgtConfig != null) {
			configXML = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(tgtConfig);
		} else {
			tgtConfig = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(target.getClassLoadingContext()).load(new StringBuffer(conFile), target);
			configXML = conFile;
		}
		
			// The target must be an LDAP connection; its connection arguments become the property
			// table that createLdapRepository reads and adds entries to.
			NdJndiLdapRepositoryConnection tmpTarget = (NdJndiLdapRepositoryConnection)target;
			Hashtable props = tmpTarget.getLdapConnectionArgs();
			
			createLdapRepository(tmpTarget.getInitialContextFactory(), props);
			
			NdJndiRepository rep = new NdJndiLdapRepository(tmpTarget);
			rep.openConnection(1);
	
			// The configuration object is applied to the newly opened repository, and the
			// connection is then closed.
			if (configXML != null) {
				rep.setRepositoryConfig(tgtConfig);
			}
			
			rep.closeConnection();
	}
	
	public void createWorkspace(NdRepositoryConnection target, String reposClzName)
			throws NdRepositoryException {

		// Creates the directory contexts, and the configuration item when a config path is among
		// the connection arguments, without setting a configuration object.
		NdJndiLdapRepositoryConnection tmpTarget = (NdJndiLdapRepositoryConnection)target;
		Hashtable props = tmpTarget.getLdapConnectionArgs();
		
		createLdapRepository(tmpTarget.getInitialContextFactory(), props);
	}

	/**
	 * Removes every item and directory below the given directory, deepest first, so each context
	 * is empty when it is destroyed.
	 */
	private void clearRepository(NdRepositoryDirectory directory) throws NdRepositoryException {
		// Entries are removed while the loop walks this array of children.
		NdRepositoryEntry[] entries = directory.getRepositoryEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] instanceof NdRepositoryDirectory) {
				clearRepository((NdRepositoryDirectory) entries[i]);
				directory.removeRepositoryDirectory((NdRepositoryDirectory) entries[i]);
			} else {
				directory.removeRepositoryItem((NdRepositoryItem) entries[i]);
			}
		}
	}

	public void deleteWorkspace(NdRepositoryConnection workspaceConnection) throws NdRepositoryException {
		
		NdJndiLdapRepositoryConnection tmpTarget = (NdJndiLdapRepositoryConnection)workspaceConnection;
		NdJndiLdapRepository ldapRepo = new NdJndiLdapRepository(tmpTarget);
		ldapRepo.openConnection(1);
		// The repository contents are removed first, and only then are the remaining bindings and
		// the component context removed.
		clearRepository(ldapRepo);
		
		Hashtable props = tmpTarget.getLdapConnectionArgs();
		try {			
			InitialContext ctx = new InitialDirContext(props);
			// The component context is looked up by this attribute-style name, relative to the
			// initial context.
			String component= "dsnInnovatorComponent=" + ((NdAbstractRepositoryConnection)tmpTarget).getRepositoryName();		
			DirContext parentCtx = (DirContext)ctx.lookup(component);
			// Each binding under the repository name is unbound from the component context.
			Enumeration enumer = parentCtx.listBindings(ldapRepo.getRepName());
			Binding binding;
			while(enumer.hasMoreElements()) {
				binding = (Binding)enumer.nextElement();
				parentCtx.unbind(binding.getName());
			}
			// The component context is destroyed last, relative to the initial context.
			ctx.destroySubcontext(component);
		} catch(NamingException e) {
			throw new NdRepositoryException(e);
		}
	}
}
