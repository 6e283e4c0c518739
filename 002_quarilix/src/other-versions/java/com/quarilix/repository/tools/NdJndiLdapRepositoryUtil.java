/*
 * Performs the LDAP side of repository administration: creating a repository's directory entries
 * and storing its configuration, replacing or exporting that configuration, and listing or
 * cancelling checkouts. Each operation takes a Hashtable of JNDI and repository properties, adds
 * the repository class and initial context factory keys, and builds the repository through
 * NdRepositoryFactory. Creation first uses a plain InitialDirContext to build nested entries for
 * the repository name, then opens the repository and stores the configuration file's text as an
 * item under a fixed entry name, which getLdapRepositoryConfig reads back through the
 * innovatorItemContent attribute. initialContextFactory is set by the first three operations and
 * reused by the checkout operations.
 */
package com.quarilix.repository.tools;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceReader;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.repository.jndi.NdJndiLdapRepository;
import com.quarilix.repository.jndi.NdJndiRepository;
import com.quarilix.repository.jndi.NdJndiRepositoryItem;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class NdJndiLdapRepositoryUtil extends com.quarilix.repository.tools.NdRepositoryUtilBase
{

	/**
	 * Throws before any directory access unless url, principal, credentials and repository name
	 * are present. The config path is optional; when given, the file is parsed for checks and its
	 * raw text is what gets stored, so a bad file fails before any entry is created.
	 */
	protected void createLdapRepository(String contextFactory, Hashtable repositoryProperties)
			throws com.quarilix.repository.base.NdRepositoryException
	{

		providerUrl = null;
		principal = null;
		credentials = null;
		repositoryName = null;
		providerUrl = (String) repositoryProperties.get(Context.PROVIDER_URL);
		principal = (String) repositoryProperties.get(Context.SECURITY_PRINCIPAL);
		credentials = (String) repositoryProperties.get(Context.SECURITY_CREDENTIALS);
		repositoryName = (String) repositoryProperties
				.get("com.quarilix.repository.base.repositoryname");
		// The factory is written back into the property table so the later NdRepositoryFactory
		// call uses the same provider as initContext.
		initialContextFactory = contextFactory;
		repositoryProperties.put(Context.INITIAL_CONTEXT_FACTORY,
				initialContextFactory);

		if ((providerUrl == null) || (principal == null) || (credentials == null)
				|| (repositoryName == null))
		{
			throw new NdRepositoryException(
					"Failed to create a LDAP repository. One or more followed parameters may not be specified: url; user; password and repository name");
		}

		ldapRepositoryConfig = null;

		String innovatorXmlConfigContent = null;
		String configPath = (String) repositoryProperties
				.get("com.quarilix.repository.config.path");
		if ((configPath != null) && (configPath.length() > 0))
		{
			NdBaseRepositoryConfig config = NdBaseRepositoryConfigLoader
					.getDefaultRepositoryConfigLoader().load(configPath);
			if (config != null)
			{
				ldapRepositoryConfig = (NdLdapRepositoryConfig) config.getRepositoryConfig();
			}
			if (ldapRepositoryConfig == null)
			{
				throw new NdRepositoryException("Could not load a repository configuration from "
						+ configPath);
			}
			// A configuration for which hasNoneBlazeVersioning reports true is rejected, and its
			// native version manager config is cleared on the loaded object before the throw.
			if (hasNoneBlazeVersioning(ldapRepositoryConfig))
			{
				((NdRepositoryConfig) ldapRepositoryConfig)
						.setRepositoryNativeVersionManagerConfig(null);
				throw new NdRepositoryException(
						"Non-Blaze version manager configuration has been detected from the configuration. The repository creation has failed/n because a JNDI LDAP repository can only support a Blaze Versioning Service.");
			}
			File configPathFile = new File(configPath);
			NdResourceReader ndLoader = new NdResourceReader();
			try
			{
				// The file is read a second time as plain text via its canonical path. The parsed
				// object serves only the checks; this text is what storeConfigItem writes.
				innovatorXmlConfigContent = ndLoader.readResource(configPathFile
						.getCanonicalPath());
			}
			catch (IOException io)
			{
				throw new NdRepositoryException(io);
			}
			catch (NdResourceException e)
			{
				throw new NdRepositoryException(e);
			}
		}

		try
		{
			// The directory entries are created before the repository object is built and opened.
			// Any failure here, including createSubcontext finding an entry already bound, is
			// wrapped in NdRepositoryException.
			initContext();
			createRepositoryEntries();

		}
		catch (Exception e)
		{
			throw new NdRepositoryException(e);
		}

		String repositoryClass = (String) repositoryProperties
				.get("com.quarilix.repository.base.repositoryclass");
		// The class is defaulted only when the caller has not set one, so a class already in the
		// table wins.
		if (repositoryClass == null)
		{
			repositoryClass = "com.quarilix.repository.jndi.NdJndiLdapRepository";
			repositoryProperties.put("com.quarilix.repository.base.repositoryclass",
					repositoryClass);
		}
		NdJndiRepository repository = (NdJndiRepository) NdRepositoryFactory
				.newRepository(repositoryProperties);
		repository.openConnection(1);

		// With no config path nothing is stored, and the new entries get no config item.
		if (ldapRepositoryConfig != null)
		{
			storeConfigItem(repository, innovatorXmlConfigContent);
		}

		return;

	}
	/**
	 * Does nothing unless a config path is given. The new file is parsed, checked against the open
	 * repository by validateConfigChanges and then stored, and the version managers before and
	 * after the store decide the follow-up. Versioning that is newly on gets initialized;
	 * versioning that was on already has its history dropped or its checkout locks released,
	 * according to isDropVersionHistory and isReleaseVersionLocks.
	 */
	protected void changeLdapRepositoryConfig(String contextFactory, Hashtable repositoryProperties,
			boolean releaseVersionLocks) throws NdRepositoryException
	{
		ldapRepositoryConfig = null;
		String configPath = (String) repositoryProperties
				.get("com.quarilix.repository.config.path");
		String repositoryClass = (String) repositoryProperties
				.get("com.quarilix.repository.base.repositoryclass");
		if (repositoryClass == null)
		{
			repositoryClass = "com.quarilix.repository.jndi.NdJndiLdapRepository";
			repositoryProperties.put("com.quarilix.repository.base.repositoryclass",
					repositoryClass);
		}
		initialContextFactory = contextFactory;
		repositoryProperties.put(Context.INITIAL_CONTEXT_FACTORY,
				initialContextFactory);
		String innovatorXmlConfigContent = null;
		if ((configPath != null) && (configPath.length() > 0))
		{
			NdBaseRepositoryConfig config = NdBaseRepositoryConfigLoader
					.getDefaultRepositoryConfigLoader().load(configPath);
			if (config == null)
			{
				throw new NdRepositoryException(
						"Could not load a base repository configuration from " + configPath);
			}
			// The loaded configuration is cast to the LDAP type; a null result is rejected only
			// after the file text has been read.
			ldapRepositoryConfig = (NdLdapRepositoryConfig) config.getRepositoryConfig();

			File configPathFile = new File(configPath);
			NdResourceReader ndLoader = new NdResourceReader();
			try
			{
				innovatorXmlConfigContent = ndLoader.readResource(configPathFile
						.getCanonicalPath());
			}
			catch (IOException io)
			{
				throw new NdRepositoryException(io);
			}
			catch (NdResourceException e)
			{
				throw new NdRepositoryException(e);
			}

			if (ldapRepositoryConfig == null)
			{
				throw new NdRepositoryException(
						"Could not extract a LDAP repository configuration from " + configPath);
			}

			NdJndiRepository repository = (NdJndiRepository) NdRepositoryFactory
					.newRepository(repositoryProperties);
			repository.openConnection(1);
			validateConfigChanges(repository, ldapRepositoryConfig, releaseVersionLocks);

			// version manager of the configuration in place before the change
			NdNativeRepositoryVersionManager previousNativeVersionManager = (NdNativeRepositoryVersionManager) repository
					.getRepositoryVersionManager();
			// write the new ldap config to the ldap repository
			storeConfigItem(repository, innovatorXmlConfigContent);
			// The first connection is closed and a fresh instance is opened after the store. Its
			// version manager is compared with the one captured before the store.
			repository.closeConnection();
			NdJndiRepository repository2 = (NdJndiRepository) NdRepositoryFactory
					.newRepository(repositoryProperties);
			repository2.openConnection(1);
			NdRepositoryVersionManager currentVersioningManger = repository2
					.getRepositoryVersionManager();
			if ((previousNativeVersionManager == null) && (currentVersioningManger != null))
			{
				initializeVersioning(repository2, currentVersioningManger);
			}
			// When versioning existed before, dropping history takes precedence over releasing
			// locks, and if neither flag is set nothing more happens.
			if ((previousNativeVersionManager != null))
			{
				if (isDropVersionHistory())
				{
					cleanVersionHistory(repository2);
				}
				else if (isReleaseVersionLocks())
				{
					// release checkout locks
					previousNativeVersionManager.releaseCheckedOutItems(repository2, null);
				}
			}
		}
	}

	/**
	 * Reads the configuration item stored in the LDAP repository and saves it to the
	 * configuration path.
	 */
	protected void getLdapRepositoryConfig(String contextFactory, Hashtable repositoryProperties)
			throws NdRepositoryException
	{

		ldapRepositoryConfig = null;
		String configPath = (String) repositoryProperties
				.get("com.quarilix.repository.config.path");
		String repositoryClass = (String) repositoryProperties
				.get("com.quarilix.repository.base.repositoryclass");
		if (repositoryClass == null)
		{
			repositoryClass = "com.quarilix.repository.jndi.NdJndiLdapRepository";
			repositoryProperties.put("com.quarilix.repository.base.repositoryclass",
					repositoryClass);
		}
		initialContextFactory = contextFactory;
		repositoryProperties.put(Context.INITIAL_CONTEXT_FACTORY,
				initialContextFactory);

		// With no output path the method returns after only updating the property table, without
		// connecting.
		if ((configPath == null) || (configPath.length() <= 0))
		{
			return;
		}

		try
		{

			NdJndiRepository repository = (NdJndiRepository) NdRepositoryFactory
					.newRepository(repositoryProperties);
			repository.openConnection(1);
			// get dircontext
			DirContext dirContext = (DirContext) repository.getRepEntry();
			if (dirContext == null)
			{
				throw new NdRepositoryException(
						"Failed to get dirContext of the ldap repository " + repository.getName());
			}

			// Only innovatorItemContent is requested from the config entry.
			String[] objectAttrs = new String[ 1 ];
			objectAttrs[0] = "innovatorItemContent";
			Attributes attrs;

			// get a real ldap name from repository entry name.
			String configObjectPath = ".com_quarilix_repository_config_object";
			// The fixed item name is the one storeConfigItem creates, and the name manager
			// converts it into the LDAP name looked up under the repository's DirContext.
			String objectName = repository
					.getRepositoryEntryNameManager()
					.convertName(
							repository.getRepositoryEntryNameManager().createName(configObjectPath));
			attrs = dirContext.getAttributes(objectName, objectAttrs);

			// attributes found, get the content
			if (attrs != null)
			{
				String content = (String) attrs.get("innovatorItemContent").get();
				if (content == null || content.length() <= 0)
				{
					NdRepositoryException e = new NdRepositoryException(
							"Failed to get dirContext of the ldap repository "
									+ repository.getName());
					throw e;
				}
				StringBuffer configContent = new StringBuffer(content);
				// This local shadows the field of the same name, so the field stays null after
				// this method.
				NdBaseRepositoryConfig ldapRepositoryConfig = NdBaseRepositoryConfigLoader
						.getDefaultRepositoryConfigLoader().load(configContent);
				if (ldapRepositoryConfig != null)
				{
					NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(
							configPath, ldapRepositoryConfig);
				}
				else
				{
					NdRepositoryException e = new NdRepositoryException(
							"Failed to get dirContext of the ldap repository "
									+ repository.getName());
					throw e;
				}
			}
		}
		catch (Exception e)
		{
			throw new NdRepositoryException(e);
		}
	}
	/**
	 * Removes the checkout path and user keys from the table before it reaches
	 * NdRepositoryFactory, forces the LDAP repository class and uses initialContextFactory as last
	 * set on this instance. An unversioned repository or an unknown entry path ends the JVM with
	 * status -1. An empty path lists from the repository itself, and a null user is passed on
	 * unchanged to listCheckedOutItemInfos.
	 */
	protected void listCheckouts(Hashtable repositoryProperties)
			throws com.quarilix.repository.base.NdRepositoryException
	{
		String checkoutFolderPath = (String) repositoryProperties
				.get("com.quarilix.checkedout.entry.path");
		String checkedOutUser = (String) repositoryProperties
				.get("com.quarilix.checkedout.user.id");
		// The removal changes the caller's table, so the checkout filters are gone if the same
		// table is used again.
		repositoryProperties.remove("com.quarilix.checkedout.entry.path");
		repositoryProperties.remove("com.quarilix.checkedout.user.id");
		repositoryProperties.put("com.quarilix.repository.base.repositoryclass",
				"com.quarilix.repository.jndi.NdJndiLdapRepository");
		repositoryProperties.put(
				Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);

		NdRepositoryEntry checkedOutEntry = null;

		NdJndiLdapRepository repository = (NdJndiLdapRepository) NdRepositoryFactory
				.newRepository(repositoryProperties);
		repository.openConnection(1);

		NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();
		if (versionManager == null)
		{
			System.out.println("***Error: The target repository is not a versioned repository.");
			System.exit( -1);
		}
		if ((checkoutFolderPath == null) || (checkoutFolderPath.length() <= 0))
		{
			checkedOutEntry = repository;
		}
		else
		{
			checkedOutEntry = repository.lookupRepositoryEntry(checkoutFolderPath);
			if (checkedOutEntry == null)
			{
				System.out.println("***Error: Could not find entry '" + checkoutFolderPath
						+ "' in the target repository.");
				System.exit( -1);
			}
		}
		listCheckedOutItemInfos(versionManager, checkedOutEntry, checkedOutUser);

	}
	/**
	 * Takes the same steps and exits as listCheckouts, ending in the three-argument
	 * cancelCheckouts with the chosen root entry and user filter.
	 */
	protected void cancelCheckouts(Hashtable repositoryProperties)
			throws com.quarilix.repository.base.NdRepositoryException
	{
		String checkoutFolderPath = (String) repositoryProperties
				.get("com.quarilix.checkedout.entry.path");
		String checkedOutUser = (String) repositoryProperties
				.get("com.quarilix.checkedout.user.id");
		repositoryProperties.remove("com.quarilix.checkedout.entry.path");
		repositoryProperties.remove("com.quarilix.checkedout.user.id");
		repositoryProperties.put("com.quarilix.repository.base.repositoryclass",
				"com.quarilix.repository.jndi.NdJndiLdapRepository");
		repositoryProperties.put(
				Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);

		NdRepositoryEntry checkedOutEntry = null;

		NdJndiLdapRepository repository = (NdJndiLdapRepository) NdRepositoryFactory
				.newRepository(repositoryProperties);
		repository.openConnection(1);

		NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();
		if (versionManager == null)
		{
			System.out.println("***Error: The target repository is not a versioned repository.");
			System.exit( -1);
		}
		if ((checkoutFolderPath == null) || (checkoutFolderPath.length() <= 0))
		{
			checkedOutEntry = repository;
		}
		else
		{
			checkedOutEntry = repository.lookupRepositoryEntry(checkoutFolderPath);
			if (checkedOutEntry == null)
			{
				System.out.println("***Error: Could not find entry '" + checkoutFolderPath
						+ "' in the target repository.");
				System.exit( -1);
			}
		}
		cancelCheckouts(versionManager, checkedOutEntry, checkedOutUser);

	}
	/**
	 * Builds its own environment holding only principal, credentials, factory and URL from the
	 * fields set by createLdapRepository, falling back to the JDK LDAP factory when the field is
	 * null. The repository built here is used only for its name manager, which parses
	 * repositoryName into repositoryEntryName for createRepositoryEntries.
	 */
	private void initContext() throws Exception
	{
		Hashtable props = new Hashtable();
		props.put(Context.SECURITY_PRINCIPAL, principal);
		props.put(Context.SECURITY_CREDENTIALS, credentials);

		if (initialContextFactory == null)
		{
			props.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
		}
		else
		{
			props.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		}

		props.put(Context.PROVIDER_URL, providerUrl);
		NdJndiRepository repository = (NdJndiRepository) NdRepositoryFactory
				.newRepository("com.quarilix.repository.jndi.NdJndiLdapRepository", props);
		// Create the initial directory context

		dirContext = new InitialDirContext(props);
		entryNameManager = repository.getRepositoryEntryNameManager();
		repositoryEntryName = entryNameManager.createName(repositoryName);
	}
	// Creates a nested directory entry for each component of the repository name.
	private void createRepositoryEntries() throws Exception
	{
		// Each component becomes a child of the previous one. With components c1 and c2, c1 is
		// created under the provider URL's context and c2 under c1, each with the repository
		// object classes and its own component as innovatorName.
		String[] components = repositoryEntryName.getNameComponents();
		DirContext subCtx = dirContext;
		for (int i = 0; i < components.length; i++ )
		{
			String name = components[i];
			Attributes attrs = new BasicAttributes(true); // case-ignore
			Attribute objectclass = new BasicAttribute("objectclass");
			objectclass.add("top");
			objectclass.add("innovatorEntry");
			objectclass.add("innovatorDirectory");
			objectclass.add("innovatorRepository");
			attrs.put(objectclass);
			attrs.put("innovatorClass", "Repository");
			attrs.put("innovatorName", name);

			// Create the repository object using the name and attributes with the objectclass
			// supposed.
			NdRepositoryEntryName entryName = entryNameManager.createName(name);
			// createSubcontext fails when the entry is already bound, so a repository name that
			// already exists aborts at that component.
			subCtx = subCtx.createSubcontext(
					entryNameManager.convertName(entryName), attrs);
		}

	}
	/**
	 * Stores the given configuration content as the configuration item of the repository.
	 */
	private void storeConfigItem(NdJndiRepository repository, String content)
			throws NdRepositoryException
	{

		// The item name must match the one getLdapRepositoryConfig reads back, and the content is
		// wrapped with an empty string as its first argument.
		NdJndiRepositoryItem configItem = (NdJndiRepositoryItem) repository
				.createRepositoryItem(".com_quarilix_repository_config_object");

		NdRepositoryItemContent itemContent = new NdRepositoryItemContent("", content);

		repository.addRepositoryItem(configItem, itemContent, null);
	}

	/**
	 * The checkout operations use this value, the JDK LDAP factory, until another operation on
	 * this instance overwrites it.
	 */
	private String initialContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Set by initContext, this is the root under which createRepositoryEntries builds the nested
	 * entries.
	 */
	private InitialDirContext dirContext;
	private String providerUrl;
	private String principal;
	private String credentials;
	private String repositoryName;
	private NdRepositoryEntryNameManager entryNameManager;
	private NdRepositoryEntryName repositoryEntryName;

	/**
	 * Reset to null at the start of the create, change and get operations, and set from the loaded
	 * config file by the first two.
	 */
	private NdLdapRepositoryConfig ldapRepositoryConfig;
	private boolean unusedFlag = false;
	private NdNativeRepositoryVersionManager nativeVersionManager;
	private NdNativeRepositoryVersionManager previousNativeVersionManager;

}
