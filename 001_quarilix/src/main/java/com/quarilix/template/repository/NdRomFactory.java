/*
 * Builds repository and workspace connections, and the connection managers that open them, from
 * template instantiations, argument tables or named entries kept in an admin file repository under
 * the advisor home folder. Instantiations are flattened into argument tables keyed by parameter
 * reference and IDE name, and the repository factory turns those tables into connections. Named
 * connections are read from, and saved to, the Connections folder of that admin project. A manager
 * is created fresh, taken from the registry installed through
 * setWorkspaceConnectionManagerRegistry, or shared per class-loading owner. Shared managers live
 * in a synchronized static map of weak references, keyed by a digest of the connection arguments.
 * When no registry is installed, every manager request loads a new manager.
 */
package com.quarilix.template.repository;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.CredentialsProviderHolder;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdUserPasswordCredentials;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigSupport;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.admin.NdDefaultRomAdmin;
import com.quarilix.template.repository.admin.NdRomAdmin;
import com.quarilix.template.repository.admin.NdRomAdminFactory;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.config.NdRomConfigLoader;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseCredentialsProviderUtil;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdRomFactory
{
	/**
	 * Selectors for newConnectionByName. TYPE_REPOSITORY builds a repository connection; any other
	 * value, TYPE_WORKSPACE included, builds a workspace connection.
	 */
	public static final int TYPE_WORKSPACE = 1;
	public static final int TYPE_REPOSITORY = 2;
	
	/**
	 * Reference of the top-level list whose entries describe a master connection.
	 * newRepositoryConnection looks for this list before it flattens the rest of the instantiation
	 * into arguments.
	 */
	private static final String CM_CONNECTIONS_FOLDER = "CM Connections";
	/**
	 * LIB_FOLDER and ADMIN_REPOSITORY_FOLDER are joined onto the advisor home with the platform
	 * separator, so a home H gives H/lib/Admin Repository.
	 */
	private static final String LIB_FOLDER = "lib";
	private static final String ADMIN_REPOSITORY_FOLDER = "Admin Repository";
	/**
	 * Project inside the admin repository that holds the Connections, Connection Templates and
	 * Configurations folders.
	 */
	private static final String CONNECTION_PROJECT_NAME = "Connection Project";
	private static final String CONNECTIONS_FOLDER = "Connections";
	private static final String CONNECTION_TEMPLATES_FOLDER = "Connection Templates";
	private static final String FILE_REPOSITORY_CONNECTION_CLASS = "com.quarilix.repository.file.NdFileRepositoryConnection";

	/**
	 * Maps a connection class name to the display name of its template in the Connection Templates
	 * folder. newConnectionInstantiation uses it to pick the template for an existing connection.
	 */
	private static final Hashtable CONNECTION_CLASS_DISPLAY_NAMES = new Hashtable();

	static
	{
		CONNECTION_CLASS_DISPLAY_NAMES.put(FILE_REPOSITORY_CONNECTION_CLASS, "File repository connection");
		CONNECTION_CLASS_DISPLAY_NAMES.put("com.quarilix.repository.jdbc.NdJdbcRepositoryConnection", "JDBC repository connection");
		CONNECTION_CLASS_DISPLAY_NAMES.put("com.quarilix.repository.mongodb.NdMongoRepositoryConnection", "MongoDB repository connection");
	}

	/**
	 * Keyed by class-loading owner; each value is an NdHashMap from ConnectionKey to an
	 * NdWeakReference holding a shared NdRomConnectionManager. It is touched only by the four
	 * static synchronized methods below, so all access runs under the class lock.
	 */
	private static final NdHashMap sharedConnectionManagers = new NdHashMap();

	/**
	 * When set, connections outside the storage workspace get their managers from this registry by
	 * connection name instead of having them loaded anew each time.
	 */
	private static NdWorkspaceConnectionManagerRegistry workspaceConnectionManagerRegistry;
	private static CredentialsProviderHolder defaultCredentialsProviderProvider;

	public static void setWorkspaceConnectionManagerRegistry(NdWorkspaceConnectionManagerRegistry reg)
		{ workspaceConnectionManagerRegistry = reg; }

	public static void setDefaultCredentialsProviderProvider(CredentialsProviderHolder provider)
		{ defaultCredentialsProviderProvider = provider; }

	/**
	 * Returns null when no holder is installed. The field is read once into a local, so the null
	 * check and the call use the same holder.
	 */
	public static NdCredentialsProvider getDefaultCredentialsProvider()
	{
		NdCredentialsProvider provider = null;
		CredentialsProviderHolder holder = defaultCredentialsProviderProvider;

		if (holder != null)
			provider = holder.getCredentialsProvider();

		return provider;
	}

	/**
	 * Walks nested elements depth first. Once an NdInstantiationList that can hold more than one
	 * entry is met, every valued instance below it goes to listInstances. Valued instances reached
	 * only through single-entry lists or other containers go to directInstances.
	 */
	private static void collectValuedInstances(Vector directInstances, Vector listInstances,
											   NdInstantiationElement element, boolean listUnderList)
	{
		boolean isList = listUnderList;

		if (!listUnderList && element instanceof NdInstantiationList)
		{
			NdInstantiationList la = (NdInstantiationList) element;

			// A maximum of 1 or less keeps the values direct, so an optional single value is
			// stored without an index suffix.
			if (la.hasUnlimitedMaximum() || la.getMaximum() > 1)
				isList = true;
		}

		NdInstantiationElement elements[] = element.getElements();

		if (elements != null && elements.length > 0)
		{
			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i] instanceof NdValuedInstance)
				{
					if (isList)
						listInstances.addElement(elements[i]);
					else
						directInstances.addElement(elements[i]);
				}

				else
					collectValuedInstances(directInstances, listInstances, elements[i], isList);
			}
		}
	}

	private static Hashtable toConnectionArgs(NdInstantiationElement instantiation)
		throws NdRomException
	{
		NdInstantiationElement elements[] = instantiation.getElements();
		Vector directInstances = new Vector();
		Vector listInstances = new Vector();

		if (elements != null && elements.length > 0)
		{
			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i] instanceof NdValuedInstance)
					directInstances.addElement(elements[i]);

				else
					collectValuedInstances(directInstances, listInstances, elements[i], false);
			}
		}

		Hashtable args = new Hashtable();

		putInstanceValues(args, directInstances, false);

		if (listInstances.size() > 0)
			putInstanceValues(args, listInstances, true);

		return args;
	}

	/**
	 * Each non-null value is stored under its parameter reference and also under its IDE name when
	 * that differs. For list values both keys get "@" plus a 1-based position. The position counts
	 * every instance in the vector, null-valued ones included, and runs on across all lists
	 * collected together. Example: list a with values x, null, y gives a@1=x and a@3=y; a
	 * following list b with one value gives b@4.
	 */
	private static void putInstanceValues(Hashtable args, Vector instances, boolean listInstances)
		throws NdRomException
	{
		int index = 0;

		for (Enumeration i = instances.elements(); i.hasMoreElements();)
		{
			index++;

			NdValuedInstance valuedInstance = (NdValuedInstance) i.nextElement();

			// Hashtable rejects null values, so null-valued instances are skipped, though they
			// have already advanced index.
			if (valuedInstance.getValue() != null)
			{
				try
				{
					String reference = valuedInstance.getParameter().getReference().toString();
					String ideName = valuedInstance.getParameter().getIdeName();

					if (listInstances)
					{
						reference += "@" + String.valueOf(index);
					}

					args.put(reference, valuedInstance.getValue());

					// For list values the comparison sees the reference with its suffix already
					// added. An IDE name equal to the bare reference is therefore still put, under
					// the same suffixed key and with the same value.
					if (ideName != null && !ideName.equals(reference))
					{
						if (listInstances)
							ideName += "@" + String.valueOf(index);

						args.put(ideName, valuedInstance.getValue());
					}
				}

				catch (NdTemplateException e)
				{
					throw new NdRomException(e);
				}
			}
		}
	}

	/**
	 * The manager comes from the factory named in the ROM configuration. Any exception the factory
	 * throws, runtime ones included, is wrapped in NdRomException.
	 */
	private static NdRomConnectionManager createConnectionManager(NdRomConfig config,
																  NdRepository repository)
		throws NdRomException
	{
		NdRomConnectionManager rcm = null;

		try
		{
			rcm = config.getRomConnectionManagerConfig().getRomConnectionManagerFactory()
				.newConnectionManager(config, repository);
		}
		catch (Exception e)
		{
			throw new NdRomException(e);
		}

		return rcm;
	}

	/**
	 * Returns null when the Connections folder has no entry with that name.
	 */
	private static NdRepositoryConnection newConnectionByName(String name, int type,
															  NdClassLoadingContext classLoadingContext)
		throws NdRomException
	{
		NdPromInstance instance = getConnectionInstanceByName(name, classLoadingContext);

		if (instance != null)
			return type == TYPE_REPOSITORY ? newRepositoryConnection(instance, classLoadingContext) : newWorkspaceConnection(instance, classLoadingContext);

		else
			return null;
	}

	private static NdPromDirectory getConnectionsDirectoryForContext(NdClassLoadingContext classLoadingContext) throws NdRomException
	{
		NdPromProject testProject = getAdminProject(classLoadingContext);

		return getConnectionsDirectory(testProject);
	}

	private static NdPromDirectory getConnectionsDirectory(NdPromProject adminProject)
		throws NdRomException
	{
		NdPromDirectory root = (NdPromDirectory) adminProject.lookupEntry(NdLocationFactory.createLocation(new String[]{CONNECTIONS_FOLDER}, false));

		return root;
	}

	/**
	 * Looks the name up as a single-segment location in the Connections folder and returns the
	 * stored instance, or null when the name is absent. Each call builds a fresh admin project
	 * through getAdminProject.
	 */
	public static NdPromInstance getConnectionInstanceByName(String name, NdClassLoadingContext classLoadingContext)
		throws NdRomException
	{
		NdPromInstance instance = null;
		NdPromItem item = (NdPromItem) getConnectionsDirectoryForContext(classLoadingContext).lookupEntry(NdLocationFactory.createLocation(new String[]{name}, false));

		if (item != null)
			instance = (NdPromInstance) item.getItemContent();

		return instance;
	}

	/**
	 * Builds a workspace connection for every item in the Connections folder. Items whose
	 * construction throws NdRomException are left out rather than failing the whole call, so the
	 * result can be shorter than the folder.
	 */
	public static NdWorkspaceConnection[] getWorkspaceConnections(NdClassLoadingContext classLoadingContext)
			throws NdRomException
	{
		NdPromDirectory root = getConnectionsDirectoryForContext(classLoadingContext);
		NdRomEntry entries[] = root.getEntries();
		NdArrayList elements = new NdArrayList(entries.length);

		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i] instanceof NdPromItem)
			{
				try
				{
					NdWorkspaceConnection workspaceConnection = newWorkspaceConnection((NdPromInstance) ((NdPromItem) entries[i]).getItemContent(), classLoadingContext);
					elements.addElement(workspaceConnection);
				}
				catch (NdRomException e)
				{
					// Ignore
				}
			}
		}

		//Disconnect configuration manager connection
		root.getProject().getRomConnectionContext().getConnectionManager().disconnect();

		// Sized from the collected list rather than from entries, so skipped items leave no null
		// slots.
		NdWorkspaceConnection[] connections = new NdWorkspaceConnection[elements.size()];
		elements.copyInto(connections);

		return connections;
	}

	/**
	 * Matches on display name rather than location and scans every entry without stopping, so when
	 * several items share the name the last one wins. A directory with that name is ignored.
	 * Returns null when nothing matches; the admin manager is disconnected in both cases.
	 */
	public static NdWorkspaceConnection getWorkspaceConnectionByName(String name, NdClassLoadingContext classLoadingContext)
		throws NdRomException
	{
		NdWorkspaceConnection connection = null;
		NdPromDirectory root = getConnectionsDirectoryForContext(classLoadingContext);
		NdRomEntry entries[] = root.getEntries();
		NdPromItem item = null;

		if (entries != null)
		{
			for (int i = 0; i < entries.length; i++)
			{
				if (name.equals(entries[i].getDisplayName()))
				{
					if (entries[i] instanceof NdPromItem)
						item = (NdPromItem) entries[i];
				}
			}
		}

		if( item != null)
			connection = newWorkspaceConnection((NdPromInstance) item.getItemContent(), classLoadingContext);

		root.getProject().getRomConnectionContext().getConnectionManager().disconnect();

		return connection;
	}

	/**
	 * Tries five sources in order and treats an empty value as missing: the advisor home system
	 * property, environment ADVISOR_HOME, environment ADVISOR.HOME, system property
	 * ADVISOR_SERVER_HOME, then environment ADVISOR_SERVER_HOME. The last lookup can still give
	 * null or an empty string, so callers check the length.
	 */
	private static String getAdvisorHome()
	{
		String result = NdSystemProperties.getAdvisorHome();

		if (result == null || result.length() == 0)
			result = System.getenv("ADVISOR_HOME");

		if (result == null || result.length() == 0)
			result = System.getenv("ADVISOR.HOME");

		if (result == null || result.length() == 0)
			result = NdSystemProperties.getSystemProperty("ADVISOR_SERVER_HOME");

		if (result == null || result.length() == 0)
			result = System.getenv("ADVISOR_SERVER_HOME");

		return result;
	}

	/**
	 * A plain cast: a null connection passes through as null, and any non-workspace type becomes
	 * an NdRomConnectionException with a localized message.
	 */
	public static NdWorkspaceConnection asWorkspaceConnection(NdRepositoryConnection connection)
		throws NdRomConnectionException
	{
		NdWorkspaceConnection workspaceConnection = null;

		try
		{
			workspaceConnection = (NdWorkspaceConnection) connection;
		}
		catch (ClassCastException e)
		{
			throw new NdRomConnectionException(NdStrings.getString("NotAWorkspaceConnection"));
		}

		return workspaceConnection;
	}

	/**
	 * These instantiation and Hashtable overloads each build a connection and require it to be a
	 * workspace connection. They then either create a manager or fetch the shared one for the
	 * given owner. Overloads without a class-loading context pass null.
	 */
	public static NdRomConnectionManager newRepositoryConnectionManager(NdInstantiation instantiation,
																		NdClassLoadingContext classLoadingContext)
		throws NdRomException
	{
		NdWorkspaceConnection conn = asWorkspaceConnection(newRepositoryConnection(instantiation, classLoadingContext));
		return newRepositoryConnectionManager(conn);
	}

	public static NdRomConnectionManager getSharedRepositoryConnectionManager(NdInstantiation instantiation,
																			  NdClassLoadingContext classLoadingContext,
																			  Object classLoadingOwner)
		throws NdRomException
	{
		NdWorkspaceConnection conn =
			asWorkspaceConnection(newRepositoryConnection(instantiation, classLoadingContext));
		return getSharedRepositoryConnectionManager(conn, classLoadingOwner);
	}

	public static NdRomConnectionManager newRepositoryConnectionManager(NdInstantiation instantiation)
			throws NdRomException
	{
		return newRepositoryConnectionManager(instantiation, null);
	}

	public static NdRomConnectionManager getSharedRepositoryConnectionManager(NdInstantiation instantiation,
																			  Object classLoadingOwner)
		throws NdRomException
	{
		return getSharedRepositoryConnectionManager(instantiation, null, classLoadingOwner);
	}

	public static NdRomConnectionManager newRepositoryConnectionManager(Hashtable connectionArgs,
																		NdClassLoadingContext classLoadingContext)
		throws NdRomConnectionException
	{
		NdWorkspaceConnection conn = asWorkspaceConnection(newRepositoryConnection(connectionArgs, classLoadingContext));
		return newRepositoryConnectionManager(conn);
	}

	/**
	 * Unlike the other overloads, failures here are rewrapped with a message naming the
	 * connection, which getConnectionName takes from the arguments.
	 */
	public static NdRomConnectionManager getSharedRepositoryConnectionManager(Hashtable connectionArgs,
																			  NdClassLoadingContext classLoadingContext,
																			  Object classLoadingOwner)
		throws NdRomException
	{
		try
		{
			NdWorkspaceConnection conn = asWorkspaceConnection(newRepositoryConnection(connectionArgs, classLoadingContext));
			return getSharedRepositoryConnectionManager(conn, classLoadingOwner);
		}
		catch (NdRomException e)
		{
			throw new NdRomConnectionException(NdStrings.formatOne("ConnectingToRepositoryFailed", getConnectionName(connectionArgs)), e);
		}
	}

	public static NdRomConnectionManager newRepositoryConnectionManager(Hashtable connectionArgs)
		throws NdRomConnectionException
	{
		return newRepositoryConnectionManager(connectionArgs, null);
	}

	public static NdRomConnectionManager getSharedRepositoryConnectionManager(Hashtable connectionArgs,
																			  Object classLoadingOwner)
		throws NdRomException
	{
		return getSharedRepositoryConnectionManager(connectionArgs, null, classLoadingOwner);
	}

	public static NdRomConnectionManager newRepositoryConnectionManager(NdRepositoryConnection connection)
		throws NdRomConnectionException
	{
		NdWorkspaceConnection conn = asWorkspaceConnection(connection);
		return newRepositoryConnectionManager(conn);
	}

	/**
	 * Creates the owner's inner map when absent, and getSharedRepositoryConnectionManager relies
	 * on that when it stores a new manager. Returns null both when no entry exists and when the
	 * weak reference yields null.
	 */
	public static synchronized NdRomConnectionManager lookupSharedRepositoryConnectionManager
		(NdWorkspaceConnection connection, Object classLoadingOwner)
	{
		NdHashMap connMap = (NdHashMap) sharedConnectionManagers.get(classLoadingOwner);

		if (connMap == null)
		{
			connMap = new NdHashMap();
			sharedConnectionManagers.put(classLoadingOwner, connMap);
		}

		NdWeakReference rcmRef = (NdWeakReference) connMap.get(computeConnectionKey(connection));

		if (rcmRef != null)
			return (NdRomConnectionManager) rcmRef.get();

		else
			return null;
	}

	/**
	 * Lookup, creation and insertion all run under the class lock, so concurrent callers with the
	 * same owner and arguments get one manager. An entry whose reference yields null is replaced
	 * by a new manager. Managers are matched by computeConnectionKey. Two distinct connection
	 * objects with equal argument values, the same local-repository flag and the same context
	 * class therefore share a manager.
	 */
	public static synchronized NdRomConnectionManager getSharedRepositoryConnectionManager(NdWorkspaceConnection connection,
																						   Object classLoadingOwner)
		throws NdRomConnectionException
	{
		NdRomConnectionManager rcm = lookupSharedRepositoryConnectionManager(connection, classLoadingOwner);

		if (rcm == null)
		{
			rcm = newRepositoryConnectionManager(connection);
			ConnectionKey key = computeConnectionKey(connection);
			// Never null here, because the lookup above created the owner's map if needed.
			NdHashMap connMap = (NdHashMap) sharedConnectionManagers.get(classLoadingOwner);
			NdWeakReference ref =
				NdWeakReferenceFactory.getInstance().newWeakReference(rcm);
			connMap.put(key, ref);
		}

		return rcm;
	}

	/**
	 * Registers a manager built elsewhere. Returns true only when it was stored, which happens
	 * when no live manager existed for its key. An existing live manager is kept and false is
	 * returned. The key comes from the manager's workspace repository connection, which must be a
	 * workspace connection.
	 */
	public static synchronized boolean shareConnectionManager(NdRomConnectionManager rcm,
															  Object classLoadingOwner)
	{
		boolean logNewConnection = false;
		NdHashMap connMap = (NdHashMap) sharedConnectionManagers.get(classLoadingOwner);

		if (connMap == null)
		{
			connMap = new NdHashMap();
			sharedConnectionManagers.put(classLoadingOwner, connMap);
		}

		ConnectionKey key = computeConnectionKey((NdWorkspaceConnection) rcm.getWorkspace().getRepositoryConnection());
		NdWeakReference ref = (NdWeakReference) connMap.get(key);

		if (ref == null || ref.get() == null)
		{
			logNewConnection = true;
			ref = NdWeakReferenceFactory.getInstance().
				newWeakReference(rcm);
			connMap.put(key, ref);
		}

		return logNewConnection;
	}

	/**
	 * Removes the entry only if it still refers to this exact manager, so a newer manager shared
	 * under the same key is not dropped by a stale caller. Does nothing for an unknown owner.
	 */
	public static synchronized void removeSharedConnectionManager(NdRomConnectionManager rcm,
																  Object classLoadingOwner)
	{
		NdHashMap connMap = (NdHashMap) sharedConnectionManagers.get(classLoadingOwner);

		if (connMap != null)
		{
			ConnectionKey key = computeConnectionKey((NdWorkspaceConnection) rcm.getWorkspace().getRepositoryConnection());
			NdWeakReference ref = (NdWeakReference) connMap.get(key);

			if (ref != null && ref.get() == rcm)
				connMap.remove(key);
		}
	}

	/**
	 * Loading order: open the physical repository, then read the ROM configuration item, migrating
	 * an older configuration when that item is missing. Next, parse it with the loader for the
	 * connection's class-loading context and attach the repository's base configuration. Finally,
	 * close the repository and build the manager from the parsed configuration.
	 */
	private static NdRomConnectionManager loadConnectionManager(NdWorkspaceConnection connection,
																NdCredentialsProvider cp)
		throws NdRomConnectionException
	{
		String name = null;
		NdRomConnectionManager rcm;

		try
		{
			// A null provider falls back to the installed default, which may itself be null.
			if (cp == null)
				cp = getDefaultCredentialsProvider();

			// Read first so that failures below can name the repository in their message; a
			// failure before this line reports a null name.
			name = connection.getRepositoryName();

			NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection, cp);
			NdRepository repository = (NdRepository) workspace.getPhysicalRepositoryEntry();

			repository.openConnection(0);

			NdRepositoryConfig repositoryConfig = workspace.getRepositoryConfig();
			NdRepositoryItem ri = (NdRepositoryItem) repository.lookupRepositoryEntry("com_quarilix_rom_config.cfg");

			if (ri == null)
				ri = NdRepositoryConfigSupport.migrateRomConfiguration(repository);

			if (ri != null)
			{
				NdRomConfigLoader loader = NdRomConfigLoader.getDefaultRomConfigLoader(connection.getClassLoadingContext());
				String configData = ri.getContent().getData();
				NdRomConfig romConfig = loader.load(new StringBuffer(configData));

				// On this path the ROM configuration always gets a base repository configuration,
				// an empty one when the workspace has none.
				if (repositoryConfig == null)
					repositoryConfig = new NdRepositoryConfig();

				romConfig.setRepositoryConfig(repositoryConfig);
				repository.closeConnection();
				rcm = createConnectionManager(romConfig, workspace);
			}

			else
			{
				// Reached when neither the lookup nor the migration produced a configuration item.
				throw new NdRomConnectionException(NdStrings.formatOne("CouldNotGetROMConfigurationFrom", connection.getRepositoryName()));
			}
		}
		catch (RuntimeException e)
		{
			throw new NdRomConnectionException(NdStrings.formatOne("ConnectingToRepositoryFailed", name), e);
		}
		catch (NdRomException e)
		{
			throw new NdRomConnectionException(NdStrings.formatOne("ConnectingToRepositoryFailed", name), e);
		}
		catch (NdRepositoryException e)
		{
			throw new NdRomConnectionException(NdStrings.formatOne("ConnectingToRepositoryFailed", name), e);
		}

		return rcm;
	}

	/**
	 * Acts only when a shared manager exists for this connection and owner. A manager without a
	 * connection context is dropped from the shared map. Separately, when a registry is installed
	 * and the connection is outside its storage workspace, the registry's failed-connection state
	 * for the connection name is reset.
	 */
	public static void resetFailedSharedConnection(NdWorkspaceConnection wsc, Object classLoadingOwner)
	{
		NdRomConnectionManager rcm = lookupSharedRepositoryConnectionManager(wsc, classLoadingOwner);

		if (rcm != null)
		{
			NdRomConnectionContext rcc = rcm.getConnectionContext();

			if (rcc == null)
			{
				removeSharedConnectionManager(rcm, classLoadingOwner);
				rcm = null;
			}

			boolean passwordIsPersisted = false;

			// Connections outside the storage workspace are managed by the registry
			if (workspaceConnectionManagerRegistry != null)
				passwordIsPersisted = !workspaceConnectionManagerRegistry.getWorkspaceConnectionManager().isStorageWorkspaceConnection(wsc);

			if (passwordIsPersisted)
				workspaceConnectionManagerRegistry.resetFailedConnection(wsc.getName());
		}
	}

	/**
	 * With a registry installed and the connection outside the storage workspace, managers are
	 * shared by connection name through the registry. The reuse-or-load-then-add sequence runs
	 * under the registry's lock, so concurrent callers for one name load only once. Otherwise a
	 * new manager is loaded on every call. replaceFailedConnection resets the registry's failed
	 * state for the name before the lookup.
	 */
	public static NdRomConnectionManager newRepositoryConnectionManager(NdWorkspaceConnection connection,
																		NdCredentialsProvider cp,
																		boolean replaceFailedConnection)
		throws NdRomConnectionException
	{
		NdRomConnectionManager rcm = null;

		boolean passwordIsPersisted = false;

		// Connections outside the storage workspace are shared through the registry
		if (workspaceConnectionManagerRegistry != null)
			passwordIsPersisted = !workspaceConnectionManagerRegistry.getWorkspaceConnectionManager().isStorageWorkspaceConnection(connection);

		if (passwordIsPersisted)
		{
			synchronized (workspaceConnectionManagerRegistry)
			{
				String workspaceConnectionName = connection.getName();

				if (replaceFailedConnection)
					workspaceConnectionManagerRegistry.resetFailedConnection(workspaceConnectionName);

				rcm = workspaceConnectionManagerRegistry.getSharedConnectionManager(workspaceConnectionName);

				if (rcm == null)
				{
					try
					{
						rcm = loadConnectionManager(connection, cp);
					}
					catch (NdRomConnectionException e)
					{
						// Cached credentials stored under the connection name are cleared before
						// the failure is rethrown.
						NdBaseCredentialsProviderUtil.clearCachedCredentials(workspaceConnectionName);
						throw e;
					}

					try
					{
						workspaceConnectionManagerRegistry.addSharedConnectionManager(rcm);
					}
					catch (NdRomException e)
					{
						throw new NdRomConnectionException(e);
					}
				}
			}
		}

		else
		{
			rcm = loadConnectionManager(connection, cp);
		}

		return rcm;
	}

	public static NdRomConnectionManager newRepositoryConnectionManager(NdWorkspaceConnection connection,
																		NdCredentialsProvider cp)
		throws NdRomConnectionException
	{
		return newRepositoryConnectionManager(connection, cp, false);
	}

	public static NdRomConnectionManager newRepositoryConnectionManager(NdWorkspaceConnection connection)
		throws NdRomConnectionException
	{
		return newRepositoryConnectionManager(connection, null);
	}

	/**
	 * Keys are sorted before hashing, so the digest does not depend on Hashtable iteration order.
	 * Only the values are fed in, in key order, each via toString and UTF-8. Then come one byte
	 * for the local-repository flag and, when present, the class-loading context's class name.
	 * Example: args {b=2, a=1} digest the bytes of "1", then "2", then the flag byte.
	 */
	private static ConnectionKey computeConnectionKey(NdWorkspaceConnection conn)
	{
		Hashtable connectionArgs = conn.getConnectionArgs();
		Object arr[] = new Object[connectionArgs.size()];
		int idx = 0;
		Enumeration enm = connectionArgs.keys();

		while (enm.hasMoreElements())
			arr[idx++] = enm.nextElement();

		try
		{
			NdArray nonFixedArray = new NdArray(arr, false);
			nonFixedArray.sortQuick();
			arr = nonFixedArray.getArray();

			// The standard name "SHA" selects SHA-1. A missing algorithm or encoding becomes an
			// unchecked NdWrappedRuntimeException.
			MessageDigest digest = MessageDigest.getInstance("SHA");

			int len = arr.length;

			for (int i = 0; i < len; i++)
				digest.update(connectionArgs.get(arr[i]).toString().getBytes("UTF8"));

			digest.update(conn.isLocalRepositoryEnabled() ? (byte)1 : (byte)0);

			NdClassLoadingContext cbh = conn.getClassLoadingContext();

			if (cbh != null)
			{
				digest.update(cbh.getClass().getName().getBytes("UTF8"));
			}

			return new ConnectionKey(digest.digest());
		}

		catch (NoSuchAlgorithmException e)
		{
			throw new NdWrappedRuntimeException(e);
		}

		catch (UnsupportedEncodingException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * Value key for the shared maps. Equality compares the whole digest, while the hash uses only
	 * its leading bytes.
	 */
	private static class ConnectionKey
	{
		private byte[] digest;

		ConnectionKey(byte[] digest)
		{
			this.digest = digest;
		}

		/**
		 * Folds up to the first four digest bytes into an int, shifting 8 bits per byte. Java
		 * bytes are signed, so a byte of 0x80 or above lowers the sum. Example: leading bytes 1,
		 * 2, 3, 4 give 16777216 + 131072 + 768 + 4 = 16909060.
		 */
		public int hashCode()
		{
			int result = 0;
			int len = Math.min(4, digest.length);

			for (int i = 0; i < len; i++)
				result = (result << 8) + digest[i];

			return result;
		}
		/**
		 * Compares digest contents, so keys computed separately for the same connection are equal.
		 */
		public boolean equals(Object other)
		{
			if (other == this)
				return true;

			ConnectionKey ck = (ConnectionKey) other;

			return NdBaseObject.areEqual(digest, ck.digest);
		}
	}

	/**
	 * Works on a clone, so removing the master-connection list does not change the caller's
	 * instantiation. Only the first top-level list whose reference is CM_CONNECTIONS_FOLDER is
	 * examined. An empty one stops the search, and the connection is then built from flattened
	 * arguments. A non-empty one becomes a master connection by calling this method recursively on
	 * the list itself.
	 */
	public static NdRepositoryConnection newRepositoryConnection(NdInstantiationElement instantiation,
																 NdClassLoadingContext cbh)
		throws NdRomException
	{
		NdInstantiationElement clonedInstance = (NdInstantiationElement) instantiation.clone();
		String name = instantiation.getDisplayName();
		NdInstantiationElement elements[] = clonedInstance.getElements();
		NdRepositoryConnection masterConnection = null;
		NdRepositoryConnection conn = null;

		for (int i = 0; i < elements.length; i++)
		{
			NdInstantiationElement element = elements[i];

			try
			{
				if (element instanceof NdInstantiationList)
				{
					if (element.getParameter().getReference().toString().equals(CM_CONNECTIONS_FOLDER))
					{
						if (element.getElementCount() > 0)
						{
							masterConnection = newRepositoryConnection(element, cbh);
							clonedInstance.removeChild(element);
						}

						break;
					}
				}
			}

			catch (NdTemplateException e)
			{
				throw new NdRomException(e);
			}
		}

		if (masterConnection != null)
		{
			// A workspace master is wrapped in a native versioning connection. The wrapper copies
			// the master's user, password and repository name and takes this instantiation's
			// display name. Any other master is renamed and returned as is.
			if (masterConnection instanceof NdWorkspaceConnection)
			{
				NdNativeVersioningRepositoryConnection connection = new NdNativeVersioningRepositoryConnection();
				connection.setClassLoadingContext(cbh);
				connection.setRepositoryConnection(masterConnection);
				connection.setUser(masterConnection.getUser());
				connection.setPassword(masterConnection.getPassword());
				connection.setRepositoryName(masterConnection.getRepositoryName());
				connection.setName(name);
				conn = connection;
			}

			else
			{
				masterConnection.setName(name);
				conn = masterConnection;
			}
		}

		else
		{
			// No master: the remaining tree is flattened by toConnectionArgs and handed to the
			// repository factory.
			conn = newRepositoryConnection(toConnectionArgs(clonedInstance), cbh);
			conn.setName(name);
		}

		// Only an NdPromInstance has an owning project. Only then do user/password credentials
		// receive that project workspace's encryption manager.
		if (conn != null && instantiation instanceof NdPromInstance && conn.getCredentials() instanceof NdUserPasswordCredentials)
		{
			NdPromInstance promUser = (NdPromInstance) instantiation;
			NdWorkspace w = promUser.getItem().getProject().getWorkspace();
			((NdUserPasswordCredentials) conn.getCredentials()).setEncryptionManager(w.getEncryptionManager());
		}

		return conn;
	}

	public static NdRepositoryConnection newRepositoryConnection(NdInstantiationElement instantiation)
		throws NdRomException
	{
		return newRepositoryConnection(instantiation, null);
	}

	/**
	 * Copies the table so the isForWorkspace marker is not added to the caller's arguments; the
	 * factory's result is cast to a workspace connection.
	 */
	public static NdWorkspaceConnection newWorkspaceConnection(Hashtable connectionArgs,
															   NdClassLoadingContext cbh)
		throws NdRomException
	{
		try
		{
			Hashtable argsCopy = (Hashtable) connectionArgs.clone();
			argsCopy.put("com_quarilix_repository_isForWorkspace", Boolean.TRUE);
			return (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(argsCopy, cbh);
		}
		catch (NdRepositoryException e)
		{
			throw new NdRomException(e);
		}
	}

	public static NdWorkspaceConnection newWorkspaceConnection(Hashtable connectionArgs)
		throws NdRomException
	{
		return newWorkspaceConnection(connectionArgs, null);
	}

	/**
	 * Reads up to five settings from top-level valued elements by IDE name. A non-blank workspace
	 * user wins, together with the workspace password. Otherwise, unless both workspace user and
	 * workspace password elements are present, the repository username and password are used. If
	 * both are present but the user is blank, no user or password is chosen. Example: workspace
	 * user element absent gives the repository pair; workspace user "" plus a workspace password
	 * element gives none.
	 */
	public static NdWorkspaceConnection newWorkspaceConnection(NdInstantiationElement instantiation,
															   NdClassLoadingContext cbh)
		throws NdRomException
	{
		NdInstantiationElement clonedInstance = (NdInstantiationElement) instantiation.clone();
		NdInstantiationElement elements[] = clonedInstance.getElements();
		String workspaceFolder = null;
		String userName = null;
		String password = null;
		String instanceName = instantiation.getDisplayName();
		String cmUserName = null;
		String workspaceUserName = null;
		String cmPassword = null;
		String workspacePassword = null;
		boolean user2Specified = false;
		boolean password2Specified = false;
		boolean useDefaultCredentials = true;

		for (int i = 0; i < elements.length; i++)
		{
			NdInstantiationElement element = elements[i];

			try
			{
				if ("com_quarilix_repository_workspacefolder".equals(element.getParameter().getIdeName()))
					workspaceFolder = ((NdValuedInstance) element).getValue();

				if ("com_quarilix_repository_username".equals(element.getParameter().getIdeName()))
					cmUserName = ((NdValuedInstance) element).getValue();

				if ("com_quarilix_repository_password".equals(element.getParameter().getIdeName()))
					cmPassword = ((NdValuedInstance) element).getValue();

				if ("com_quarilix_repository_workspaceuser".equals(element.getParameter().getIdeName()))
				{
					workspaceUserName = ((NdValuedInstance) element).getValue();
					user2Specified = true;
				}

				if ("com_quarilix_repository_workspacepassword".equals(element.getParameter().getIdeName()))
				{
					workspacePassword = ((NdValuedInstance) element).getValue();
					password2Specified = true;
				}
			}

			catch (NdTemplateException e)
			{
				throw new NdRomException(e);
			}
		}

		if (user2Specified && password2Specified)
			useDefaultCredentials = false;

		if (workspaceUserName != null && workspaceUserName.trim().length() > 0)
		{
			userName = workspaceUserName;
			password = workspacePassword;
		}

		else if (useDefaultCredentials)
		{
			userName = cmUserName;
			password = cmPassword;
		}

		NdWorkspaceConnection conn = null;

		// A workspace folder forces a file-repository workspace rooted at that folder, carrying
		// only the chosen user and password.
		if (workspaceFolder != null)
		{
			Hashtable hashNdWorkspaceDefinitionRegistry = new Hashtable();
			hashNdWorkspaceDefinitionRegistry.put("com_quarilix_repository_repositoryfolder", workspaceFolder);

			if (userName != null)
				hashNdWorkspaceDefinitionRegistry.put("com_quarilix_repository_username", userName);

			if (password != null)
				hashNdWorkspaceDefinitionRegistry.put("com_quarilix_repository_password", password);

			hashNdWorkspaceDefinitionRegistry.put("com_quarilix_repository_connectionclass", FILE_REPOSITORY_CONNECTION_CLASS);
			conn = newWorkspaceConnection(hashNdWorkspaceDefinitionRegistry, cbh);
		}

		else
		{
			// Without a folder all arguments are flattened. The chosen password is added only when
			// no workspace-name argument exists, and then it replaces any flattened password
			// value.
			Hashtable hashNdWorkspaceDefinitionRegistry = toConnectionArgs(clonedInstance);

			if (!hashNdWorkspaceDefinitionRegistry.containsKey("com_quarilix_repository_workspacename") && (password != null))
				hashNdWorkspaceDefinitionRegistry.put("com_quarilix_repository_password", password);

			conn = newWorkspaceConnection(hashNdWorkspaceDefinitionRegistry, cbh);
		}

		// The connection is named after the original instantiation's display name.
		conn.setName(instanceName);

		// Here the instantiation is cast to NdPromInstance without a type check, so when the
		// credentials are user/password it must be an NdPromInstance.
		if (conn.getCredentials() instanceof NdUserPasswordCredentials)
		{
			NdPromInstance promUser = (NdPromInstance) instantiation;
			NdWorkspace w = promUser.getItem().getProject().getWorkspace();
			((NdUserPasswordCredentials) conn.getCredentials()).setEncryptionManager(w.getEncryptionManager());
		}

		return conn;
	}

	public static NdWorkspaceConnection newWorkspaceConnection(NdInstantiationElement instantiation)
		throws NdRomException
	{
		return newWorkspaceConnection(instantiation, null);
	}

	/**
	 * Name used in failure messages. Workspace argument tables, marked by the isForWorkspace key,
	 * prefer the workspace name and fall back to the repository name; other tables use the
	 * repository name. Can return null.
	 */
	private static String getConnectionName(Hashtable connectionArgs)
	{
		String result;

		if (connectionArgs.containsKey("com_quarilix_repository_isForWorkspace"))
		{
			result = (String) connectionArgs.get("com_quarilix_repository_workspacename");

			if (result == null)
				result = (String) connectionArgs.get("com_quarilix_repository_repositoryname");
		}

		else
		{
			result = (String) connectionArgs.get("com_quarilix_repository_repositoryname");
		}

		return result;
	}

	/**
	 * Factory failures are rewrapped with a message naming the connection.
	 */
	public static NdRepositoryConnection newRepositoryConnection(Hashtable connectionArgs,
																 NdClassLoadingContext cbh)
		throws NdRomConnectionException
	{
		NdRepositoryConnection repoConnection;

		try
		{
			repoConnection = NdRepositoryFactory.newRepositoryConnection(connectionArgs, cbh);
		}
		catch (NdRepositoryException e)
		{
			throw new NdRomConnectionException(NdStrings.formatOne("ConnectingToRepositoryFailed", getConnectionName(connectionArgs)), e);
		}

		return repoConnection;
	}

	public static NdRepositoryConnection newRepositoryConnection(Hashtable connectionArgs)
		throws NdRomException
	{
		return newRepositoryConnection(connectionArgs, null);
	}

	/**
	 * Each call builds and connects a new manager on the admin file repository under the advisor
	 * home, then looks up Configurations/name in its Connection Project. Returns null when no such
	 * item exists, and throws when no advisor home is found.
	 */
	public static NdRomConfig newRepositoryConfigurationByName(String name, NdClassLoadingContext cbh)
		throws NdRomException
	{
		NdFileRepositoryConnection fileConnection = new NdFileRepositoryConnection();
		fileConnection.setClassLoadingContext(cbh);
		String rootFolder = getAdvisorHome();

		if (rootFolder != null && rootFolder.length() >= 1)
		{
			fileConnection.setRepositoryFolder(rootFolder + File.separator + LIB_FOLDER + File.separator + ADMIN_REPOSITORY_FOLDER);
		}

		else
		{
			throw new NdRomException(NdStrings.getString("CouldNotLocateAdvisorHome"));
		}

		NdRomConnectionManager cm = newRepositoryConnectionManager(fileConnection);
		cm.connect();
		NdRomConnectionContext connectionContext = cm.getConnectionContext();
		NdRomProject connProject = (NdRomProject) connectionContext.getRoot().lookupEntry(NdLocationFactory.createLocation(CONNECTION_PROJECT_NAME));

		final String [] PARTS = {"Configurations", name};

		NdPromItem configItem = (NdPromItem) connectionContext.getProjectFactory().createProject(connProject)
			.lookupEntry(NdLocationFactory.createLocation(PARTS, false));

		if (configItem != null)
		{
			return newRepositoryConfiguration((NdPromInstance) configItem.getItemContent(), cbh);
		}

		else
		{
			return null;
		}
	}

	public static NdRomConfig newRepositoryConfigurationByName(String name)
		throws NdRomException
	{
		return newRepositoryConfigurationByName(name, null);
	}

	public static NdRepositoryConnection newRepositoryConnectionByName(String name,
																	   NdClassLoadingContext cbh)
		throws NdRomException
	{
		return newConnectionByName(name, TYPE_REPOSITORY, cbh);
	}

	public static NdRepositoryConnection newRepositoryConnectionByName(String name)
		throws NdRomException
	{
		return newRepositoryConnectionByName(name, null);
	}

	public static NdWorkspaceConnection newWorkspaceConnectionByName(String name,
																	 NdClassLoadingContext cbh)
		throws NdRomException
	{
		// The cast holds because TYPE_WORKSPACE makes newConnectionByName return a workspace
		// connection or null.
		return (NdWorkspaceConnection) newConnectionByName(name, TYPE_WORKSPACE, cbh);
	}

	public static NdWorkspaceConnection newWorkspaceConnectionByName(String name)
		throws NdRomException
	{
		return newWorkspaceConnectionByName(name, null);
	}

	public static NdRomConfig newRepositoryConfiguration(NdInstantiation obj,
														 NdClassLoadingContext cbh)
		throws NdRomException
	{
		// The instantiation is flattened exactly as for connections before the configuration is
		// built.
		return NdRomFactorySupport.createRomConfig(toConnectionArgs(obj), cbh);
	}

	/**
	 * A null instantiation gives the default. The first valued instance whose reference matches decides. Only the exact strings "true" and
	 * "false" count; anything else, including null or other letter case, gives the default.
	 */
	private static boolean getBooleanParameter(NdInstantiation obj, String paramName,
											   boolean defaultValue)
		throws NdTemplateException
	{
		if (obj == null)
		{
			return defaultValue;
		}
		NdInstantiationElement elements[] = obj.getElements();

		if (elements != null && elements.length > 0)
		{
			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i] instanceof NdValuedInstance)
				{
					NdValuedInstance att = (NdValuedInstance) elements[i];
					String reference = att.getParameter().getReference().toString();

					if (reference != null && reference.equals(paramName))
					{
						String value = att.getValue();

						if ("true".equals(value))
							return true;
						else if ("false".equals(value))
							return false;
						else
							return defaultValue;
					}
				}
			}
		}

		return defaultValue;
	}

	public static boolean isRepositoryCredentialsToBePersisted(NdInstantiation obj)
		throws NdTemplateException
	{
		return getBooleanParameter(obj, "com_quarilix_repository_persist_credentials", true);
	}

	/**
	 * A workspace connection is wrapped in a native versioning connection. That check comes first,
	 * so a connection of both kinds is wrapped too. A versioning connection is used as is, and
	 * anything else gives null. Credential persistence defaults to true when the instantiation is
	 * null or carries no valid flag.
	 */
	public static NdVersioningRepositoryConnection createVersioningRepositoryConnection
		(NdRepositoryConnection connection, NdInstantiation obj)
		throws NdTemplateException
	{
		// obj is null for a connection loaded from a file; it then has no persist parameter.
		NdVersioningRepositoryConnection versConn = null;

		if (connection instanceof NdWorkspaceConnection)
		{
			versConn = new NdNativeVersioningRepositoryConnection(connection);
		}

		else if (connection instanceof NdVersioningRepositoryConnection)
		{
			versConn = (NdVersioningRepositoryConnection) connection;
		}

		if (versConn != null)
		{
			boolean persist = isRepositoryCredentialsToBePersisted(obj);
			versConn.setPersistCredentials(persist);

			// Without persisted credentials, a user/password credentials factory is installed
			// unless one is already set; an existing factory is kept.
			if (persist == false)
			{
				if (versConn.getCredentialsFactory() == null)
				{
					NdCredentialsFactory credentialsFactory = new NdCredentialsFactory("com.quarilix.repository.base.NdUserPasswordCredentials");
					versConn.setCredentialsFactory(credentialsFactory);
				}
			}
		}

		return versConn;
	}

	public static NdRomConfig newRepositoryConfiguration(NdInstantiation obj)
		throws NdRomException
	{
		return newRepositoryConfiguration(obj, null);
	}

	public static NdRomConfig newRepositoryConfiguration(Hashtable connectionArgs,
														 NdClassLoadingContext cbh)
	{
		return NdRomFactorySupport.createRomConfig(connectionArgs, cbh);
	}

	public static NdRomConfig newRepositoryConfiguration(Hashtable connectionArgs)
	{
		return newRepositoryConfiguration(connectionArgs, null);
	}

	/**
	 * The advisor home here comes only from the system property, without the environment fallbacks
	 * of getAdvisorHome. The admin file connection takes the repository connection's user, or a
	 * fixed administrator name when that user is null.
	 */
	public static void createRepository(NdRomConfig config, NdRepositoryConnection repositoryConn)
		throws NdRomException
	{
		NdFileRepositoryConnection fileConnection = new NdFileRepositoryConnection();
		String rootFolder = NdSystemProperties.getAdvisorHome();

		if (rootFolder != null && rootFolder.length() >= 1)
		{
			fileConnection.setRepositoryFolder(rootFolder + File.separator + LIB_FOLDER + File.separator + ADMIN_REPOSITORY_FOLDER);

			if (repositoryConn.getUser() != null)
				fileConnection.setUser(repositoryConn.getUser());

			else
				fileConnection.setUser("system_repository_administrator");

			createRepository(config, repositoryConn, fileConnection);
		}

		else
			throw new NdRomException(NdStrings.getString("CouldNotLocateAdvisorHomeForDefaultSystemRepositoryConnectionSetting"));
	}

	/**
	 * All three arguments must be non-null. A versioning repository connection requires a version
	 * manager configuration and is attached to it. A plain connection is wrapped in a native
	 * versioning connection only when such a configuration exists, and the wrapper then receives
	 * the original user and password. NdDefaultRomAdmin performs the creation itself.
	 */
	public static void createRepository(NdRomConfig config, NdRepositoryConnection repositoryConn, NdWorkspaceConnection wsConn)
		throws NdRomException
	{
		NdBaseObject.advAssertNonNull(config);
		NdBaseObject.advAssertNonNull(repositoryConn);
		NdBaseObject.advAssertNonNull(wsConn);

		NdRepositoryConfig repositoryConfig = config.getRepositoryConfig();

		if (repositoryConfig == null)
			throw new NdRomException(NdStrings.getString("CouldNotFindBaseRepositoryConfiguration"));

		NdRepositoryVersionManagerConfig versionManagerConfig = repositoryConfig.getRepositoryVersionManagerConfig();

		if (repositoryConn instanceof NdVersioningRepositoryConnection)
		{
			if (versionManagerConfig == null)
				throw new NdRomException(NdStrings.formatOne("VersionManagerConfigurationIsRequiredForVersioningRepositoryCreation",
															 repositoryConn.getRepositoryName()));
			versionManagerConfig.setVersioningRepositoryConnection((NdVersioningRepositoryConnection) repositoryConn);
		}
		else if (versionManagerConfig != null)
		{
			String user = repositoryConn.getUser();
			String password = repositoryConn.getPassword();
			// User and password are read before wrapping and set on the wrapper afterwards.
			repositoryConn = new NdNativeVersioningRepositoryConnection(repositoryConn);
			versionManagerConfig.setVersioningRepositoryConnection((NdVersioningRepositoryConnection) repositoryConn);
			repositoryConn.setUser(user);
			repositoryConn.setPassword(password);
		}

		NdDefaultRomAdmin admin = new NdDefaultRomAdmin();
		admin.createRepository(repositoryConn, wsConn, config);
	}

	public static void createWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection containingRepositoryConnection)
		throws NdRomException
	{
		NdDefaultRomAdmin admin = new NdDefaultRomAdmin();
		admin.createWorkspace(workspaceConnection, containingRepositoryConnection);
	}

	/**
	 * Uses the default admin class; newNdRomAdmin(String) instantiates any named class through
	 * NdRomAdminFactory.
	 */
	public static NdRomAdmin newNdRomAdmin()
	{
		return newNdRomAdmin("com.quarilix.template.repository.admin.NdDefaultRomAdmin");
	}

	/**
	 * Returns null when the admin project cannot be opened, for example when no advisor home is
	 * found.
	 */
	public static NdEncryptionManager getAdminEncryptionManager(NdClassLoadingContext cbh)
	{
		try
		{
			NdPromProject testProject = getAdminProject(cbh);
			NdWorkspace ws = testProject.getWorkspace();
			return ws.getEncryptionManager();
		}
		catch (NdRomException e)
		{
			return null;
		}
	}

	public static NdRomAdmin newNdRomAdmin(String romAdminClassName)
	{
		return new NdRomAdminFactory(romAdminClassName).newRomAdmin();
	}

	/**
	 * Converts the connection into an instantiation of its template and stores it in the
	 * Connections folder under the connection's name. An existing item gets its content replaced;
	 * otherwise a new item is created and added. The item is saved in both cases.
	 */
	public static void saveConnection(NdRepositoryConnection connection, NdClassLoadingContext cbh)
			throws NdRepositoryException, NdRomException
	{
		NdPromProject testProject = getAdminProject(cbh);
		NdInstantiationElement connInstantiation = newConnectionInstantiation(connection, cbh);
		NdPromItem item;
		NdPromDirectory root = getConnectionsDirectory(testProject);
		NdLocation entryLocation = NdLocationFactory.createLocation(connection.getName());

		if (root.lookupEntry(entryLocation) != null)
		{
			item = (NdPromItem) root.lookupEntry(entryLocation);
			item.setItemStorageContent((NdPromItemStorageContent) connInstantiation);
		}

		else
		{
			item = NdPromProjectUtil.newItem((NdPromItemContent) connInstantiation, testProject);
			root.addItem(item);
		}

		item.save();
	}

	/**
	 * Looks the connection up by name; a missing entry throws instead of being ignored. The item
	 * is saved after it is removed from the directory.
	 */
	public static void removeConnection(NdRepositoryConnection connection,
										NdClassLoadingContext classLoadingContext)
		throws NdRepositoryException, NdRomException
	{
		NdPromDirectory root = getConnectionsDirectoryForContext(classLoadingContext);
		NdPromItem item = (NdPromItem) root.lookupEntry(NdLocationFactory.createLocation(connection.getName()));

		if (item != null)
		{
			root.removeItem(item);
			item.save();
		}

		else
		{
			throw new NdRomException(NdStrings.formatOne("RepositoryConnectionDoesNotExist", connection.getName()));
		}
	}

	/**
	 * The connection class argument picks the template through CONNECTION_CLASS_DISPLAY_NAMES. A
	 * fresh instantiation of that template is named after the connection, or "New Connection" when
	 * it has no name. Every valued element whose reference has a non-null argument then takes that
	 * value.
	 */
	public static NdInstantiationElement newConnectionInstantiation(NdRepositoryConnection connection,
																	NdClassLoadingContext classLoadingContext)
			throws NdRomException, NdRepositoryException
	{
		Hashtable args = connection.getConnectionArgs();
		String className = (String) args.get("com_quarilix_repository_connectionclass");
		String templateName = (String) CONNECTION_CLASS_DISPLAY_NAMES.get(className);
		NdPromDirectory templatesDirectory = getConnectionTemplatesDirectory(classLoadingContext);

		try
		{
			NdPromItem item = (NdPromItem) templatesDirectory.lookupEntry(NdLocationFactory.createLocation(templateName));
			NdPromTemplate template = (NdPromTemplate) item.getItemContent();
			NdPromInstance instance = (NdPromInstance) template.generateInstantiation(true);

			if (connection.getName() != null)
				instance.setName(connection.getName());
			else
				instance.setName("New Connection");

			NdInstantiationElement[] elements = instance.getElements();

			for (int i = 0; i < elements.length; i++)
			{
				applyConnectionArgs(elements[i], args);
			}

			return instance;
		}

		catch (NdTemplateException e)
		{
			throw new NdRomException(e);
		}

		catch (NdDefaultValueException e)
		{
			throw new NdRomException(e);
		}
	}

	/**
	 * Only top-level elements are searched, and the first with the IDE name wins. Blank or
	 * whitespace-only values come back as null. The matching element must be a valued instance.
	 */
	public static String getInstancePassword(NdInstantiation instance, String ideName)
			throws NdTemplateException
	{
		String password = null;
		NdInstantiationElement[] elements = instance.getElements();

		for (int i = 0; i < elements.length; i++)
		{
			NdInstantiationElement element = elements[i];

			if (ideName.equals(element.getParameter().getIdeName()))
			{
				password = ((NdValuedInstance) element).getValue();
				break;
			}
		}

		if (password != null && password.trim().length() == 0)
			password = null;

		return password;
	}

	/**
	 * Sets only the first top-level element with that IDE name; nothing happens when none matches.
	 */
	public static void setInstancePassword(NdInstantiation instance, String ideName, String password)
			throws NdTemplateException
	{
		NdInstantiationElement[] elements = instance.getElements();

		for (int i = 0; i < elements.length; i++)
		{
			NdInstantiationElement element = elements[i];

			if (ideName.equals(element.getParameter().getIdeName()))
			{
				((NdValuedInstance) element).setValue(password);
				break;
			}
		}
	}

	/**
	 * Recurses through lists and structured instances, leaving other element kinds untouched.
	 * Argument values are cast to String.
	 */
	private static void applyConnectionArgs(NdInstantiationElement instantiation, Hashtable args)
			throws NdTemplateException
	{
		if (instantiation instanceof NdValuedInstance)
		{
			NdValuedInstance valuedInstance = (NdValuedInstance) instantiation;
			String reference = valuedInstance.getParameter().getReference().toString();

			// A missing or null argument keeps the template's generated value.
			if (args.get(reference) != null)
				valuedInstance.setValue((String) args.get(reference));
		}

		else if (instantiation instanceof NdInstantiationList || instantiation instanceof NdStructuredInstance)
		{
			NdInstantiationElement[] elements = instantiation.getElements();

			for (int i = 0; i < elements.length; i++)
			{
				applyConnectionArgs(elements[i], args);
			}
		}
	}

	/**
	 * Returns null if the admin project has no Connection Templates entry.
	 */
	private static NdPromDirectory getConnectionTemplatesDirectory(NdClassLoadingContext classLoadingContext)
			throws NdRomException
	{
		NdPromProject testProject = getAdminProject(classLoadingContext);
		NdPromDirectory root = (NdPromDirectory) testProject.lookupEntry(NdLocationFactory.createLocation(new String[]{CONNECTION_TEMPLATES_FOLDER}, false));
		return root;
	}

	/**
	 * Every call builds a new file connection on advisor home/lib/Admin Repository, loads a
	 * manager for it, connects, and wraps the Connection Project in a project object. Callers that
	 * list connections later disconnect that manager through the returned project.
	 */
	private static NdPromProject getAdminProject(NdClassLoadingContext classLoadingContext)
			throws NdRomException
	{
		NdFileRepositoryConnection fileConnection = new NdFileRepositoryConnection();
		fileConnection.setClassLoadingContext(classLoadingContext);

		String rootFolder = getAdvisorHome();

		if (rootFolder != null && rootFolder.length() >= 1)
		{
			fileConnection.setRepositoryFolder(rootFolder + File.separator + LIB_FOLDER + File.separator + ADMIN_REPOSITORY_FOLDER);
		}

		else
		{
			throw new NdRomException(NdStrings.getString("CouldNotLocateAdvisorHomeOrAdvisorServerHome"));
		}

		NdRomConnectionManager cm = newRepositoryConnectionManager(fileConnection);
		cm.connect();
		NdRomConnectionContext connectionContext = cm.getConnectionContext();
		NdRomProject connProject = (NdRomProject) connectionContext.getRoot().lookupEntry(NdLocationFactory.createLocation(CONNECTION_PROJECT_NAME));
		return connectionContext.getProjectFactory().createProject(connProject);
	}

}
