/*
 * Turns one connected repository context into project operations: opening, creating (plain or from
 * a template), copying, moving and deleting projects, and describing the repository's type,
 * location and versioning. Projects are found in the root directory tree, then passed through
 * wrapProject, which builds the project model, installs class loading, registers an error listener
 * and applies the entry filter. Most tree lookups and changes synchronize on the root directory as
 * a shared monitor, and steps that change a project hold that project's own lock. Numeric type
 * codes taken from the connection class decide how locations are described. The template manager
 * is created on first template use, and disconnect ends the connection once but shuts down the
 * connection manager on every call.
 */
package com.quarilix.rma;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.ClassLoadingSupport;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.legacy.NdFileCVSServerConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.repository.mongodb.NdMongoRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.provider.NdDateProvider;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomContentConvertorUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class EmbeddedRmaRepositoryImpl implements NdEmbeddedRmaRepository {
	private final NdRomConnectionContext connectionContext;
	private final NdRomSchemaSupport schemaSupport;
	private final NdRomDirectory rootDirectory;
	/**
	 * Set once at construction; getConnectionDate returns this same object.
	 */
	private final Date connectionDate;
	/**
	 * True from construction until the first disconnect call and never set back to true.
	 */
	private boolean connected;
	/**
	 * Null until getOrCreateTemplateManager first runs; later template lookups reuse that
	 * instance.
	 */
	private NdTemplateManager templateManager;

	/**
	 * Marks the repository as connected and stamps the connection time. It takes the root
	 * directory and a schema support built on the context's schema manager once, so every later
	 * lookup uses the same root object.
	 */
	public EmbeddedRmaRepositoryImpl(NdRomConnectionContext connectionContext) {
		this.connectionContext = connectionContext;
		connected = true;
		connectionDate = new Date();
		rootDirectory = connectionContext.getRoot();
		NdRomSchemaManager schemaManager = connectionContext.getSchemaManager();
		schemaSupport = new NdRomSchemaSupport(schemaManager);
	}

	public NdRomConnectionContext getConnectionContext() {
		return connectionContext;
	}
	public NdRomDirectory getRoot() {
		return rootDirectory;
	}

	public NdRomSchemaSupport getSchemaSupport() {
		return schemaSupport;
	}

	public NdRomQueryManager getQueryManager() {
		return connectionContext.getQueryManager();
	}

	public String getProjectDisplayName(NdLocation location) throws NdRMAException {
		// Lookups hold the root directory's monitor, the lock the other tree operations here also
		// use, so they do not interleave with resets or directory creation.
		synchronized (rootDirectory) {
			try {
				NdRomEntry projectEntry = rootDirectory.lookupEntry(location);
				// A missing entry and an entry that exists but is not a project get the same
				// error.
				if ((projectEntry == null) || (!(projectEntry instanceof NdRomProject))) {
					throw new NdRMAException(NdStrings.formatOne("CouldNotGetProjectByLocation", getLocationDescription(location)));
				}
				String result = projectEntry.getDisplayName();
				return result;
			}
			catch (NdRomException e) {
				throw new NdRMAException(e);
			}
		}
	}

	/**
	 * Returns the project entry at location. On a first miss it locks the project tree there and
	 * looks the entry up again, so a project that is not yet in the tree can still be returned.
	 */
	public NdRomProject loadProjectAtLocation(NdLocation location) throws NdRMAException {
		synchronized (rootDirectory) {
			try {
				NdRomProject project = (NdRomProject)rootDirectory.lookupEntry(location);
				if (project == null) {
					// Called with a new empty table. The second lookup sees whatever this call
					// made available, and if it still finds nothing an error is raised.
					RmaEntryUtil.lockProjectTree(location,getConnectionContext(), new Hashtable());
					project = (NdRomProject)rootDirectory.lookupEntry(location);
					if (project == null) {
						throw new NdRMAException(NdStrings.formatOne("CouldNotGetProjectByLocation", getLocationDescription(location)));
					}
				}
				return project;
			}
			catch (NdRomException e) {
				throw new NdRMAException(e);
			}
		}
	}

	/**
	 * .NET support being enabled short-circuits to true. Otherwise creation is allowed when there
	 * is no security manager or when its checkCreateClassLoader does not throw.
	 */
	private boolean canCreateClassLoaders() {
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			return true;
		}
		else {
			try {
				SecurityManager sm = System.getSecurityManager();
				if (sm != null) {
					sm.checkCreateClassLoader();
				}
				return true;
			}
			catch (SecurityException e) {
				// not permitted to create class loaders
				return false;
			}
		}
	}

	private void installClassLoadingContext(NdPromProject project) {
		// The project's class loading context is based on the context class loader
		// of the thread calling this method.

		ClassLoader projectClassLoader = project.getClass().getClassLoader();

		ClassLoader callerClassLoader;
		try {
			// Resolves the calling thread's context class loader, with the project's own class
			// loader also passed in. A support failure is rethrown unchecked.
			callerClassLoader = ClassLoadingSupport.getInstance().getContextClassLoader(Thread.currentThread(), projectClassLoader);
		} catch (NdJava2SupportException e) {
			throw new NdWrappedRuntimeException(e);
		}
		if (canCreateClassLoaders()) {
			// when class loaders may be created, install an extensible class loading context for the project

			NdDefaultClassLoadingContext classLoadingContext;
			// A null caller loader gives a null context rather than a wrapper around null.
			if (callerClassLoader != null) {
				classLoadingContext = new NdDefaultClassLoadingContext(callerClassLoader);
			} else {
				classLoadingContext = null;
			}
			NdPromProjectUtil.installExtensibleClassLoadingContext(project, classLoadingContext);
		}
		else {
			// otherwise install the context class loader of the calling thread directly
			NdDefaultClassLoadingContext context = new NdDefaultClassLoadingContext(callerClassLoader);
			// Without class-loader permission the caller's loader is set directly on the template
			// manager's provider context, and no extensible context is installed.
			project.getTemplateManager().getProviderContext().setClassLoadingContext(context);
		}
	}

	public void refreshWorkspace() throws NdRMAException {
		try {
			// Resetting the cached entries and refreshing the version status under one lock means
			// no lookup sees a half-reset tree.
			synchronized (rootDirectory) {
				rootDirectory.resetEntries();
				connectionContext.refreshCachedWorkspaceVersionStatus();
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
	}

	/**
	 * Builds the project model for a repository project and wraps it. The steps run in order:
	 * create the model, install class loading, register the error listener and lock object under
	 * the project lock, then apply the inclusion filter to the new wrapper.
	 */
	public NdRmaProject wrapProject(NdRomProject romProject) throws NdRMAException {
		NdPromProject promProject = null;
		NdRMAProjectErrorListener errorListener = new NdRMAProjectErrorListener();
		try {
			promProject = connectionContext.getProjectFactory().createProject(romProject);
		}
		catch (NdPromInvalidProjectException e) {
			// An invalid project still carries a usable model, so opening goes on with it instead
			// of failing.
			promProject = e.getProject();
			// Sub-instantiation failures are not reported. Any other invalid-project cause becomes
			// an error event with code 0 on the listener, which is attached to the project below.
			if (!(e.getException() instanceof NdSubInstantiationException)) {
				errorListener.projectErrorOcurred(new NdPromProjectErrorEvent(promProject, 0, e));
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}

		installClassLoadingContext(promProject);

		// The listener and lock object are set while holding the project lock. The finally block
		// releases the lock even if one of those calls throws.
		promProject.acquireLock();
		try {
			promProject.addProjectErrorListener(errorListener);
			// The project itself becomes the provider context's lock object.
			promProject.getTemplateManager().getProviderContext().setLockObject(promProject);
		}
		finally {
			promProject.releaseLock();
		}

		NdRmaProject repositoryProject = new EmbeddedRmaProjectImpl(promProject, errorListener, this);

		// The cast requires the wrapper's filter manager to be an EntryFilterManager.
		EntryFilterManager manager = (EntryFilterManager)repositoryProject.getEntryFilterManager();
		manager.getInclusionFilter().applyCurrentRmaFilter();

		return repositoryProject;
	}

	@Override
	public NdRmaProject openProject(NdLocation location) throws NdRMAException {
		return wrapProject(loadProjectAtLocation(location));
	}

	/**
	 * Wraps an existing model directly. There is no error listener, no class-loading setup and no
	 * inclusion filter, unlike wrapProject.
	 */
	public NdEmbeddedRmaProject openProject(NdPromProject promProject) {
		return new EmbeddedRmaProjectImpl(promProject, null, this);
	}
	
	/**
	 * Accepts only paths that start with a slash and do not end with one: "/A/B" passes, while
	 * "A/B" and "/A/" both throw.
	 */
	private void checkDisplayPath(String displayPath) throws NdAssertionException {
		if (!displayPath.startsWith("/") || displayPath.endsWith("/")) {
			throw new NdAssertionException(NdStrings.getString("InvalidProjectDisplayPath"));
		}
	}

	/**
	 * Creates a project at workspacePath, optionally inside a new folder named after the project.
	 * The model is saved, disposed, and the stored project is then reopened through wrapProject.
	 */
	public NdRmaProject createProject(NdLocation workspacePath, String projectDisplayName, boolean createProjectFolder, boolean createInProjectFolder)
			throws NdRMAException {
		NdPromProject promProject = null;
		NdRomProject romProject;
		try {
			NdLocation newLocation = null;
			if (createProjectFolder) {
				// The folder name comes from the "DefaultProjectFolderName" message with the
				// display name filled in.
				String dir = NdStrings.formatOne("DefaultProjectFolderName", projectDisplayName);
				NdLocationFactory.createLocation(dir);
				NdRomMutableDirectory romDir;
				synchronized (rootDirectory) {
					// The lookup and the folder creation share one root lock. The cast requires
					// workspacePath to name a mutable directory, and a missing one is an error.
					NdRomMutableDirectory directory = (NdRomMutableDirectory)rootDirectory.lookupEntry(workspacePath);
					if (directory == null) {
						throw new NdRMAException(NdStrings.formatOne("CouldNotFindDirectory", workspacePath.toString()));
					}

					romDir = (NdRomMutableDirectory)directory.createDirectory(dir, false);
				}

				newLocation = romDir.getLocation();
				// With createInProjectFolder the project itself is created inside the new folder.
				// Otherwise it stays at workspacePath and the folder is only added to it.
				if (createInProjectFolder) {
					workspacePath = newLocation;
				}
				else if (isVersionControlled()) {
					NdRomMutableDirectory[] directoryArray = new NdRomMutableDirectory[1];
					directoryArray[0] = romDir;

					NdRomDirectory leastUpperContainer = romDir.getParentDirectory();

					NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(leastUpperContainer, false, directoryArray);
					NdRomVersioningDirectory versionDirectory = (NdRomVersioningDirectory)leastUpperContainer;
					versionDirectory.checkIn(NdStrings.getString("DefaultProjectFolderCheckIn"), entrySet);
				}
			}

			try {
				promProject = connectionContext.getProjectFactory().createProject(workspacePath);
			}
			catch (NdPromInvalidProjectException e) {
				// As in wrapProject, an invalid project's carried model is used and creation
				// continues.
				promProject = e.getProject();
			}

			promProject.setDisplayName(projectDisplayName);

			// newLocation is set only when a folder was created, so it is added only in that case.
			if (createProjectFolder) {
				promProject.addDirectory(newLocation);
			}

			promProject.save();

			romProject = promProject.getRomProject();
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		finally {
			// The model is always disposed, even when saving fails. wrapProject later builds a
			// fresh model from romProject.
			if (promProject != null) {
				promProject.dispose();
			}
		}

		return wrapProject(romProject);
	}
	
	/**
	 * Walks display names from the root, one segment per level. For ["A","B","P"], A and B must be
	 * directories and P is returned only if it is not a directory.
	 */
	private NdRomEntry findEntryByPath(String[] paths) throws NdRMAException {
		synchronized (rootDirectory) {
			NdRomDirectory dir = rootDirectory;
			for (int i = 0; i < paths.length; i++) {
				try {
					NdRomEntry entry = RepositoryEntryUtil.findEntryByDisplayName(dir, paths[i]);
					if (entry instanceof NdRomDirectory) {
						dir = (NdRomDirectory)entry;
					}
					else {
						// A missing name (null) or a non-directory found before the last segment
						// ends the search with null.
						if (i == (paths.length - 1)) {
							return entry;
						}
						else {
							return null;
						}
					}
				}
				catch (NdRomException e) {
					throw new NdRMAException(e);
				}
			}
			// Reached when paths is empty or when the last segment names a directory.
			return null;
		}
	}

	public NdRmaProject openProject(String displayPath) throws NdRMAException {
		return wrapProject(findProjectByPath(displayPath));
	}

	/**
	 * Resolves a display path split into segments by RmaEntryUtil.splitTrimmed, and accepts only a
	 * project entry at the end.
	 */
	private NdRomProject findProjectByPath(String displayPath) throws NdRMAException {
		NdRomEntry entry = findEntryByPath(RmaEntryUtil.splitTrimmed(displayPath, "/"));
		if ((entry == null) || (!(entry instanceof NdRomProject))) {
			throw new NdRMAException(NdStrings.formatOne("CouldNotFindProjectAtLocation", displayPath));
		}

		return (NdRomProject)entry;
	}

	@Override
	public boolean isVersionControlled() {
		try {
			// A failure to query is treated as not versioned, so callers of this method never see
			// the exception.
			return connectionContext.isVersionControlledRepository();
		}
		catch (NdRomException e) {
			return false;
		}
	}

	@Override
	public boolean isPrivateWorkspaceUsed() {
		return connectionContext.isPrivateWorkspaceSupported();
	}

	@Override
	public boolean isFileBasedWorkspace() {
		// True only when the direct connection is a file connection, whatever sits behind any
		// versioning.
		return connectionContext.getRepositoryConnection() instanceof NdFileRepositoryConnection;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Disconnects at most once, but always attempts shutdown. When both steps fail, the disconnect
	 * exception is the one rethrown.
	 */
	public void disconnect() throws NdRMAException {
		NdRomException exception = null;
		NdRomConnectionManager connectionManager = connectionContext.getConnectionManager();

		if (connected) {
			try {
				synchronized (connectionManager) {
					connectionManager.disconnect();
				}
			}
			catch (NdRomException e) {
				exception = e;
			}
			// Cleared even when disconnect threw, so a later call skips disconnect and only runs
			// shutdown again.
			connected = false;
		}

		// Tidy up as far as is possible.
		try {
			synchronized (connectionManager) {
				connectionManager.shutdown();
			}
		}
		catch (NdRomException e) {
			// A shutdown failure is reported only when disconnect succeeded or was skipped.
			if (exception == null) {
				exception = e;
			}
		}

		if (exception != null) {
			throw new NdRMAException(exception);
		}
	}

	@Override
	public NdRepositoryConnection getRepositoryConnection() {
		return connectionContext.getRepositoryConnection();
	}

	/**
	 * Maps the connection to a code, and looks at the versioning setup for file workspaces. File
	 * gives 1, legacy CVS 2, JDBC 3, Mongo 7, and 0 for anything not matched.
	 */
	@Override
	public int getRepositoryType() {
		NdRepositoryConnection connection = getRepositoryConnection();
		int result = 0;
		if (connection instanceof NdFileRepositoryConnection) {
			if (isVersionControlled()) {
				NdRepositoryVersionManagerConfig config = getRepositoryConfig().getRepositoryVersionManagerConfig();
				// A versioned file workspace without a version manager config stays at 0.
				if (config != null) {
					NdVersioningRepositoryConnection vrc = config.getVersioningRepositoryConnection();
					// Under native versioning the backing connection decides: Mongo gives 7, file
					// gives 1, and any other backing store leaves 0.
					if (vrc instanceof NdNativeVersioningRepositoryConnection) {
						NdNativeVersioningRepositoryConnection nvrc = (NdNativeVersioningRepositoryConnection)vrc;
						NdRepositoryConnection nc = nvrc.getRepositoryConnection();
						if (nc instanceof NdMongoRepositoryConnection) {
							result = 7;
						}
						else {
							if (nc instanceof NdFileRepositoryConnection) {
								result = 1;
							}
						}
					}
					else {
						// A non-native versioning connection on a file workspace counts as 1.
						result = 1;
					}
				}
			}
			else {
				result = 1;
			}
		}
		else {
			if (connection instanceof NdFileCVSServerConnection) {
				result = 2;
			}
			else {
				if (connection instanceof NdJdbcRepositoryConnection) {
					result = 3;
				}
				else {
					if (connection instanceof NdMongoRepositoryConnection) {
						result = 7;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Static mapping without any versioning check: the first matching class wins, and it adds
	 * codes 8 and 9. A file workspace backed by Mongo gives 1 here but 7 from getRepositoryType.
	 */
	private static int getRepositoryTypeCode(NdRepositoryConnection connection) {
		int result = 0;
		if (connection instanceof NdFileRepositoryConnection) {
			result = 1;
		}
		else if (connection instanceof NdFileCVSServerConnection) {
			result = 2;
		}
		else if (connection instanceof com.quarilix.repository.file.NdFileCVSServerConnection) {
			result = 8;
		}
		else if (connection instanceof NdJdbcRepositoryConnection) {
			result = 3;
		}
		else if (connection instanceof NdMongoRepositoryConnection) {
			result = 7;
		}
		else if (connection instanceof NdScmServerConnection) {
			result = 9;
		}

		return result;
	}

	@Override
	public int getRepositoryVersioningType() {
		int result = 0;
		NdRepositoryConfig config = getRepositoryConfig();
		if (isVersionControlled() && config.getRepositoryVersionManagerConfig() != null) {
			String rvmfJName = config.getRepositoryVersionManagerConfig().getRepositoryVersionManagerFactory().getJavaName();
			if ("com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager".equals(rvmfJName)) {
				result = 1;
			}
			else if ("com.quarilix.repository.file.NdFileCVSWorkspaceVersionManager".equals(rvmfJName)) {
				result = 2;
			}
			else if ("com.quarilix.repository.scm.subversion.NdSvnWorkspaceVersionManager".equals(rvmfJName)) {
				result = 3;
			}
			else if ("com.quarilix.repository.scm.wvcm.cc.NdCcVersionManager".equals(rvmfJName)) {
				result = 4;
			}
		}
		return result;
	}

	@Override
	public String getRepositoryLocation() {
		NdRepositoryConnection repositoryConnection = getRepositoryConnection();
		String location = null;
		switch (getRepositoryType()) {
			case 1:
				NdFileRepositoryConnection fileConfig = (NdFileRepositoryConnection)repositoryConnection;
				location = fileConfig.getRepositoryFolder();
				break;
			case 2:
				com.quarilix.repository.config.legacy.NdFileCVSServerConnection cvsConfig = (com.quarilix.repository.config.legacy
						.NdFileCVSServerConnection)repositoryConnection;
				location = cvsConfig.getRepositoryFolder();
				break;
			case 3:
				NdJdbcRepositoryConnection jdbcConfig = (NdJdbcRepositoryConnection)repositoryConnection;
				location = NdStrings.formatTwo("RepositoryLocationDesc", jdbcConfig.getJdbcTable(), jdbcConfig.getJdbcUrl());
				break;
			case 7:
				// Code 7 comes either from a direct Mongo connection or from a file workspace
				// whose native versioning store is Mongo. In the second case the Mongo connection
				// is taken from the versioning config.
				NdMongoRepositoryConnection mongoConfig = null;
				if (repositoryConnection instanceof NdMongoRepositoryConnection) {
					mongoConfig = (NdMongoRepositoryConnection)repositoryConnection;
				}
				else {
					mongoConfig = (NdMongoRepositoryConnection)((NdNativeVersioningRepositoryConnection)getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection()).getRepositoryConnection();
				}
				location = NdStrings.formatTwo("RepositoryLocationDesc", mongoConfig.getRepositoryName(), mongoConfig.getMongoDBUrl());
				break;
			// Code 0 lands here and is described by the connection's name and class name.
			default:
				location = NdStrings.formatTwo("RepositoryUnknownLocationDesc", repositoryConnection.getName(), repositoryConnection.getClass().getName());
		}

		return location;
	}

	@Override
	public String getRepositoryStorageLocation() {
		String baseLocation = getRepositoryLocation();
		// For a file workspace with a private workspace, the folder of the native file store
		// behind the versioning connection is reported instead. Any other setup keeps
		// getRepositoryLocation.
		if ((getRepositoryType() == 1) && (isPrivateWorkspaceUsed())) {
			NdVersioningRepositoryConnection vrc = getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
			if (vrc instanceof NdNativeVersioningRepositoryConnection) {
				NdRepositoryConnection nc = ((NdNativeVersioningRepositoryConnection)vrc).getRepositoryConnection();
				if (nc instanceof NdFileRepositoryConnection) {
					NdFileRepositoryConnection fc = (NdFileRepositoryConnection)nc;
					baseLocation = fc.getRepositoryFolder();
				}
			}
		}

		return baseLocation;
	}

	/**
	 * Describes the location a config would point to. Connection arguments found in config take
	 * the place of oldConnection; without any arguments, oldConnection itself is described.
	 */
	public static String getRepositoryLocationForConnection(Hashtable config, NdRepositoryConnection oldConnection) {
		// use the connection arguments from the config if there are any
		Hashtable repositoryConfig = NdGenericRMASupport.extractAndRemoveRepositoryConnnectionArgs(config);
		NdRepositoryConnection connection = oldConnection;
		if (repositoryConfig.size() > 0) {
			try {
				// The new connection reuses the old connection's class loading context. Factory
				// failures are rethrown unchecked.
				connection = NdRepositoryFactory.newRepositoryConnection(repositoryConfig, oldConnection.getClassLoadingContext());
			}
			catch (NdRepositoryFactoryException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}

		return describeRepositoryLocation(connection);
	}

	/**
	 * Same descriptions as getRepositoryLocation, but keyed by getRepositoryTypeCode, so it also
	 * covers SCM (9) and the file CVS server connection (8).
	 */
	private static String describeRepositoryLocation(NdRepositoryConnection repositoryConnection) {
		String location = null;
		switch (getRepositoryTypeCode(repositoryConnection)) {
			case 1:
				NdFileRepositoryConnection fileConfig = (NdFileRepositoryConnection)repositoryConnection;
				location = fileConfig.getRepositoryFolder();
				break;
			case 2:
				com.quarilix.repository.config.legacy.NdFileCVSServerConnection cvsConfig = (com.quarilix.repository.config.legacy
						.NdFileCVSServerConnection)repositoryConnection;
				location = cvsConfig.getRepositoryFolder();
				break;
			case 3:
				NdJdbcRepositoryConnection jdbcConfig = (NdJdbcRepositoryConnection)repositoryConnection;
				location = NdStrings.formatTwo("RepositoryLocationDesc", jdbcConfig.getJdbcTable(), jdbcConfig.getJdbcUrl());
				break;
			case 7:
				NdMongoRepositoryConnection mongoConfig = (NdMongoRepositoryConnection)repositoryConnection;
				location = NdStrings.formatTwo("RepositoryLocationDesc", mongoConfig.getRepositoryName(), mongoConfig.getMongoDBUrl());
				break;
			case 9:
				NdScmServerConnection scmConfig = (NdScmServerConnection)repositoryConnection;
				location = NdStrings.formatTwo("RepositoryLocationDesc", scmConfig.getRepositoryName(), scmConfig.getServerUrl());
				break;
			case 8:
				com.quarilix.repository.file.NdFileCVSServerConnection cvs8Config = (com.quarilix.repository.file.NdFileCVSServerConnection)
						repositoryConnection;
				// Joins path and repository name with a slash: path "/srv" and name "repo" give
				// "/srv/repo", paired with the host.
				location = NdStrings.formatTwo("RepositoryLocationDesc", cvs8Config.getPath() + "/" + cvs8Config.getRepositoryName(), cvs8Config.getHost());
				break;
			default:
				location = NdStrings.formatTwo("RepositoryUnknownLocationDesc", repositoryConnection.getName(), repositoryConnection.getClass().getName());
		}

		return location;
	}

	public NdRepositoryConfig getRepositoryConfig() {
		// Read through the workspace on every call rather than cached.
		return connectionContext.getWorkspace().getRepositoryConfig();
	}

	@Override
	public Date getConnectionDate() {
		return connectionDate;
	}

	private static String formatDate(Date date, Locale locale, TimeZone tz) {
		// The date and time styles are SHORT and MEDIUM. The time zone is set before formatting,
		// so the text shows tz's wall clock rather than the JVM default.
		DateFormat displayFormat = NdCalendar.safeNewDefaultDateFormat(DateFormat.SHORT, DateFormat.MEDIUM, locale);
		displayFormat.setTimeZone(tz);
		return NdCalendar.safeFormat(displayFormat, date);
	}

	@Override
	public String formatDateForDisplay(Date date, Locale locale, TimeZone tz) {
		return formatDate(date, locale, tz);
	}

	@Override
	public String formatDateForDisplay(Date date) {
		// Falls back to the thread-local locale and the time zone from TimeZoneProvider.
		return formatDateForDisplay(date, NdThreadLocalLocale.getCurrentLocale(), TimeZoneProvider.getTimeZone());
	}

	@Override
	public NdCalendar getDisplayCalendar() {
		// The calendar is fetched while holding the root directory lock.
		synchronized (rootDirectory) {
			NdCalendar displayCal = NdDateProvider.getDisplayCalendar();
			return displayCal;
		}
	}

	public String getLocationDescription(NdLocation romLocation) {
		return TemplateLocationNames.describeLocation(romLocation, connectionContext.getWorkspace());
	}

	@Override
	public NdRmaRepositoryVersioningOperations getVersioningOperations() {
		// Returns null for an unversioned repository, so callers must check before use.
		if (isVersionControlled()) {
			return new RepositoryVersioningOperations(this);
		}
		else {
			return null;
		}
	}

	@Override
	public NdRmaProjectTemplateCategory[] getProjectTemplateCategories() throws NdRMAException {
		// The template manager is obtained first, so a workspace connection failure surfaces
		// before any lookup.
		NdTemplateManager templateManager = getOrCreateTemplateManager();

		try {
			NdLocation templateFolder = NdLocationFactory.createLocation("/system/Business Terms Support Library Folder/Project Templates");
			NdRomEntry entry = rootDirectory.lookupEntry(templateFolder);
			if (entry == null) {
				return null;
			}
			if (!(entry instanceof NdRomDirectory)) {
				return null;
			}

			NdRomEntry entries[] = ((NdRomDirectory) entry).getEntries();
			HashMap categories = new HashMap();

			// Depth 0: no subfolder of the template folder is entered.
			collectProjectTemplates(categories, templateManager, entries, 0);

			// One slot per distinct category. The order follows HashMap key iteration, which is
			// unspecified.
			NdRmaProjectTemplateCategory[] templatesArray = new NdRmaProjectTemplateCategory[categories.size()];
			int index = 0;
			for (Iterator i = categories.keySet().iterator(); i.hasNext(); ) {
				String key = (String)i.next();
				ArrayList templates = (ArrayList)categories.get(key);
				NdRmaProjectTemplate[] templateArray = (NdRmaProjectTemplate[])templates.toArray(new NdRmaProjectTemplate[templates.size()]);
				templatesArray[index++] = new ProjectTemplateCategory(key, templateArray);
			}

			return templatesArray;
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
	}

	/**
	 * Reads the top-level elements of an instantiation into a template. A list named
	 * "configurationPage" supplies the page values, and valued instances supply the name,
	 * description, flag and folder path.
	 */
	private NdRmaProjectTemplate buildProjectTemplate(final NdInstantiation instantiation) {
		String displayName = null;
		String description = null;
		NdLocation bomLocation = null;
		boolean bomRequired = false;
		String[] configurationPages = null;

		NdInstantiationElement[] lists = instantiation.getElements();
		for (int i = 0, n = lists.length; i < n; ++i) {
			if (lists[i] instanceof NdInstantiationList) {
				NdInstantiationElement[] pages = ((NdInstantiationList)lists[i]).getElements();
				if ("configurationPage".equals(lists[i].getDisplayPath())) {
					Vector configPages = new Vector();
					for (int j = 0, p = pages.length; j < p; ++j) {
						if (pages[j] instanceof NdValuedInstance) {
							// Only valued children count, kept in order; other page elements are
							// ignored.
							configPages.addElement(((NdValuedInstance)pages[j]).getValue());
						}
					}
					// initialize configurationPages
					configurationPages = new String[configPages.size()];
					configPages.copyInto(configurationPages);
				}

			}
			if (lists[i] instanceof NdValuedInstance) {
				NdValuedInstance value = (NdValuedInstance)lists[i];
				// When a key appears more than once, the last value wins.
				if ("description".equals(value.getDisplayPath())) {
					description = value.getValue();
				}
				else if ("displayName".equals(value.getDisplayPath())) {
					displayName = value.getValue();
				}
				else if ("isBOMRequired".equals(value.getDisplayPath())) {
					// Only the exact string "true" sets the flag; "True" or a null value leave it
					// false.
					bomRequired = Boolean.TRUE.toString().equals(value.getValue());
				}
				else if ("projectFolderPath".equals(value.getDisplayPath())) {
					bomLocation = NdLocationFactory.createLocation(value.getValue());
				}
			}
		}
		// Both a display name and a project folder path are required. Without either, the
		// instantiation yields no template.
		if (displayName!= null && bomLocation != null) {
			return new ProjectTemplateImpl(instantiation.getFullLocation(), displayName, description, bomLocation, bomRequired, configurationPages);
		}
		else {
			return null;
		}
	}

	/**
	 * Loads an instantiation but keeps the partial result carried by invalid-template and link
	 * exceptions. Returns null for other template errors.
	 */
	private NdInstantiation loadInstantiation(NdTemplateManager templateManager, NdLocation location) {
		NdInstantiation instantiation = null;
		try {
			instantiation = templateManager.loadInstantiation(location, null);
		}
		catch (NdTemplateException e) {
			// Only a wrapped NdInvalidTemplateException supplies an instantiation; other wrapped
			// causes leave null.
			if (e.getException() instanceof NdInvalidTemplateException) {
				instantiation = ((NdInvalidTemplateException)e.getException()).getInstantiation();
			}
		}
		catch (NdInvalidTemplateException e) {
			instantiation = e.getInstantiation();
		}
		catch (NdTemplateLinkException e) {
			instantiation = e.getInstantiation();
		}
		return instantiation;
	}

	/**
	 * Adds a template for each XML-typed entry that builds one to the list for its category in
	 * categoryMap, creating the list on first use.
	 */
	private void collectProjectTemplates(final HashMap categoryMap, NdTemplateManager templateManager, final NdRomEntry _entries[], int maxDepth)
			throws NdRMAException {
		try {
			for (int i = 0, n = _entries.length; i < n; ++i) {
				// Directories are entered only while maxDepth is above zero; otherwise they go on
				// to the type check like any entry.
				if (maxDepth > 0 && _entries[i] instanceof NdRomDirectory) {
					// descend into subfolders while depth remains
					NdRomEntry entries[] = ((NdRomDirectory)_entries[i]).getEntries();
					collectProjectTemplates(categoryMap, templateManager, entries, --maxDepth);
					continue;
				}
				String type = NdRepositorySupport.getRepositoryEntryAttributeValue(_entries[i].getWorkspaceEntry(), "type");
				// Only entries whose "type" attribute is "XML" are loaded as templates; others are
				// skipped.
				if (type != null && type.equals("XML")) {
					// type XML indicates a template
					NdInstantiation instantiation = null;
					instantiation = loadInstantiation(templateManager, _entries[i].getLocation());

					if (instantiation != null) {
						NdRmaProjectTemplate template = buildProjectTemplate(instantiation);
						if (template != null) {
							String categoryName = null;
							// Templates without a valued "category" element are filed under the
							// empty-string category.
							NdInstantiationElement categoryElement = instantiation.lookup("category");
							if (categoryElement instanceof NdValuedInstance) {
								categoryName = ((NdValuedInstance)categoryElement).getValue();
							}
							if (categoryName == null) {
								categoryName = "";
							}

							// Reuses the category's list if present, otherwise stores a new one
							// before adding.
							Object o = categoryMap.get(categoryName);
							ArrayList templates = (o instanceof ArrayList) ? (ArrayList)o : new ArrayList();
							if (!(o instanceof ArrayList)) {
								categoryMap.put(categoryName, templates);
							}
							templates.add(template);
						}
					}
				}
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		catch (NdRepositoryException e) {
			throw new NdRMAException(e);
		}
	}

	/**
	 * Creates a project from a template inside the "Business User Projects" folder at the root,
	 * creating that folder first if it is absent.
	 */
	public NdRmaProject createProject(java.lang.String displayName, com.quarilix.rma.NdRmaProjectTemplate template) throws NdRMAException {
		NdBaseObject.advAssert(displayName != null);
		NdBaseObject.advAssert(template != null);

		// The cast requires a template built here. Its bomLocation, taken from projectFolderPath,
		// is the source whose content is copied.
		NdLocation templateLocation = ((ProjectTemplateImpl)template).getBomLocation();
		NdLocation templateFolderLocation = NdLocationFactory.createLocation("Business User Projects");
		try {
			NdRomMutableDirectory templateFolder = (NdRomMutableDirectory)rootDirectory.lookupEntry(templateFolderLocation);
			if (templateFolder == null) {
				synchronized (rootDirectory) {
					NdRomMutableDirectory directory = (NdRomMutableDirectory)rootDirectory;
					templateFolder = (NdRomMutableDirectory)directory.createDirectory("Business User Projects", true);
					// The location is updated to the one the creation returned.
					templateFolderLocation = templateFolder.getLocation();
				}
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		return createProjectInFolder(displayName, templateLocation, templateFolderLocation);
	}

	/**
	 * Validates the name, creates a project in a new folder under destination, and copies source's
	 * content into that folder.
	 */
	private NdRmaProject createProjectInFolder(String displayName, NdLocation source, NdLocation destination) throws NdRMAException {
		NdBaseObject.advAssert(source != null);
		NdBaseObject.advAssert(displayName != null);

		// Trimming comes before the checks, so "  " counts as empty and " A " becomes "A".
		displayName = displayName.trim();

		try {
			NdRomEntry destinationEntry = rootDirectory.lookupEntry(destination);
			NdRomMutableDirectory parent = (NdRomMutableDirectory)destinationEntry;

			if(displayName.length() == 0)
				throw new NdRMAException(NdStrings.getString("EnterAnotherFolderName"));

			// The clash check uses the same folder name that createProject will build from
			// displayName.
			NdRomMutableDirectory targetDirRef = (NdRomMutableDirectory) parent.lookupEntry(NdLocationFactory.createLocation(NdStrings.
					formatOne("DefaultProjectFolderName",displayName)));

			if (targetDirRef != null) {
				throw new NdRMAException(NdStrings.getString("NameAlreadyTaken"));
			}

			NdRomEntry entry = rootDirectory.lookupEntry(source);

			if (!(entry instanceof NdRomDirectory)) {
				throw new NdRMAException(NdStrings.formatOne("CouldNotFindDirectory", source.toString()));
			}

			// Returns the first character of displayName that appears in the illegal set, or -1.
			final int ch = findIllegalNameCharacter(displayName);
			if (ch != -1) {
				throw new NdRMAException(NdStrings.formatOne("InvalidCharInProjectName", new String(new char[] {(char)ch})));
			}

			// All checks above run before anything is created, so a rejected request leaves the
			// repository unchanged. Both flags are true: a new folder is made and the project is
			// placed inside it.
			EmbeddedRmaProjectImpl projectSource = (EmbeddedRmaProjectImpl)createProject(destination, displayName, true, true);

			NdRomDirectory sEntry = (NdRomDirectory)entry;

			// The project's parent directory is the new folder, which receives the copy.
			NdRomDirectory dEntry =  projectSource.getRomProject().getParentDirectory();

			NdRomContentConvertorUtil convertor = new NdRomContentConvertorUtil(getConnectionContext());

			// The project lock is held for the copy. Any failure during the copy is wrapped, and
			// the lock is released in finally.
			projectSource.getPromProject().acquireLock();

			try {
				convertor.copyConvertAndSave(sEntry, dEntry);
			}
			catch (Exception e) {
				throw new NdRMAException(e);
			}
			finally {
				projectSource.getPromProject().releaseLock();
			}

			return projectSource;
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
	}


	@Override
	public void deleteProject(NdRmaProject project) throws NdRMAException {
		// Checks run before any lock is taken or anything is deleted.
		assertProjectDeletable(project);
		boolean deleted = false;
		NdPromProject promProject = ((EmbeddedRmaProjectImpl)project).getPromProject();
		promProject.acquireLock();
		try {
			((EmbeddedRmaProjectImpl)project).deleteFromRepository();
			deleted = true;
		}
		catch (Exception e) {
			// on failure force a reload from the repository
			project.reloadContent();
			project.refresh();
			// Rethrown after the reload and refresh, so the caller still sees the failure.
			throw new NdRMAException(e);
		}
		finally {
			promProject.releaseLock();
		}
		// Disposal and the workspace refresh happen only after the lock is released, and only on
		// success.
		if (deleted) {
			project.dispose();
			refreshWorkspace();
		}
	}

	/**
	 * Allows deletion only for a project of this repository that is not a multi-project. In a
	 * versioned repository the project must also have been created locally by this user.
	 */
	private void assertProjectDeletable(NdRmaProject project) throws NdAssertionException {
		NdBaseObject.advAssert(project != null);
		if (project.getRepository() != this) {
			throw new NdAssertionException(NdStrings.getString("ProjectCannotDeleteWrongRepository"));
		}

		try {
			if (project.isMultiProject()) {
				throw new NdAssertionException(NdStrings.getString("ProjectCannotDeleteMultiProject"));
			}
			else if (isVersionControlled()) {
				// in a versioned repository only projects created locally by this user may be deleted
				if (!NdRmaSessionSupport.isLocallyCreatedByThisUser(project)) {
					throw new NdAssertionException(NdStrings.getString("ProjectCannotDelete"));
				}
			}
		}
		catch (NdRMAException e) {
			// Any RMA failure during these checks is reported as the generic cannot-delete error.
			throw new NdAssertionException(NdStrings.getString("ProjectCannotDelete"));
		}
	}

	@Override
	public NdLocation[] getBusinessUserProjectLocations() throws NdRMAException {
		// Depth 1 from "Business User Projects": project items directly inside it and inside its
		// immediate subfolders are collected, and deeper folders are not entered.
		Vector locations = new Vector();
		NdLocation userProjectsLocation = NdLocationFactory.createLocation("Business User Projects");
		try {
			// A missing folder looks up as null, which the collector skips, giving an empty array.
			collectProjectLocations(locations, (NdRomDirectory)rootDirectory.lookupEntry(userProjectsLocation), 1);
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		NdLocation result[] = new NdLocation[locations.size()];
		locations.copyInto(result);
		return result;
	}

	@Override
	public NdLocation[] getAllProjectLocations() throws NdRMAException {
		Vector locations = new Vector();
		// Starts from the root with no depth limit (-1).
		collectProjectLocations(locations, rootDirectory, -1);
		NdLocation result[] = new NdLocation[locations.size()];
		locations.copyInto(result);
		return result;
	}

	@Override
	public boolean isExistingProjectLocation(NdLocation location) {
		// Null or a failed lookup gives false rather than an exception.
		if (location == null) return false;

		NdRomEntry entry = null;
		try {
			entry = rootDirectory.lookupEntry(location);
		}
		catch (NdRomException e) {
			return false;
		}

		return ((entry != null) && (entry instanceof NdRomProject));
	}

	private void collectProjectLocations(Vector locations, NdRomDirectory d, int maxDepth) throws NdRMAException {
		collectEntryLocations(locations, d, "Project", null, false, maxDepth);
	}

	/**
	 * Adds the locations of matching items under d to locations. A positive maxDepth limits how
	 * far subfolders are entered, 0 stops there, and a negative value means no limit.
	 */
	protected static void collectEntryLocations(Vector locations, NdRomDirectory d, String type, String contentType, boolean collectTemplates,
			int maxDepth) throws NdRMAException {
		try {
			if (d != null) {
				NdRomEntry[] _entries = d.getEntries();
				for (int i = 0, n = _entries.length; i < n; ++i) {
					if (_entries[i] instanceof NdRomDirectory) {
						NdLocation location = _entries[i].getLocation();
						// Folders whose first location component is "system" are skipped. "Project
						// Templates" is skipped unless collectTemplates is set, and nested calls
						// always pass false.
						if( location != null && !("system".equals(location.getComponent(0))) &&
							(collectTemplates || !("Project Templates".equals(location.getComponent(0)))) ){

							int newMaxDep = maxDepth;
							if (maxDepth >0) {
								// If value is positive, the value is a max depth. The recursion should only continue
								// if there is depth left, and is decremented by one. 
								newMaxDep--;
								collectEntryLocations(locations, ((NdRomDirectory)_entries[i]), type, contentType, false, newMaxDep);
							}
							else if (maxDepth == 0) {
								// If the value is zero the recursion should not continue
							}
							else {
								// if the value is negative, there is no maximum search depth
								collectEntryLocations(locations, ((NdRomDirectory)_entries[i]), type, contentType, false, newMaxDep);
							}
						}
					}
					else if (_entries[i] instanceof NdRomItem) {
						// A non-empty type filter takes precedence and contentType is then
						// ignored. If both are empty, no item is ever collected.
						if (type != null && type.length() > 0) {
							String ttype = NdRepositorySupport.getRepositoryEntryAttributeValue(_entries[i].getWorkspaceEntry(), "type");
							if (ttype != null && ttype.equals(type)) {
								locations.addElement(_entries[i].getLocation());
							}
						}
						else if (contentType != null && contentType.length() > 0) {
							String tcontentType = NdRepositorySupport.getRepositoryEntryAttributeValue(_entries[i].getWorkspaceEntry(),
									"contentType");
							if (tcontentType != null && tcontentType.equals(contentType)) {
								locations.addElement(_entries[i].getLocation());
							}
						}
					}
				}
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		catch (NdRepositoryException e) {
			throw new NdRMAException(e);
		}
	}

	/**
	 * Creates and connects the template manager on first use and returns the same instance
	 * afterwards.
	 */
	private NdTemplateManager getOrCreateTemplateManager() throws NdRMAException {
		if (templateManager == null) {
			templateManager = new NdTemplateManager();
			try {
				templateManager.connectToWorkspace(getConnectionContext().getWorkspace());
			}
			catch (NdRepositoryException e) {
				throw new NdRMAException(e);
			}
		}
		return templateManager;
	}

	/**
	 * Scans name left to right and returns the first character found in the illegal set as an int,
	 * or -1 when there is none.
	 */
	private int findIllegalNameCharacter(String name) {
		char[] acceptedCharslist = NdTemplateManager.getIllegalStorageNameCharacters().toCharArray();
		if (acceptedCharslist != null)
			for (int i = 0; i < name.length(); i++) {
				for (int j = 0; j < acceptedCharslist.length; j++) {
					if (name.charAt(i) == acceptedCharslist[j]) {
						return name.charAt(i);
					}
				}
			}
		return -1;
	}

	/**
	 * Returns null when the instantiation cannot be loaded or lacks a display name or folder path.
	 */
	public NdRmaProjectTemplate getProjectTemplate(NdLocation location) throws NdRMAException {
		NdTemplateManager templateManager = getOrCreateTemplateManager();
		NdInstantiation instantiation = loadInstantiation(templateManager, location);
		if (instantiation == null) {
			return null;
		}

		return buildProjectTemplate(instantiation);
	}

	@Override
	public NdRmaProject copyProject(NdRmaProject sourceProject, NdLocation destinationLocation, String newName) throws NdRMAException {
		NdLocation containerFolderLocation;
		try {
			String defaultName = NdStrings.formatOne("DefaultProjectFolderName", sourceProject.getDisplayName());

			// The container is the project's location minus its last component.
			containerFolderLocation = sourceProject.getLocation().removeLastExternalComponent();
			// Proceeds only if the container's last component equals the default folder name built
			// from the source's display name. Otherwise the container is set to null.
			if (!(containerFolderLocation.equals((containerFolderLocation.removeLastExternalComponent().appendExternalComponent(defaultName))))) {
				containerFolderLocation = null;
			}
		}
		catch (NdRepositoryException e) {
			throw new NdRMAException(e);
		}

		NdRmaProject copiedProject = null;
		boolean    	 success = false;
		if (containerFolderLocation != null) {
			// The source's container folder is copied into a new default folder for newName inside
			// destinationLocation.
			copiedProject = createProjectInFolder(newName, containerFolderLocation, destinationLocation);
			
			NdPromProject promProject = ((EmbeddedRmaProjectImpl)copiedProject).getPromProject();
	        promProject.acquireLock();
			try {
				NdLocation defaultFolderLocation = 
						((EmbeddedRmaProjectImpl)copiedProject).getLocation().removeLastExternalComponent().appendExternalComponent(sourceProject.getDisplayName());
				// Any entry in the new folder named after the source's display name is deleted.
				if (defaultFolderLocation != null) {
					NdRomEntry defaultFolderRef = rootDirectory.lookupEntry(defaultFolderLocation);
					if (defaultFolderRef != null) {
						RepositoryEntryUtil.deleteEntry(defaultFolderRef);
					}
				}
				
				NdRmaSubProject[] subProjects = sourceProject.getSubProjects();  
				
				// Sub-projects are added again by location. Saving happens only if at least one
				// was added.
				for (int i=0; i<subProjects.length; i++) {					
					((EmbeddedRmaProjectImpl)copiedProject).addSubProject(subProjects[i].getLocation());
					success = true;
				}
				
				if (success)
					((EmbeddedRmaProjectImpl)copiedProject).save();
			}
			catch (NdRomException e) {
				throw new NdRMAException(e);
			}
			catch (NdRepositoryException e) {
				throw new NdRMAException(e);
			}
			finally {
				promProject.releaseLock();
			}		
		}
		else {
			// With no default folder, the same name returns the source itself; any other name is
			// an error.
			if (sourceProject.getDisplayName().equals(newName)) {
				copiedProject = sourceProject;
			}
			else {
				throw new NdRMAException(NdStrings.getString("DefaultProjectFolderNoExist"));
			}
		}

		return copiedProject;
	}

	@Override
	public NdRmaProject moveProject(NdRmaProject sourceProject, NdLocation destinationLocation, String newName) throws NdRMAException {
		NdRmaProject copiedProject = copyProject(sourceProject, destinationLocation, newName);
		// An identical reference means copyProject returned the source, so there is nothing to
		// delete.
		if (copiedProject == sourceProject) {
			return sourceProject;
		}
		else {
			// The source is deleted through deleteProject, with its deletability checks, after the
			// copy has been made.
			deleteProject(sourceProject);
			return copiedProject;
		}
	}


}
