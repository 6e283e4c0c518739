package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdConsoleLogHandler;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.logging.NdNamedLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for SCM-backed repository administration. Subclasses supply the workspace location, the
 * workspace connection and the version manager. This class drives the create, update and check-in
 * sequence. Removal and the listing or release of checked-out entries always throw
 * NdRepositoryNotSupportedException.
 */
public abstract class NdScmVersionSystemAdmin implements NdRepositoryVersionSystemAdmin {
	private static NdLogger logger = NdNamedLogManager.getInstance().getLogger("SCMVersionSystemAdmin");
    // Logging Fields
    private static boolean traceEnabled = false;
    private static final String updateConfigurationComment = "Update Configuration";

    static {
        // Tracing is only switched on in debug mode. Otherwise the logger is forced to OFF, so
        // trace() never logs anything.
        if (NdSystemProperties.isDebugModeEnabled()) {
            // this logger needs its own custom log handlers and log level, independent of the general log settings.
            NdLogLevel level = NdLogLevel.OFF;
            String logLevelString = NdSystemProperties.getSystemProperty("nd.debugLogLevel");
            if (logLevelString != null) {
                try {
                    // A value that parse rejects leaves the level at OFF. Tracing is still marked
                    // enabled, but the logger filters every message.
                    level = NdLogLevel.parse(logLevelString);
                } catch (Exception e) {
                    // Ignore bad configuration
                }
            }

            logger.setLevel(level);
            traceEnabled = true;
            ((NdConsoleLogHandler) logger.getHandlers()[0]).setStdOut(false);
            ((NdConsoleLogHandler) logger.getHandlers()[0]).setFormat(
                    "{4,choice,0#|1#[{5}]} - {6}");
        } else {
            logger.setLevel(NdLogLevel.OFF);
        }
    }

	/**
	 * Creates the folder named by the connection's repository name, saves the serialized
	 * repository configuration inside it, and commits both. It fails if an entry with that name
	 * exists and is not an empty directory. User and password are restored on every exit path,
	 * including failures.
	 */
	public void createVersioningRepository(NdRepositoryConfig repositoryConfig) throws NdRepositoryException {
		NdScmServerConnection con = null;
		NdRepositoryVersionManagerConfig vConfig = repositoryConfig.getRepositoryVersionManagerConfig();
		if (vConfig == null) {
			throw new NdRepositoryException(NdStrings.getString("CouldNotFindVersionManagerConfiguration"));
		}

		// A connection of another type is treated like a missing one and reported by the null
		// check below.
		try {
			con = (NdScmServerConnection)vConfig.getVersioningRepositoryConnection();
		} catch (ClassCastException e) {
			// ignore and give the user the default exception below
		}
		if (con == null) {
			throw new NdRepositoryException(NdStrings.getString("CouldNotFindVersioningConnectionFromConfig"));
		}

		// get parameter data for easier access in the code
		String repositoryHomeLocation = con.getRepositoryHomeFolder();
		String newWorkspaceRootName = con.getRepositoryName();
		String workspaceFolderName = null;

		// try to determine the default value from the repository config

		if (con.getVersionManagerClass() == null) {
			// The connection is saved as part of repositoryConfig further down, so it must name a
			// manager class by then.
			con.setVersionManagerClass(vConfig.getRepositoryVersionManagerFactory().getJavaName());
		}

		NdScmWorkspaceVersionManager versionManager = null;

		// Retain the user/password values to restore them after processing.
		// The versioning connection is saved in the repository configuration
		// that is checked in, so the credentials are cleared while it is saved.
		String user = repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().getUser();
		// Read before the try block so the finally block can always put them back.
		String password = repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().getPassword();

		/////////////////////////////////////////////////
		// Create and connect the version manager
		/////////////////////////////////////////////////
		try {
			// An empty workspace folder counts as unspecified, the same as null.
			if ((con.getWorkspaceFolder() != null) && (con.getWorkspaceFolder().length() > 0)) {
				workspaceFolderName = con.getWorkspaceFolder();
				if ((repositoryHomeLocation != null) && (repositoryHomeLocation.length() != 0)) {
				}
			} else {
				// the user has not specified a workspace, the versioning manager
				// will determine a suitable temporary location for the workspace.
				workspaceFolderName = createTemporaryWorkspaceLocation(con);
			}
			
			//Build up the workspace connection
			NdWorkspaceConnection connection = createWorkspaceConnection(workspaceFolderName, repositoryHomeLocation, con);
			versionManager = createWorkspace(connection, con);
			
			// createWorkspace may return null. Here that is a failure, whereas
			// createRepositoryWorkspace just returns.
			if (versionManager == null) {
				throw new NdRepositoryException(NdStrings.getString("FailedToCreateRepositoryVersionManager"));
			}
			versionManager.openConnection();
			
			if ((repositoryHomeLocation != null) && (repositoryHomeLocation.length() != 0)) {
				NdLocation newRepositoryHomeLocation = NdLocationFactory.createLocation(repositoryHomeLocation);
				// This does nothing in this class and only runs when a non-empty home location is
				// configured.
				updateRepositoryHomeFolder(versionManager, versionManager.getRepository(), newRepositoryHomeLocation);
			}
			
		 
			
			////////////////////////////////////////////////
			// Create the versioning repository structure
			////////////////////////////////////////////////

			// check if the repository contains an entry with this name
			NdRepository baseRepo = versionManager.getRepository();
			// The connection must be open before the lookup below can see existing entries.
			baseRepo.openConnection(1);
			NdRepositoryDirectory repository = baseRepo;

			NdRepositoryEntry repositoryEntry = repository.lookupRepositoryEntry(newWorkspaceRootName);
			// An existing empty directory is reused. A non-empty directory or a non-directory
			// entry fails with the same message.
			if (repositoryEntry != null) {
				// verify that the repository entry is not an object but a container
				// of some kind
				if (repositoryEntry instanceof NdRepositoryDirectory) {
					// check if the repository entry has contents
					NdRepositoryDirectory repositoryDirectory = (NdRepositoryDirectory)repositoryEntry;
					NdRepositoryEntry[] subEntries = repositoryDirectory.getRepositoryEntries();
					if ((subEntries != null) && (subEntries.length > 0)) {
						// the folder contains something
						throw new NdRepositoryException(NdStrings.formatWithOneArg("FailedToCreateRepositoryBecauseExist", newWorkspaceRootName));
					}
				} else {
					// it is not a folder: what is it?
					throw new NdRepositoryException(NdStrings.formatWithOneArg("FailedToCreateRepositoryBecauseExist", newWorkspaceRootName));
				}
			} else {
				// create the base repository entry name
				repositoryEntry = repository.createRepositoryDirectory(newWorkspaceRootName);
				// The new directory is added with no attributes.
				repository.addRepositoryDirectory((NdRepositoryDirectory)repositoryEntry, new NdRepositoryEntryAttribute[0]);
			}

			NdRepositoryDirectory rootDirectory = (NdRepositoryDirectory)repositoryEntry;
			//Always get the physical resource for the repository (cannot be cached)
			Object resource = versionManager.convertEntryToPhysicalResource(rootDirectory);
			// store the current resource for later use
			Object folderRS = resource;
			List<Object> beans = new ArrayList<Object>();
			beans.add(resource);

			//do we want to checkout the base repository folder or not ?
			if (versionManager.hasBaselineFolderSupport()) {
				//we require to auto-checkout this because we created it
				if (!versionManager.hasAutoCheckoutParent()) {
					versionManager.ensureBaselineFolderIsCheckedOut((NdWorkspaceDirectory)repository);
				}
			}
			
			//put the repository folder under version control
			List<Object> updatedBeans = versionManager.doVersionControlInternal(beans, NdStrings.formatWithOneArg("CreateRepositoryMessage", newWorkspaceRootName));
			
			// In these modes the check-in uses the resources returned by version control instead
			// of the original folder resource.
			if (versionManager.hasBaselineFolderSupport() || versionManager.hasAutoCheckoutParent()) {
				beans.clear();
				beans.addAll(updatedBeans);
			}
			trace("Checkin: " + beans);
			// Check in the changes now to the repository
			versionManager.checkInInternal(beans, NdStrings.formatWithOneArg("CreateRepositoryMessage", newWorkspaceRootName));

			// clear the user/password while the configuration is saved
			repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setUser(null);
			repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setPassword(null);

			//Do not persist credentials in SCM configuration if checked in for all SCM systems
			repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setPersistCredentials(false);

			////////////////////////////////////////////////
			// add the repository configuration
			////////////////////////////////////////////////
			String serializedData = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(repositoryConfig);
			// commitWorkspaceConfiguration, updateWorkspaceConfiguration and updateWorkspace look
			// up this same item name.
			NdRepositoryItem configEntry = rootDirectory.createRepositoryItem("com_quarilix_repository_config.cfg");
			rootDirectory.addRepositoryItem(configEntry, new NdRepositoryItemContent(serializedData), new NdRepositoryEntryAttribute[0]);

			if (versionManager.hasBaselineFolderSupport() && !versionManager.hasAutoCheckoutParent()) {
				// The new root folder has to be checked out before the configuration item is
				// versioned inside it.
				versionManager.ensureBaselineFolderIsCheckedOut((NdWorkspaceDirectory)rootDirectory, false);
			}
			Object configEntryResource = versionManager.convertEntryToPhysicalResource(configEntry);
			// the configuration item and its attributes are both put under version control
			Object configEntryResourceAttrs = versionManager.convertAttributesToPhysicalResource(configEntry);
			beans.clear();
			beans.add(configEntryResource);
			// Both the item content and its attributes are versioned, so both are passed.
			beans.add(configEntryResourceAttrs);
			versionManager.doVersionControlInternal(beans, NdStrings.formatWithOneArg("CreateRepositoryMessage", newWorkspaceRootName));

		

			// With baseline or auto-checkout support, the final commit names only the root folder.
			// Otherwise it commits the configuration item and its attributes.
			if (versionManager.hasBaselineFolderSupport() || versionManager.hasAutoCheckoutParent()) {
				beans.clear();
				beans.add(folderRS);
			}
			// Commit the changes to a new repository now, with all folders and the
			// config included.
			versionManager.checkInInternal(beans, NdStrings.formatWithOneArg("CreateRepositoryMessage", newWorkspaceRootName));
			
			
			
		} finally {
			// disconnect and clear
			if (versionManager != null) {
				// Runs even on failure, so the connection opened above is always closed.
				versionManager.closeConnection();
			}

			// Clean up additional created data
			if (con.getWorkspaceFolder() == null) {
				//If this is the case then we created a temporary folder to act as our workspace so cleanup
				cleanUpTemporaryWorkspace(workspaceFolderName);
			}

			// Reset the temporarily removed values
			repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setUser(user);
			repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setPassword(password);
		}
	}

	/**
	 * Sets up a local workspace for an existing versioning repository and checks that its
	 * repository folder can be found there. It returns without error when createWorkspace returns
	 * null.
	 */
	public void createRepositoryWorkspace(NdWorkspaceConnection foundationWorkspaceConnection, NdVersioningRepositoryConnection repositoryConnection)
			throws NdRepositoryException {
		if (!(repositoryConnection instanceof NdScmServerConnection)) {
			throw new NdRepositoryException(NdStrings.getString("InvalidRepositoryConnection"));
		}
		NdScmServerConnection con = (NdScmServerConnection)repositoryConnection;

		// get parameter data for easier access in the code
		String repositoryHomeLocation = con.getRepositoryHomeFolder();
		NdWorkspaceConnection connection = null;

		// With no workspace folder, the workspace is derived from the foundation workspace
		// connection instead.
		if ((con.getWorkspaceFolder() != null) && (con.getWorkspaceFolder().length() > 0)) {
			connection = createWorkspaceConnection(con.getWorkspaceFolder(), repositoryHomeLocation, con);

		} else {
			connection = createWorkspaceConnection(foundationWorkspaceConnection, repositoryHomeLocation, con);

		}

		//Create the versioning repository manager which will in turn create the repository
		NdScmWorkspaceVersionManager versionManager = createWorkspace(connection, repositoryConnection);
		
		if (versionManager == null) {
			return;
		}
		

		versionManager.openConnection();
		try {
			// The workspace is updated first, so the lookup below sees the folder fetched from the
			// server.
			updateWorkspace(versionManager, con, foundationWorkspaceConnection);
			NdRepository repository = versionManager.getRepository();
			NdRepositoryDirectory repositoryHome = null;
			
			String repoName = con.getRepositoryName();
			
			repositoryHome = (NdRepositoryDirectory)repository.lookupRepositoryEntry(repoName);
			// If the name differs from the foundation repository name, a missing entry means the
			// repository itself is the home. If the names match, a missing entry ends in the
			// exception below.
			if (repositoryHome == null && !repoName.equals(foundationWorkspaceConnection.getRepositoryName())) {
				//we use the node does not have a name but is the repository
				repositoryHome = (NdRepositoryDirectory)repository;
			}
			if (repositoryHome == null) {
				throw new NdRepositoryException(NdStrings.formatWithTwoArgs("NoRepositoryFolder", versionManager.getRepositoryPath(),
						versionManager.getWorkspacePath()));
			}
		} finally {
			if (versionManager != null) {
				versionManager.closeConnection();
			}
		}
	}

	public void removeVersioningRepository(NdVersioningRepositoryConnection connection) throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "removeVersioningRepository");
	}

	public void removeRepositoryWorkspace(NdWorkspaceConnection connection, NdVersioningRepositoryConnection con) throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "removeRepositoryWorkspace");
	}

	public NdRepositoryEntryLockInfo[] listCheckedOutEntries(NdLocation physicalRepositoryHomeLocation, boolean recursively,
			NdVersioningRepositoryConnection connection) throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "listCheckedOutEntries");

	}

	public void releaseCheckedOutEntries(NdLocation physicalRepositoryHomeLocation, boolean recursively, String reason,
			NdVersioningRepositoryConnection connection) throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "releaseCheckedOutEntries");

	}

	public void releaseCheckedOutEntries(NdLocation[] entries, String reason, NdVersioningRepositoryConnection connection)
			throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "releaseCheckedOutEntries");

	}

	/**
	 * Checks in the configuration item at the workspace root, which must be checked out by the
	 * current user. It does nothing if the item is absent.
	 */
	public void commitWorkspaceConfiguration(NdWorkspaceConnection config, NdVersioningRepositoryConnection con) throws NdRepositoryException {
		NdWorkspace workspace = NdRepositoryFactory.newWorkspace(config);
		workspace.openConnection(1);
		
		NdRepositoryEntry foundationConfigEntry = ((NdRepositoryDirectory)workspace.getPhysicalRepositoryEntry()).lookupRepositoryEntry("com_quarilix_repository_config.cfg");
		if (foundationConfigEntry!=null) {
       	 	NdWorkspaceItem workspaceItem = workspace.attachPhysicalItem((NdRepositoryItem)foundationConfigEntry);
       	 	// lock status 2: checked out by the current user
       	 	if (workspace.getWorkspaceVersionManager().getEntryLockInfos(new NdRepositoryEntry[]{workspaceItem})[0].getLockStatus() != 2) {
				throw new NdRepositoryException(NdStrings.formatWithOneArg("RepositoryConfigurationIsNotCheckedOutBy",config.getUser()));
			}
       	 	workspaceItem.checkIn(NdScmVersionSystemAdmin.updateConfigurationComment);
        }
	}
	
	/**
	 * Refreshes the configuration item from the server. It does nothing if the item is absent.
	 */
	public void updateWorkspaceConfiguration(NdWorkspaceConnection config, NdVersioningRepositoryConnection con) throws NdRepositoryException {
		//a workspace configuration update means that we sync the in memory workspace with the physical workspace
		NdWorkspace workspace = NdRepositoryFactory.newWorkspace(config);
		workspace.openConnection(1);
		
		NdRepositoryEntry foundationConfigEntry = ((NdRepositoryDirectory)workspace.getPhysicalRepositoryEntry()).lookupRepositoryEntry("com_quarilix_repository_config.cfg");
		if (foundationConfigEntry!=null) {
       	 	NdWorkspaceItem workspaceItem = workspace.attachPhysicalItem((NdRepositoryItem)foundationConfigEntry);
       	 	workspaceItem.update();
        }
	}
	
	protected abstract String createTemporaryWorkspaceLocation(NdScmServerConnection con) throws NdRepositoryException;
	
	protected abstract void cleanUpTemporaryWorkspace(String workspaceFolderName) throws NdRepositoryException;

    protected abstract NdWorkspaceConnection createWorkspaceConnection(String workspaceFolderName, String repositoryHomeLocation, NdVersioningRepositoryConnection con) throws NdRepositoryException;

    protected abstract NdWorkspaceConnection createWorkspaceConnection(NdWorkspaceConnection con, String root, NdVersioningRepositoryConnection repositoryConnection) throws NdRepositoryException;
    
    protected abstract NdScmWorkspaceVersionManager createWorkspace(NdWorkspaceConnection con, NdVersioningRepositoryConnection rConnection) throws NdRepositoryException;
    
    /**
     * If the repository home and its configuration file are already present, only that file is
     * updated. Otherwise the whole home location is fetched and the entry caches are reset so the
     * new folder becomes visible.
     */
    protected void updateWorkspace(NdScmWorkspaceVersionManager versionManager, NdScmServerConnection con, NdWorkspaceConnection connection) throws NdRepositoryException {
    	 // Update the workspace configuration file to kick-start the core classes
		String root = con.getRepositoryName();
		NdRepository repository = versionManager.getRepository();
		NdRepositoryDirectory repositoryHome = null;
		
		repositoryHome = (NdRepositoryDirectory)repository.lookupRepositoryEntry(root);
		// The same fallback rule as in createRepositoryWorkspace.
		if (repositoryHome == null && !root.equals(connection.getRepositoryName())) {
			//we use the node does not have a name but is the repository
			repositoryHome = (NdRepositoryDirectory)repository;
		}
		
		if (repositoryHome != null) {
			
			NdRepositoryDirectory repositoryDirectory = repositoryHome;
			NdRepositoryEntry configFile = repositoryDirectory.lookupRepositoryEntry("com_quarilix_repository_config.cfg");
			if (configFile != null) {
				
				Object physicalConfigFile = versionManager.convertEntryToPhysicalResource((NdRepositoryItem)repositoryDirectory.lookupRepositoryEntry("com_quarilix_repository_config.cfg"));
				List<Object> beansList = new ArrayList<Object>();
				beansList.add(physicalConfigFile);
				
				versionManager.updateInternal(beansList);

				
				// The full-location update below is only needed when the configuration file is not
				// there yet.
				return;
			}
		}
    	
         //update has islocation argument set to true
         versionManager.update(NdRepositorySupport.getLocation(repository).appendExternalComponent(root), true);
         //force resync on repository objects (it performs only update so we need to recompute repository objects)
         ((NdWorkspaceDirectory)repository).resetEntries();
         // Still missing after the update and reset means nothing was fetched. This is reported as
         // a connection-parameter problem.
         repositoryHome = (NdRepositoryDirectory)repository.lookupRepositoryEntry(root);
         if (repositoryHome == null) {
         	throw new NdRepositoryException(NdStrings.formatWithTwoArgs("FailedToCreateWorkspaceForRepositoryCheckConnectionParameters", connection.getRepositoryName(), root));
         }
         
         //workspace is not created yet so we force initialization by asking for refresh of stuff
         ((NdWorkspaceDirectory)repositoryHome).resetEntries();
    }

	/**
	 * Does nothing by default. It is called only with a non-empty home location.
	 */
	protected void updateRepositoryHomeFolder(NdScmWorkspaceVersionManager versionManager, NdRepository repository, NdLocation newLocation)
			throws NdRepositoryException {
		
	}
	
	protected NdRepositoryVersionManagerConfig createVersionManagerConfig(NdScmServerConnection con){
		NdRepositoryVersionManagerConfig managerConfig = new NdRepositoryVersionManagerConfig();
		managerConfig.setVersioningRepositoryConnection(con);
		// The factory takes its class name from the connection's version manager class.
		managerConfig.setRepositoryVersionManagerFactory(new NdRepositoryVersionManagerFactory(con.getVersionManagerClass()));
		
		return managerConfig;
	}

	   // Support for tracing

    protected void trace(String message) {
        // Skips the logger call entirely unless debug mode enabled tracing.
        if (traceEnabled) {
            logger.fine(message);
        }
    }

    protected boolean isTracingEnabled() {
        return traceEnabled;
    }
}
