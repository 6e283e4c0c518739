/*
 * Administers file-backed repositories for command-line tools. It creates a repository directory
 * with its empty marker file and stored configuration, changes or exports that configuration,
 * lists and cancels checkouts, puts an existing workspace under native version control, and reads
 * a CVS-backed repository's configuration through a temporary directory. Five of the six entry
 * points that take a Hashtable of connection properties either default or overwrite the repository
 * class property and then pass the same table to NdRepositoryFactory to open a workspace.
 * createFileRepository puts the configuration in the fileRepositoryConfig field, and
 * saveRepositoryConfig then converts and writes it. The checkout commands end the process with
 * exit status -1 when the target entry is missing or the repository is unversioned.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigSupport;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfig;
import com.quarilix.repository.config.legacy.NdRepositoryNativeVersionManagerConfig;
import com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileCVSServerConnection;
import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.file.NdFileRepositoryAdmin;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.util.NdIOUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Several helpers used here are not defined in this class and so come from NdRepositoryUtilBase:
 * validateConfigChanges, isItemContentConverterChanged, changeItemContentConverter,
 * initializeVersioning, isDropVersionHistory, cleanVersionHistory, listCheckedOutItemInfos and the
 * four-argument cancelCheckouts.
 */
public class NdFileRepositoryUtil extends NdRepositoryUtilBase implements NdRepositoryFactoryUtil {

    /**
     * Configuration of the repository currently being created or changed. createFileRepository and
     * changeFileRepositoryConfig assign it and saveRepositoryConfig reads it, so concurrent calls
     * on one instance would share this value.
     */
    private NdFileRepositoryConfig fileRepositoryConfig;

    /**
     * Thrown by getFileRepositoryConfig when the repository directory has no config file; the
     * outer catch there wraps it once more.
     */
    private final static String NO_CONFIG_MESSAGE = "No configuration could be found in the target repository.";

    /**
     * A relative name, so the directory is resolved against the process working directory; any
     * file or directory already there under this name is deleted before use.
     */
    private final static String TEMP_DIRECTORY_NAME = "_TEMP_DIRECTORY";

    /**
     * Converts the fileRepositoryConfig field from its legacy form and sets the result on the
     * repository, so the field must be assigned first, as createFileRepository does. A null
     * repository, which createFileRepository passes when no base location was given, makes this
     * call do nothing.
     */
    private void saveRepositoryConfig(NdFileRepository repository, String path, boolean overwrite)
                throws NdRepositoryException {
        // Stores the configuration loaded from the given path in the given repository.
        if (repository != null) {
            // The first argument is null here as well as in changeFileRepositoryConfig, so both
            // paths convert the field the same way.
            NdRepositoryConfig repositoryConfig = NdRepositoryConfigSupport.convertLegacyConfig(null, fileRepositoryConfig);
            try {
                // setRepositoryConfig may throw any exception; each one is wrapped so callers only
                // ever see NdRepositoryException.
                repository.setRepositoryConfig(repositoryConfig);
            } catch (Exception e) {
                throw new NdRepositoryException(e);
            }
        }
    }

    /**
     * Every item, at any depth, is checked in on its own with the fixed comment "Import".
     */
    private void checkInItem(NdRepositoryItem item, NdNativeRepositoryVersionManager manager)
            throws NdRepositoryException {
        // checkIn takes an array, so the single item goes into a one-element array.
        NdRepositoryEntry[] items = new NdRepositoryEntry[] { item };
        manager.checkIn(items, "Import");
    }

    /**
     * Walks the tree depth-first in the order getRepositoryEntries returns. Directories themselves
     * are not checked in, only the items inside them, and entries that are neither items nor
     * directories are skipped.
     */
    private void checkInDirectory(NdRepositoryDirectory directory,
            NdNativeRepositoryVersionManager manager) throws NdRepositoryException {
        NdRepositoryEntry[] repositoryEntries = directory.getRepositoryEntries();
        // A null or empty listing ends this branch without an error.
        if (repositoryEntries == null || repositoryEntries.length <= 0) {
            return;
        }

        for (int i = 0; i < repositoryEntries.length; i++) {
            if (repositoryEntries[i] instanceof NdRepositoryItem) {
                checkInItem((NdRepositoryItem) repositoryEntries[i], manager);
            } else if (repositoryEntries[i] instanceof NdRepositoryDirectory) {
                // Recursion depth equals the nesting depth of the directory tree.
                checkInDirectory((NdRepositoryDirectory) repositoryEntries[i], manager);
            }
        }
    }

    void doCreateWorkspace(NdRepositoryConnection connection,
            String workspaceConfigXMLFileName, boolean createIfMissing) throws NdRepositoryException {

    }

    /**
     * Creates the directory <baselocation>/<repositoryname> from the connection properties, writes
     * its empty marker file, opens it through NdRepositoryFactory and stores the configuration
     * taken from baseRepConfig in it. It returns null and writes nothing when the base location is
     * null or empty, and it throws when the directory already exists.
     */
    protected NdFileRepository createFileRepository(Hashtable connection, NdBaseRepositoryConfig baseRepConfig)
            throws NdRepositoryException {

        String baseLocation, configFileName;
        NdFileRepository targetRepository = null;

        File targetDirectory;

        // Only a missing repository class is defaulted, so a value the caller set is kept. The
        // default is written into the caller's Hashtable, which the factory call further down
        // reads.
        String repositoryClassName = (String) connection.get("com.quarilix.repository.base.repositoryclass");

        if (repositoryClassName == null) {
            connection.put("com.quarilix.repository.base.repositoryclass",
                    "com.quarilix.repository.file.NdFileRepository");
        }

        baseLocation = (String) connection.get("com.quarilix.repository.file.baselocation");
        try {
            // Cleared so that, when baseRepConfig is null, a configuration left by an earlier call
            // on this instance is not saved.
            fileRepositoryConfig = null;
            configFileName = (String) connection.get("com.quarilix.repository.config.path");
            // With a base config, its repository config becomes the file config, and a non-empty
            // repositoryname property replaces the repository name so the stored config names the
            // directory being created.
            if (baseRepConfig != null) {
                fileRepositoryConfig = (NdFileRepositoryConfig) baseRepConfig.getRepositoryConfig();

                String repositoryName = (String) connection.get("com.quarilix.repository.base.repositoryname");
                if ((repositoryName != null) && (repositoryName.length() != 0)) {
                    fileRepositoryConfig.setRepositoryName(repositoryName);
                }
            }

            // Example: baselocation "/data" and repositoryname "repoA" give the directory
            // /data/repoA, joined with the platform separator.
            if (baseLocation != null && baseLocation.length() > 0) {
                targetDirectory = new File(connection.get("com.quarilix.repository.file.baselocation") +
                        File.separator + connection.get("com.quarilix.repository.base.repositoryname"));
                boolean isAtticRepository = false;

                // The directory must be new; the else branch rejects an existing one before
                // anything is written into it.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdir();

                    if (fileRepositoryConfig != null) {
                        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig =
                                fileRepositoryConfig.getRepositoryVersionManagerConfig();
                        // Only a native version manager config that supports private workspaces
                        // makes this an attic repository. That config then gets its own base
                        // config that points at the same file location.
                        if (repositoryVersionManagerConfig != null &&
                                repositoryVersionManagerConfig instanceof NdRepositoryNativeVersionManagerConfig &&
                                repositoryVersionManagerConfig.isPrivateWorkspaceSupported()) {
                            isAtticRepository = true;

                            NdFileRepositoryConfig innerFileConfig = new NdFileRepositoryConfig(connection);
                            // The inner base location is the parent of the canonical target path,
                            // so /data/repoA gives /data and the inner config resolves to the same
                            // repository directory.
                            innerFileConfig.setBaseLocation(new File(targetDirectory.getCanonicalPath()).getParent());

                            NdBaseRepositoryConfig innerBaseConfig = new NdBaseRepositoryConfig();
                            innerBaseConfig.setFileRepositoryConfig(innerFileConfig);

                            ((NdRepositoryNativeVersionManagerConfig) repositoryVersionManagerConfig).
                                    setBaseRepositoryConfig(innerBaseConfig);

                        }
                    }

                } else {
                    throw new NdRepositoryException("File repository creation failed " +
                            "because " + targetDirectory.getCanonicalPath() +
                            " already exists");
                }

                File baFile;
                if (isAtticRepository) {
                    baFile = new File(targetDirectory, ".innovator_attic_repository_attbs");
                } else {
                    baFile = new File(targetDirectory, ".innovator_repository_attbs");
                }
                // The marker's name depends on the attic flag; FileWriter creates the file, or
                // empties an existing one, and closing it right away leaves it empty.
                FileWriter fileWriter = new FileWriter(baFile);
                fileWriter.close();

                if (isAtticRepository) {
                    // Added to the properties before the factory call below reads them.
                    connection.put("com.quarilix.repository.connection.from.version.manager", "true");
                }

                // The factory result is cast to NdWorkspace and its physical entry to
                // NdFileRepository, so any repository class other than a file repository fails
                // these casts.
                targetRepository = (NdFileRepository) ((NdWorkspace) NdRepositoryFactory.newRepository(connection)).getPhysicalRepositoryEntry();
            }
        } catch (java.io.IOException ioException) {
            // IOExceptions from resolving canonical paths and writing the marker file reach the
            // caller as NdRepositoryException.
            throw new NdRepositoryException(ioException);
        }

        // Save the configuration to the path given in the connection properties.
        if (fileRepositoryConfig != null) {
            // Runs only when baseRepConfig supplied a config; with a null targetRepository it does
            // nothing.
            saveRepositoryConfig(targetRepository, configFileName, true);
        }
        return (targetRepository);
    }

    /**
     * Stores the given configuration in the repository the way the JDBC utility does, converted as
     * saveRepositoryConfig converts it; turning versioning on initializes it, turning it off drops
     * the history.
     */
    protected void changeFileRepositoryConfig(Hashtable connection, NdBaseRepositoryConfig baseRepConfig,
            boolean overWrite) throws NdRepositoryException {
        // Defaulted before both factory calls below, in the same way as in createFileRepository.
        if ((String) connection.get("com.quarilix.repository.base.repositoryclass") == null) {
            connection.put("com.quarilix.repository.base.repositoryclass",
                    "com.quarilix.repository.file.NdFileRepository");
        }
        // Overwrites the shared field; the converted copy is what gets validated and then stored.
        fileRepositoryConfig = (NdFileRepositoryConfig) baseRepConfig.getRepositoryConfig();
        NdRepositoryConfig updatedConfig = NdRepositoryConfigSupport.convertLegacyConfig(null, fileRepositoryConfig);

        NdWorkspace workspace = (NdWorkspace) NdRepositoryFactory.newRepository(connection);
        // Changes are validated, and the item content converter is switched, on the open workspace
        // before the new config is written.
        workspace.openConnection(1);
        validateConfigChanges(workspace, updatedConfig, overWrite);
        if (isItemContentConverterChanged())
            changeItemContentConverter(workspace);
        // Versioning state is read before the new config is applied so it can be compared once the
        // workspace is reopened.
        boolean versioned = workspace.isVersioned();
        workspace.setRepositoryConfig(updatedConfig);
        workspace.closeConnection();

        // A fresh workspace is opened so isVersioned reflects the stored config. Unversioned
        // before and versioned now initializes versioning. Versioned before with drop history set
        // cleans the history, whatever the new state. Versioned before without drop, or
        // unversioned both times, changes nothing more.
        workspace = (NdWorkspace) NdRepositoryFactory.newRepository(connection);
        workspace.openConnection(1);
        if (!versioned && workspace.isVersioned())
            initializeVersioning(workspace);
        if (versioned && isDropVersionHistory())
            cleanVersionHistory(workspace);
        workspace.closeConnection();
    }

    /**
     * Copies com_quarilix_repository_config.cfg from the repository directory to the config path,
     * and does nothing when no config path is given. Every failure, including a missing config
     * file, reaches the caller wrapped in a further NdRepositoryException by the outer catch.
     */
    protected void getFileRepositoryConfig(Hashtable connection) throws NdRepositoryException {
        NdFileRepository targetRepository;
        File configFile;
        String configFileName, fromFileName;

        // Nothing is copied unless this property is non-empty, but the repository class default
        // below is still written into the table.
        configFileName = (String) connection.get("com.quarilix.repository.config.path");
        if ((String) connection.get("com.quarilix.repository.base.repositoryclass") == null) {
            connection.put("com.quarilix.repository.base.repositoryclass",
                    "com.quarilix.repository.file.NdFileRepository");
        }

        if ((configFileName != null) && (configFileName.length() > 0)) {
            try {
                targetRepository = (NdFileRepository) ((NdWorkspace) NdRepositoryFactory.newRepository(connection)).getPhysicalRepositoryEntry();
                File repDir = targetRepository.getFile();
                // The repository directory comes from the workspace's physical entry; no
                // openConnection call is made on the way.
                configFile = new File(repDir, "com_quarilix_repository_config.cfg");

                // A directory with the config file's name counts as missing.
                if (configFile.exists() && configFile.isFile()) {

                    fromFileName = configFile.getCanonicalPath();

                    try {
                        NdIOUtil.copyFile(fromFileName, configFileName);
                    } catch (java.io.IOException ioException) {
                        throw new NdRepositoryException(ioException);
                    }
                } else {
                    throw new NdRepositoryException(NO_CONFIG_MESSAGE);
                }
            } catch (Exception e) {
                throw new NdRepositoryException(e);
            }
        }
    }

    /**
     * Prints checked-out item information for the entry named by the entry path property, or for
     * the whole workspace when that property is missing or empty. The user id property, which may
     * be null, is passed through to listCheckedOutItemInfos unchanged.
     */
    protected void listCheckouts(Hashtable connection) throws NdRepositoryException {
        NdWorkspace sourceRepository;
        NdWorkspaceEntry fromEntry;
        String fromEntryString;
        String userId;

        // Take the entry path and the user id out of the connection properties.
        fromEntryString = (String) connection.get("com.quarilix.checkedout.entry.path");
        userId = (String) connection.get("com.quarilix.checkedout.user.id");

        // Both checkout keys are removed from the caller's table before it goes to
        // NdRepositoryFactory, so the table holds only repository properties.
        connection.remove("com.quarilix.checkedout.entry.path");
        connection.remove("com.quarilix.checkedout.user.id");

        // Set repositoryclass so that the connection hashtable can be used
        // to create a repository.
        connection.put("com.quarilix.repository.base.repositoryclass",
                "com.quarilix.repository.file.NdFileRepository");

        fromEntry = null;
        sourceRepository = (NdWorkspace) NdRepositoryFactory.newRepository(connection);
        sourceRepository.openConnection(1);

        // Check if repository is versioned.
        if (sourceRepository.isVersioned()) {
            
            // An entry path was given so look it up.
            if ((fromEntryString != null) && (fromEntryString.length() > 0)) {
                // The entry that is found is cast to NdWorkspaceEntry.
                fromEntry = (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(
                        sourceRepository, fromEntryString);

                if (fromEntry == null) {
                    System.out.println("***Error: Could not find entry '" + fromEntryString +
                            "' in the target repository.");
                    // System.exit ends the JVM here, so callers never get an exception for a
                    // missing entry or an unversioned repository.
                    System.exit(-1);
                }
            } else {
                // The workspace itself serves as the root entry.
                fromEntry = sourceRepository;
            }
        } else {
            System.out.println("***Error: The target repository is not a versioned repository.");
            System.exit(-1);
        }

        listCheckedOutItemInfos(fromEntry, userId);
    }

    /**
     * Handles properties the same way listCheckouts does, but detects versioning by a non-null
     * version system admin instead of isVersioned. It passes the versioning connection from the
     * workspace config on to the inherited four-argument cancelCheckouts.
     */
    protected void cancelCheckouts(Hashtable connection) throws NdRepositoryException {
        NdWorkspace sourceRepository;
        NdRepositoryEntry fromEntry;
        NdRepositoryVersionSystemAdmin repositoryVersionSystemAdmin;
        NdVersioningRepositoryConnection repConnection = null;
        String fromEntryString;
        String userId;

        // Take the entry path and the user id out of the connection properties.
        fromEntryString = (String) connection.get("com.quarilix.checkedout.entry.path");
        userId = (String) connection.get("com.quarilix.checkedout.user.id");

        connection.remove("com.quarilix.checkedout.entry.path");
        connection.remove("com.quarilix.checkedout.user.id");

        // Set repositoryclass so that the connection hashtable can be used
        // to create a repository.
        connection.put("com.quarilix.repository.base.repositoryclass",
                "com.quarilix.repository.file.NdFileRepository");

        fromEntry = null;
        sourceRepository = (NdWorkspace) NdRepositoryFactory.newRepository(connection);
        sourceRepository.openConnection(1);

        // Check if repository is versioned.
        repositoryVersionSystemAdmin = sourceRepository.getRepositoryVersionSystemAdmin();

        // repConnection is read only when an admin exists; without one the process exits below
        // before it would be used.
        if (repositoryVersionSystemAdmin != null) {
            // Get the versioning repository connection from the repository configuration.
            repConnection = sourceRepository.getRepositoryConfig().getRepositoryVersionManagerConfig().
                    getVersioningRepositoryConnection();

            // An entry path was given so look it up.
            if ((fromEntryString != null) && (fromEntryString.length() > 0)) {
                fromEntry = NdRepositorySupport.lookupEntry(sourceRepository, fromEntryString);

                if (fromEntry == null) {
                    System.out.println("***Error: Could not find entry '" + fromEntryString +
                            "' in the target repository.");
                    System.exit(-1);
                }
            } else {
                fromEntry = sourceRepository;
            }
        } else {
            System.out.println("***Error: The target repository is not a versioned repository.");
            System.exit(-1);
        }

        cancelCheckouts(repositoryVersionSystemAdmin, fromEntry, userId, repConnection);
    }

    /**
     * Checks every item of an existing workspace in through a native version manager. The manager
     * comes from the factory named in the config file under <baselocation>/<repositoryname> when
     * that file exists; otherwise a plain NdNativeRepositoryVersionManager on the workspace is
     * used.
     */
    public void importRepository(Hashtable connection, Hashtable baseRepConfig) throws NdRepositoryException {
        // Put the content of the workspace under version control.
        NdWorkspace targetWorkspace;
        targetWorkspace = (NdWorkspace) NdRepositoryFactory.newRepository(connection);
        targetWorkspace.openConnection(1);

        com.quarilix.repository.config.NdRepositoryVersionManagerConfig versionManagerConfig = null;
        NdRepositoryVersionManagerFactory versionManagerFactory = null;
        // The same properties give the base location and repository name of the config file path,
        // so /data and repoA lead to the config file inside /data/repoA.
        NdFileRepositoryConfig fileRepositoryConfig = new NdFileRepositoryConfig(baseRepConfig);
        try {
            File baseLocation = new File(fileRepositoryConfig.getBaseLocation());
            String fileName = baseLocation.getCanonicalPath() +
                              File.separator +
                              fileRepositoryConfig.getRepositoryName() +
                              File.separator +
                              "com_quarilix_repository_config.cfg";
            if (new File(fileName).exists()) {
                versionManagerConfig = NdRepositoryConfigLoader.
                                       getDefaultRepositoryConfigLoader().load(fileName).getRepositoryVersionManagerConfig();
                versionManagerFactory = versionManagerConfig.getRepositoryVersionManagerFactory();
            }
        } catch (IOException ioe) {
            // An IOException while resolving the path or loading the file leaves the factory null,
            // so the default manager is built.
            versionManagerConfig = null;
        }
        if (versionManagerConfig == null) {
            versionManagerConfig = new com.quarilix.repository.config.NdRepositoryVersionManagerConfig();
        }
        versionManagerConfig.setPrivateWorkspaceSupported(true);
        NdBaseRepositoryConfig baseConf = new NdBaseRepositoryConfig();
        baseConf.setFileRepositoryConfig(fileRepositoryConfig);
        NdNativeRepositoryVersionManager manager;
        // A factory's result is cast, so that factory must produce an
        // NdNativeRepositoryVersionManager.
        if (versionManagerFactory == null) {
            manager = new NdNativeRepositoryVersionManager(targetWorkspace);
        } else {
            manager = (NdNativeRepositoryVersionManager) versionManagerFactory.newWorkspaceVersionManager(
                    targetWorkspace);
        }
        // The manager is opened before any check-in.
        manager.openConnection();

        // check everything in
        NdRepositoryEntry[] repositoryEntries = targetWorkspace.getRepositoryEntries();
        // An empty workspace returns here with nothing checked in.
        if (repositoryEntries == null || repositoryEntries.length <= 0) {
            return;
        }

        // Same dispatch as checkInDirectory, applied to the top level of the workspace.
        for (int i = 0; i < repositoryEntries.length; i++) {
            if (repositoryEntries[i] instanceof NdRepositoryItem) {
                checkInItem((NdRepositoryItem) repositoryEntries[i], manager);
            } else if (repositoryEntries[i] instanceof NdRepositoryDirectory) {
                checkInDirectory((NdRepositoryDirectory) repositoryEntries[i], manager);
            }
        }
    }

    /*
     * Gets the content of the configuration file of a repository of type FILE CVS,
     * using a temporary repository created in the current directory.
     */
    public String getFileCVSRepositoryConfigContent(NdFileCVSServerConnection fileCvsConn, String workspaceBAFilePath)
            throws NdRepositoryException {
        String workspPath = workspaceBAFilePath;

        NdRepositoryConfig repConfig;
        NdFileRepositoryConnection repConn;

        /*
         * Create a temporary repository in the current directory. It is
         * deleted once the configuration content is obtained.
         */
        File tempRep;
        tempRep = new File(TEMP_DIRECTORY_NAME);
        // Anything left over under the temporary name, for example by an earlier run that threw
        // before the final delete, is removed before the directory is created again.
        if (tempRep.exists()) {
            NdRepositoryUtil.deleteDirectoryOrFile(TEMP_DIRECTORY_NAME);
        }
        tempRep.mkdir();

        // Only the user, the password and a folder inside the temporary directory are taken over
        // from the CVS connection.
        repConn = new NdFileRepositoryConnection();
        repConn.setUser(fileCvsConn.getUser());
        repConn.setPassword(fileCvsConn.getPassword());

        try {
            // Example: with working directory /home/u and repository name repoA the folder is
            // /home/u/_TEMP_DIRECTORY/repoA.
            repConn.setRepositoryFolder(tempRep.getCanonicalPath() +
                    File.separator +fileCvsConn.getRepositoryName());
        } catch (java.io.IOException ioException) {
            throw new NdRepositoryException(ioException);
        }

        // Create a temporary repository.
        createWorkspace(repConn, workspPath);

        String configContent = "";
        // Create an NdRepository object.
        NdRepository curRep = NdRepositoryFactory.newRepository(repConn);
        // Get a configuration object
        repConfig = curRep.getRepositoryConfig();
        // Save the object
        NdRepositoryConfigWriter writer = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
        // The default writer turns the config into a string before the temporary directory is
        // deleted.
        configContent = writer.save(repConfig);

        // Delete the temporary repository.
        NdRepositoryUtil.deleteDirectoryOrFile(TEMP_DIRECTORY_NAME);

        return configContent;
    }

    /**
     * A versioning repository connection in the config, checked for null at each step of the
     * chain, sends creation to that connection's admin factory. Otherwise NdFileRepositoryAdmin
     * creates a plain workspace, and curConnection must then be an NdWorkspaceConnection.
     */
    public void createRepository(NdRepositoryConnection curConnection,
            NdRepositoryConfig config, String repBaseLocation, String remoteCreateFileName, NdRepositoryConnection templateConnection)
            throws NdRepositoryException {
        if ((config != null) && (config.getRepositoryVersionManagerConfig() != null) &&
                (config.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection() != null)) {
            config.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().
                    getRepositoryVersionSystemAdminFactory().
                    newRepositoryVersionSystemAdmin().createVersioningRepository(config);
        } else {
            new NdFileRepositoryAdmin().createWorkspace((NdWorkspaceConnection) curConnection, config);
        }
    }

    public void createWorkspace(NdRepositoryConnection connection,
            String workspaceA) throws NdRepositoryException {
        // Always passes createIfMissing as true.
        doCreateWorkspace(connection, workspaceA, true);
    }

    public void deleteWorkspace(NdRepositoryConnection connection) throws NdRepositoryException {
        // The connection must be an NdFileRepositoryConnection; its repository folder is removed
        // through deleteDirectoryOrFile.
        NdRepositoryUtil.deleteDirectoryOrFile(((NdFileRepositoryConnection)connection).getRepositoryFolder());
    }
}
