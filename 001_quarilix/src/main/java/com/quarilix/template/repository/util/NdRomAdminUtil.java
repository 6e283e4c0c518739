/*
 * Runs one repository administration command that is read from a properties file. main parses the
 * command line and loads the file, run dispatches on the action key, and each action method then
 * validates its keys, builds the connections it needs and hands them to NdRomFactory,
 * NdDefaultRomAdmin or NdRepositoryUtil. Connection keys are formed as type plus role plus label,
 * so one file can describe several connections side by side. Each invalid setting or failure that
 * an action checks or catches prints a localized message and ends the process with System.exit(0).
 * The debug flag, set once in run, decides whether those failures print a stack trace or only the
 * message. main begins by printing a replacement notice, and that call itself exits the process.
 */
package com.quarilix.template.repository.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileCVSServerConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.repository.tools.NdRepositoryConverterUtil;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.admin.NdDefaultRomAdmin;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.config.NdRomConfigLoader;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdWrappedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The only instance state is the debug flag; each run builds fresh connections from the Properties
 * it is given.
 */
public class NdRomAdminUtil {
    // ########## Definition of Command Keys ##########

    private final static String ACTION_CREATE_REPOSITORY = "createRepository";
    /**
     * Values accepted for the action key. run compares them ignoring case, so createrepository
     * also selects createRepository.
     */
    private final static String ACTION_CREATE_WORKSPACE = "createWorkspace";
    private final static String ACTION_CREATE_TABLE = "createTable";
    private final static String ACTION_IMPORT_EXPORT = "importExport";
    private final static String ACTION_UPDATE_SYSTEM_TEMPLATE = "updateSystemTemplate";
    private final static String ACTION_DELETE_REPOSITORY = "deleteRepository";

    /**
     * Key whose value picks the action; a missing or unknown value ends the run with a usage line
     * listing the six actions.
     */
    private final static String PROPERTY_ACTION = "action";

    /**
     * Connection type names; each also forms the first part of its connection property keys, e.g.
     * jdbc in jdbcRepositoryDriver.
     */
    private final static String TYPE_FILE = "file";
    private final static String TYPE_FILE_CVS = "fileCVS";
    private final static String TYPE_JDBC = "jdbc";
    private final static String TYPE_LDAP = "ldap";

    /**
     * Role names placed between the type and the label in property keys, e.g.
     * fileSystemRepositoryFolder for a file-backed system repository; createConnection also
     * lowercases them for its failure message.
     */
    private final static String NAME_REPOSITORY = "Repository";
    private final static String NAME_SYSTEM_REPOSITORY = "SystemRepository";
    private final static String NAME_SOURCE_REPOSITORY = "SourceRepository";
    private final static String NAME_TARGET_REPOSITORY = "TargetRepository";
    private final static String NAME_WORKSPACE = "Workspace";

    // ********** Common Properties for ROM Admin **********

    private final static String PROPERTY_BASE_CONFIGURATION = "baseConfiguration";
    /**
     * Paths of the base repository configuration and the ROM configuration, both required by
     * createRepository and loaded with their default loaders.
     */
    private final static String PROPERTY_ROM_CONFIGURATION = "romConfiguration";

    // ********** Common Properties for ROM Admin **********

    private final static String PROPERTY_REPOSITORY_TYPE = "repositoryType";
    private final static String PROPERTY_USER_REPOSITORY_TYPE = "userRepositoryType";
    private final static String PROPERTY_WORKSPACE_TYPE = "workspaceType";
    private final static String PROPERTY_SOURCE_TYPE = "sourceType";
    private final static String PROPERTY_TARGET_TYPE = "targetType";
    /**
     * autoCheckin and listChangedEntries count as set only when their value is exactly the
     * lowercase string true.
     */
    private final static String PROPERTY_AUTO_CHECKIN = "autoCheckin";
    private final static String PROPERTY_RECURSIVE_ESCAPE = "recursiveEscape";
    private final static String PROPERTY_LIST_CHANGED_ENTRIES = "listChangedEntries";
    private final static String PROPERTY_ESCAPE_FOLDERS = "escapeFolders";

    // ********** Common Properties for ROM Admin **********

    private final static String PROPERTY_SYSTEM_REPOSITORY_TYPE = "systemRepositoryType";

    /**
     * Labels appended to type plus role to form keys; User and Password are the same text for
     * file, CVS, JDBC and LDAP, so only the prefix tells those keys apart.
     */
    private final static String LABEL_FILE = "File";
    private final static String LABEL_FOLDER = "Folder";
    private final static String LABEL_FILE_USER = "User";
    private final static String LABEL_FILE_PASSWORD = "Password";

    private final static String LABEL_FILE_CVS = "FILE CVS";
    private final static String LABEL_SERVER_TYPE = "ServerType";
    private final static String LABEL_MODULE = "Module";
    private final static String LABEL_CVS_USER = "User";
    private final static String LABEL_CVS_PASSWORD = "Password";
    private final static String LABEL_HOST = "Host";
    private final static String LABEL_PATH = "Path";
    private final static String LABEL_PORT = "Port";
    private final static String LABEL_BRANCH = "Branch";

    private final static String LABEL_JDBC = "JDBC";
    private final static String LABEL_DRIVER = "Driver";
    private final static String LABEL_TABLE = "Table";
    private final static String LABEL_NAME = "Name";
    private final static String LABEL_URL = "Url";
    private final static String LABEL_JDBC_USER = "User";
    private final static String LABEL_JDBC_PASSWORD = "Password";
    private final static String LABEL_JDBC_ACCESSOR = "Accessor";
    private final static String LABEL_JDBC_ACCESSOR_NAME = "Accessor";
    /**
     * ForceTableCreation and Vendor are read only by createJdbcTable, which uses the bare jdbc
     * prefix without a role.
     */
    private final static String LABEL_FORCE_TABLE_CREATION = "ForceTableCreation";
    private final static String LABEL_VENDOR = "Vendor";

    private final static String LABEL_LDAP = "LDAP";
    private final static String LABEL_LDAP_NAME = "Name";
    private final static String LABEL_LDAP_URL = "Url";
    private final static String LABEL_LDAP_USER = "User";
    private final static String LABEL_LDAP_PASSWORD = "Password";
    private final static String LABEL_LDAP_INITIAL_CONTEXT_FACTORY = "InitialContextFactory";

    /**
     * Types allowed for system repositories, workspaces, import/export sources and targets, and
     * deleteRepository. fileCVS is left out, so createConnection builds these roles through the
     * file or jdbc builder, both of which return an NdWorkspaceConnection, which is what the later
     * casts need.
     */
    private final static String[] SYSTEM_REPOSITORY_TYPES =
        {TYPE_FILE, TYPE_JDBC, TYPE_LDAP };
    /**
     * Types allowed for the main or user repository; these are the only roles for which a fileCVS
     * connection can be requested.
     */
    private final static String[] REPOSITORY_TYPES =
        {TYPE_FILE, TYPE_JDBC, TYPE_LDAP, TYPE_FILE_CVS };

    /**
     * Set by run from the -debug flag; each catch block reads it to choose between a full stack
     * trace and the short message.
     */
    private boolean debug = false;

    // ########## Private Methods ##########

    private static void print(String message) {
        // All output, errors included, goes to standard out.
        System.out.println(message);
    }

    private static void printIndented(String message) {
        // The leading line break puts an empty line before the message, which is then indented by
        // two spaces.
        print("\n  " + message);
    }

    private static void printError(String message) {
        // Prefixes the localized Error label and a colon, giving text like Error: message, with
        // printIndented's spacing.
        printIndented(
            NdStrings.getString("Error")
                + NdLocalizedConstants.getColon() + message);
    }

    private static void printUsageAndExit() {
        printIndented(
            NdStrings.getString("UtilityClassUsage")
                + NdLocalizedConstants.getColon());
        // Shows the .exe form when .NET support is enabled and the java command form otherwise;
        // both take the command file and an optional -debug.
        if (NdDotNETLib.isDotNETSupportEnabled())
            print("\tNdRomAdminUtil.exe command.cfg [-debug]");
        else
            print("\tjava com.quarilix.template.repository.util.NdRomAdminUtil command.cfg [-debug]");
        // Exits with status 0, as does every other stop in this class.
        System.exit(0);
    }

    private static void exitInvalidAbsoluteFolderPath(String invalidPath) {
        // Reports an escape folder that does not start with / and stops. updateSystemTemplate
        // calls it while parsing tokens, so tokens after the bad one are never checked.
        printError(
            NdStrings.formatOne("InvalidAbsoluteFolderPath", invalidPath));
        print("\t\t "
            + NdStrings.formatOne("AbsoluteFolderPathMustStartWith", "/"));
        System.exit(0);
    }

    private static void printInvalidConfigurationAndExit(
        String key,
        String value,
        String[] choices) {

        // A null value means the key was absent and gives MissingConfiguration; any other value,
        // even an empty string, is echoed back as invalid.
        if (value != null)
            printError(NdStrings.formatTwo("InvalidConfiguration", key, value));
        else
            printError(NdStrings.formatOne("MissingConfiguration", key));

        printIndented(
            NdStrings.getString("UsageForSettingConfiguration")
                + NdLocalizedConstants.getColon());

        // Joins the choices with ||; e.g. key repositoryType with choices file, jdbc and ldap
        // prints repositoryType = file || jdbc || ldap.
        String usage = key + " = ";
        for (int i = 0; i < choices.length; i++) {
            if (i > 0)
                usage += " || ";
            usage += choices[i];
        }
        print("\t" + usage);

        System.exit(0);
    }

    private void validateChoice(String key, String value, String[] choices) {
        // Returns on the first case-insensitive match; a null, empty or unmatched value falls
        // through to the exit, so callers can use the value afterwards without further checks.
        if (value != null && value.length() > 0) {
            for (int i = 0; i < choices.length; i++) {
                if (value.equalsIgnoreCase(choices[i]))
                    return;
            }
        }

        printInvalidConfigurationAndExit(key, value, choices);
    }

    private NdRepositoryConnection createConnection(
        String type,
        String namePrefix,
        Properties props) {
        NdRepositoryConnection conn = null;

        // The builder is chosen by type, ignoring case. Each builder returns null after reporting
        // its missing keys, and any type other than file, jdbc or fileCVS also leaves conn null.
        if (type.equalsIgnoreCase(TYPE_FILE))
            conn = createFileConnection(namePrefix, props);
        else if (type.equalsIgnoreCase(TYPE_JDBC))
            conn = createJdbcConnection(namePrefix, props);
        else if (type.equalsIgnoreCase(TYPE_FILE_CVS))
            conn = createFileCVSConnection(namePrefix, props);

        if (conn == null) {
            // Turns the role into readable text: SystemRepository becomes system repository,
            // SourceRepository and TargetRepository are mapped by prefix, and Repository or
            // Workspace stay as their lowercase names.
            String tpl = namePrefix.toLowerCase();

            if (tpl.equals(NAME_SYSTEM_REPOSITORY.toLowerCase()))
                tpl = "system repository";
            else if (tpl.startsWith("source"))
                tpl = "source repository";
            else if (tpl.startsWith("target"))
                tpl = "target repository";

            // Exits here, so callers never receive null.
            printError(NdStrings.formatOne("FailedToBuildConnection", tpl));
            System.exit(0);
        }

        return conn;
    }

    private void printMissingConnectionProperty(
        String keyPrefix,
        String label,
        String key) {
        // The first argument joins prefix and label with a space, e.g. jdbcRepository Driver, and
        // the second names the connection kind, such as JDBC.
        printError(
            NdStrings.formatTwo(
                "XMustBeProvidedForYRepositoryConnection",
                keyPrefix + " " + key,
                label));
    }

    private NdWorkspaceConnection createFileConnection(
        String namePrefix,
        Properties props) {
        // Keys are file plus role plus label, e.g. fileRepositoryFolder, fileRepositoryUser and
        // fileRepositoryPassword.
        String keyPrefix = TYPE_FILE + namePrefix;
        NdFileRepositoryConnection conn = null;
        String folderToken =
            props.getProperty(keyPrefix + LABEL_FOLDER);
        String userToken =
            props.getProperty(keyPrefix + LABEL_FILE_USER);
        String passwordToken =
            props.getProperty(keyPrefix + LABEL_FILE_PASSWORD);

        // Only the folder is required; without it the missing key is reported and null is
        // returned, which createConnection turns into an exit.
        if (folderToken == null || folderToken.length() == 0)
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_FILE,
                LABEL_FOLDER);
        else {
            conn = new NdFileRepositoryConnection();
            conn.setRepositoryFolder(folderToken);

            // User and password are set only when the key exists; an empty value is still passed
            // on.
            if (userToken != null)
                conn.setUser(userToken);

            if (passwordToken != null)
                conn.setPassword(passwordToken);
        }

        return conn;
    }

    private NdRepositoryConnection createFileCVSConnection(
        String namePrefix,
        Properties props) {
        String keyPrefix = TYPE_FILE_CVS + namePrefix;
        NdFileCVSServerConnection conn = null;

        // Cleared by any missing required key. Every check still runs, so one pass reports all
        // missing keys before createConnection exits.
        boolean allowCreate = true;

        String serverToken =
            props.getProperty(keyPrefix + LABEL_SERVER_TYPE);
        String moduleToken =
            props.getProperty(keyPrefix + LABEL_MODULE);
        String userToken =
            props.getProperty(keyPrefix + LABEL_CVS_USER);
        String passwordToken =
            props.getProperty(keyPrefix + LABEL_CVS_PASSWORD);
        String hostToken =
            props.getProperty(keyPrefix + LABEL_HOST);
        String pathToken =
            props.getProperty(keyPrefix + LABEL_PATH);
        String portToken =
            props.getProperty(keyPrefix + LABEL_PORT);
        String branchToken =
            props.getProperty(keyPrefix + LABEL_BRANCH);

        // Collects settings under the attribute names handed to NdRepositorySupport.setCVSArgs;
        // the required keys are server type, module, user, host and path.
        Hashtable attrs = new Hashtable();
        if (serverToken == null || serverToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_FILE_CVS,
                LABEL_SERVER_TYPE);
            allowCreate = false;
        }
        else
            attrs.put(
                "cm.connection.type",
                serverToken);

        if (moduleToken == null || moduleToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_FILE_CVS,
                LABEL_MODULE);
            allowCreate = false;
        }
        else
            attrs.put(
                "com.quarilix.repository.base.repositoryname",
                moduleToken);

        if (userToken == null || userToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_FILE_CVS,
                LABEL_CVS_USER);
            allowCreate = false;
        }
        else
            attrs.put(
                "file.repository.user.id",
                userToken);

        if (hostToken == null || hostToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_FILE_CVS,
                LABEL_HOST);
            allowCreate = false;
        }
        else
            attrs.put(
                "cm.connection.host",
                hostToken);

        if (pathToken == null || pathToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_FILE_CVS,
                LABEL_PATH);
            allowCreate = false;
        }
        else
            attrs.put(
                "cm.connection.path",
                pathToken);

        // Password, port and branch are optional and are copied only when present, with no check
        // on their form.
        if (passwordToken != null)
            attrs.put(
                "file.repository.user.password",
                passwordToken);

        if (portToken != null)
            attrs.put(
                "cm.connection.port",
                portToken);

        if (branchToken != null)
            attrs.put(
                "cm.connection.branch",
                branchToken);

        // The connection is created and configured only when every required key was found;
        // otherwise null is returned.
        if (allowCreate) {
            conn = new NdFileCVSServerConnection();
            NdRepositorySupport.setCVSArgs(conn, attrs);
        }

        return conn;
    }

    private NdWorkspaceConnection createJdbcConnection(
        String namePrefix,
        Properties props) {
        // Keys are jdbc plus role plus label, e.g. jdbcRepositoryDriver, jdbcRepositoryTable,
        // jdbcRepositoryName and jdbcRepositoryUrl for the required ones.
        String keyPrefix = TYPE_JDBC + namePrefix;
        NdJdbcRepositoryConnection conn = null;

        boolean allowCreate = true;

        String driverToken =
            props.getProperty(keyPrefix + LABEL_DRIVER);
        String tableToken =
            props.getProperty(keyPrefix + LABEL_TABLE);
        String nameToken =
            props.getProperty(keyPrefix + LABEL_NAME);
        String urlToken =
            props.getProperty(keyPrefix + LABEL_URL);
        String userToken =
            props.getProperty(keyPrefix + LABEL_JDBC_USER);
        String passwordToken =
            props.getProperty(keyPrefix + LABEL_JDBC_PASSWORD);
        String accessorToken =
            props.getProperty(keyPrefix + LABEL_JDBC_ACCESSOR);

        // Driver, table, name and url are each checked even after one fails, so all missing keys
        // are listed together.
        if (driverToken == null || driverToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_JDBC,
                LABEL_DRIVER);
            allowCreate = false;
        }

        if (tableToken == null || tableToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_JDBC,
                LABEL_TABLE);
            allowCreate = false;
        }

        if (nameToken == null || nameToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_JDBC,
                LABEL_NAME);
            allowCreate = false;
        }

        if (urlToken == null || urlToken.length() == 0) {
            printMissingConnectionProperty(
                keyPrefix,
                LABEL_JDBC,
                LABEL_URL);
            allowCreate = false;
        }

        if (allowCreate) {
            conn = new NdJdbcRepositoryConnection();
            conn.setJdbcDriver(driverToken);
            conn.setJdbcTable(tableToken);
            conn.setJdbcUrl(urlToken);
            // The name key becomes the repository name, which createRepository later reports in
            // its success message.
            conn.setRepositoryName(nameToken);

            // User, password and accessor are optional and are applied only when their key exists.
            if (userToken != null)
                conn.setUser(userToken);

            if (passwordToken != null)
                conn.setPassword(passwordToken);

            if (accessorToken != null)
                conn.setJdbcAccessor(accessorToken);
        }

        return conn;
    }

    // ********** Interface for ROM Utility Clients **********

    private void run(Properties props, boolean debugEnabled) {
        // Stored before dispatch so that every action's error handling sees it.
        this.debug = debugEnabled;

        String action = props.getProperty(PROPERTY_ACTION);
        if (action != null) {
            // Exactly one action runs per invocation, matched without regard to case.
            if (action.equalsIgnoreCase(ACTION_CREATE_REPOSITORY))
                createRepository(props);
            else if (action.equalsIgnoreCase(ACTION_CREATE_WORKSPACE))
                createWorkspace(props);
            else if (action.equalsIgnoreCase(ACTION_IMPORT_EXPORT))
                importExportRepositories(props);
            else if (action.equalsIgnoreCase(ACTION_CREATE_TABLE))
                createJdbcTable(props);
            else if (action.equalsIgnoreCase(ACTION_DELETE_REPOSITORY))
                deleteRepositoryStorage(props);
            else if (action.equalsIgnoreCase(ACTION_UPDATE_SYSTEM_TEMPLATE))
                updateSystemTemplate(props);
            else {
                // An unknown action is echoed back with the list of valid ones before exiting.
                printInvalidConfigurationAndExit(
                    PROPERTY_ACTION,
                    action,
                    new String[] {
                        ACTION_CREATE_REPOSITORY,
                        ACTION_CREATE_WORKSPACE,
                        ACTION_IMPORT_EXPORT,
                        ACTION_CREATE_TABLE,
                        ACTION_DELETE_REPOSITORY,
                        ACTION_UPDATE_SYSTEM_TEMPLATE });
            }
        }
        else {
            // A missing action key reports MissingConfiguration with the same list.
            printInvalidConfigurationAndExit(
                PROPERTY_ACTION,
                null,
                new String[] {
                    ACTION_CREATE_REPOSITORY,
                    ACTION_CREATE_WORKSPACE,
                    ACTION_IMPORT_EXPORT,
                    ACTION_CREATE_TABLE,
                    ACTION_DELETE_REPOSITORY,
                    ACTION_UPDATE_SYSTEM_TEMPLATE });
        }
    }

    /**
     * Requires both configuration paths and both types before loading anything. The base
     * repository config is loaded first and attached to the ROM config; then the main and system
     * connections are built and passed to NdRomFactory.createRepository.
     */
    private void createRepository(Properties props) {
        // Get and verify 'baseConfiguration'
        String baseCfgToken =
            props.getProperty(PROPERTY_BASE_CONFIGURATION);

        // An empty path is treated the same as a missing one.
        if (baseCfgToken == null || baseCfgToken.length() == 0) {
            printError(NdStrings.getString("BaseConfigurationPathMissing"));
            System.exit(0);
        }

        // Get and verify 'romConfiguration'
        String romCfgToken =
            props.getProperty(PROPERTY_ROM_CONFIGURATION);

        if (romCfgToken == null || romCfgToken.length() == 0) {
            printError(NdStrings.getString("ROMConfigurationPathMissing"));
            System.exit(0);
        }

        // Get and verify 'repositoryType'
        String repTypeToken =
            props.getProperty(PROPERTY_REPOSITORY_TYPE);

        validateChoice(
            PROPERTY_REPOSITORY_TYPE,
            repTypeToken,
            REPOSITORY_TYPES);

        // Get and verify 'systemRepositoryType'
        String sysRepTypeToken =
            props.getProperty(PROPERTY_SYSTEM_REPOSITORY_TYPE);

        validateChoice(
            PROPERTY_SYSTEM_REPOSITORY_TYPE,
            sysRepTypeToken,
            SYSTEM_REPOSITORY_TYPES);

        // Load 'NdRepositoryConfig'
        NdRepositoryConfig romRepoConf = null;

        // A load failure exits here, so romRepoConf is non-null wherever it is used below.
        try {
            romRepoConf =
                NdRepositoryConfigLoader
                    .getDefaultRepositoryConfigLoader()
                    .load(baseCfgToken);
        }
        catch (NdRepositoryConfigException e) {
            if (this.debug)
                e.printStackTrace();
            else
                printError(e.getMessage());
            System.exit(0);
        }

        // Load 'NdRomConfig'
        NdRomConfig romConf = null;

        try {
            romConf =
                NdRomConfigLoader
                    .getDefaultRomConfigLoader()
                    .load(romCfgToken);
        }
        catch (NdRomConfigException e) {
            if (this.debug)
                e.printStackTrace();
            else
                printError(e.getMessage());
            System.exit(0);
        }

        // The ROM config carries the base repository config into NdRomFactory.createRepository;
        // romConf is non-null here because a failed load has already exited.
        romConf.setRepositoryConfig(romRepoConf);

        NdRepositoryConnection repositoryConnection =
            createConnection(
                repTypeToken,
                NAME_REPOSITORY,
                props);

        // The cast holds because the system type was checked against SYSTEM_REPOSITORY_TYPES,
        // whose builders return NdWorkspaceConnection.
        NdWorkspaceConnection systemConnection =
            (NdWorkspaceConnection) createConnection(
                sysRepTypeToken,
                NAME_SYSTEM_REPOSITORY,
                props);

        // Read before the connection may be wrapped below, so the success message uses the name
        // from the original connection.
        String repositoryName = repositoryConnection.getRepositoryName();
        NdRepositoryVersionManagerConfig rvmc =
            romRepoConf.getRepositoryVersionManagerConfig();

        // A manager is built to test its kind only when the base config has a version manager
        // config. A native manager causes the repository connection to be wrapped in
        // NdNativeVersioningRepositoryConnection; any other kind leaves the connection unchanged.
        if (rvmc != null) {
            NdWorkspaceVersionManager rvm =
                (NdWorkspaceVersionManager)
                    rvmc.getRepositoryVersionManagerFactory()
                        .newRepositoryVersionManager(null);

            if (rvm instanceof NdNativeRepositoryVersionManager)
                repositoryConnection =
                    new NdNativeVersioningRepositoryConnection(
                        repositoryConnection);
        }

        try {
            NdRomFactory.createRepository(
                romConf,
                repositoryConnection,
                systemConnection);
        }
        catch (NdRomException e) {
            if (this.debug)
                e.printStackTrace();
            else
                printError(e.getMessage());
            System.exit(0);
        }
        catch (Exception e) {
            // NdRomException is caught first and prints only its message; any other exception
            // prints its message followed by its class name when debug is off.
            if (this.debug) {
                e.printStackTrace();
            }
            else {
                printError(e.getMessage());
                printError(e.getClass().getName());
            }
            System.exit(0);
        }

        // Reached only if creation did not exit; the name shown is the one captured before
        // wrapping.
        print(
            "... "
                + NdStrings.formatOne(
                    "RepositoryIsCreatedSuccessfully",
                    repositoryName));

    }

    /**
     * Builds a repository connection and a workspace connection, wraps the repository side in
     * native versioning when it is a workspace connection, and asks NdRomFactory to create the
     * workspace against it.
     */
    private void createWorkspace(Properties props) {
        // Get and verify 'repositoryType'
        String repTypeToken =
            props.getProperty(PROPERTY_REPOSITORY_TYPE);

        validateChoice(
            PROPERTY_REPOSITORY_TYPE,
            repTypeToken,
            REPOSITORY_TYPES);

        // Get and verify 'workspaceType'
        String workspaceTypeToken =
            props.getProperty(PROPERTY_WORKSPACE_TYPE);

        // The workspace may only be file, jdbc or ldap, and the Workspace role gives keys such as
        // jdbcWorkspaceUrl.
        validateChoice(
            PROPERTY_WORKSPACE_TYPE,
            workspaceTypeToken,
            SYSTEM_REPOSITORY_TYPES);

        NdRepositoryConnection repositoryConnection =
            createConnection(
                repTypeToken,
                NAME_REPOSITORY,
                props);

        NdWorkspaceConnection workspaceConnection =
            (NdWorkspaceConnection) createConnection(
                workspaceTypeToken,
                NAME_WORKSPACE,
                props);

        // File and jdbc connections are NdWorkspaceConnection instances, so they are wrapped
        // before the versioning cast below; other connections reach the cast unchanged.
        if (repositoryConnection instanceof NdWorkspaceConnection) {
            repositoryConnection =
                new NdNativeVersioningRepositoryConnection(
                    repositoryConnection);
        }

        try {
            NdRomFactory.createWorkspace(
                workspaceConnection,
                (NdVersioningRepositoryConnection) repositoryConnection);
        }
        catch (NdRomException e) {
            if (this.debug)
                e.printStackTrace();
            else
                printError(e.getMessage());
            System.exit(0);
        }

        // The reported name comes from the workspace connection, not from the repository.
        print(
            "... "
                + NdStrings.formatOne(
                    "WorkspaceIsCreatedSuccessfully",
                    workspaceConnection.getRepositoryName()));
    }

    /**
     * Copies the root of sourceRepo into targetRepo: items directly with their content and
     * attributes, and directories through copyDirectoryEntries. A directory named system is
     * skipped only at this level.
     */
    private void copyEntries(final NdRepository sourceRepo,
                             final NdRepository targetRepo,
                             final String userID)
            throws NdRepositoryException {
        // copy root repository entries, skipping the system folder
        final NdRepositoryEntry[] entries = sourceRepo.getRepositoryEntries();

        for (int i = 0; i < entries.length; i++) {
            final NdRepositoryEntry entry = entries[i];
            if (entry instanceof NdRepositoryItem) {
                // Each item is created in the target under the same name, then added with the
                // source content and the attributes read from the source.
                final NdRepositoryItem newItem = targetRepo.createRepositoryItem(entry.getName());
                targetRepo.addRepositoryItem(newItem, ((NdRepositoryItem) entry).getContent(), sourceRepo.getRepositoryEntryAttributes(entry));
                // With a non-empty user id, the two user attributes are then set to that id on the
                // new item.
                if (userID != null && userID.length() > 0) {
                    final NdRepositoryEntryAttribute[] attrs =
                            new NdRepositoryEntryAttribute[2];
                    attrs[0] =
                            new NdRepositoryEntryAttribute(
                                    "innovatorItemCreationId",
                                    userID);
                    attrs[1] =
                            new NdRepositoryEntryAttribute(
                                    "innovatorLastModifiedUser",
                                    userID);
                    targetRepo.setRepositoryEntryAttributes(newItem, attrs);
                }
            }
            else if (entry instanceof NdRepositoryDirectory && !entry.getName().equals("system")) {
                // Passing sourceRepo and targetRepo here compiles because NdRepository is an
                // NdRepositoryDirectory; sourceRepo is the parent from which the folder's
                // attributes are read.
                copyDirectoryEntries(
                        sourceRepo,
                        (NdRepositoryDirectory) entry,
                        targetRepo,
                        userID);
            }
        }
    }

    /**
     * Recreates sourceFolder under targetParent and fills it depth-first. The first parameter must
     * be the directory that contains sourceFolder, because entry attributes are always read from
     * the direct parent; the recursion keeps this true by passing sourceFolder as the next call's
     * first argument.
     */
    private void copyDirectoryEntries(final NdRepositoryDirectory sourceRepo,
        final NdRepositoryDirectory sourceFolder,
        final NdRepositoryDirectory targetParent,
        final String userID)
        throws NdRepositoryException {
        final NdRepositoryDirectory newFolder = targetParent.createRepositoryDirectory(sourceFolder.getName());
        // The new folder is added to its parent before any child is copied, so each child has an
        // existing folder to go into.
        targetParent.addRepositoryDirectory(newFolder, sourceRepo.getRepositoryEntryAttributes(sourceFolder));

        // copy the folder's entries, recursing into subfolders
        final NdRepositoryEntry[] entries = sourceFolder.getRepositoryEntries();
        // A null or empty listing leaves an empty folder in the target.
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
                final NdRepositoryEntry entry = entries[i];
                if (entry instanceof NdRepositoryItem) {
                    final NdRepositoryItem newItem = newFolder.createRepositoryItem(entry.getName());
                    newFolder.addRepositoryItem(newItem, ((NdRepositoryItem) entry).getContent(), sourceFolder.getRepositoryEntryAttributes(entry));
                    if (userID != null && userID.length() > 0) {
                        final NdRepositoryEntryAttribute[] attrs =
                                new NdRepositoryEntryAttribute[2];
                        attrs[0] =
                                new NdRepositoryEntryAttribute(
                                        "innovatorItemCreationId",
                                        userID);
                        attrs[1] =
                                new NdRepositoryEntryAttribute(
                                        "innovatorLastModifiedUser",
                                        userID);
                        newFolder.setRepositoryEntryAttributes(newItem, attrs);
                    }
                }
                else if (entry instanceof NdRepositoryDirectory) {
                    copyDirectoryEntries(
                            sourceFolder,
                            (NdRepositoryDirectory) entry,
                            newFolder,
                            userID);
                }
            }
        }
    }

    /**
     * Builds the user repository and system repository connections, reads the autoCheckin,
     * listChangedEntries and escapeFolders settings, and runs
     * NdDefaultRomAdmin.synchronizeSystemFolder with the system connection first and the user
     * repository second.
     */
    private void updateSystemTemplate(Properties props) {
        // Get and verify 'userRepositoryType'
        String uRepoTypeToken =
            props.getProperty(PROPERTY_USER_REPOSITORY_TYPE);

        validateChoice(
            PROPERTY_USER_REPOSITORY_TYPE,
            uRepoTypeToken,
            REPOSITORY_TYPES);

        // Get and verify 'systemRepositoryType'
        String sysRepTypeToken =
            props.getProperty(PROPERTY_SYSTEM_REPOSITORY_TYPE);

        validateChoice(
            PROPERTY_SYSTEM_REPOSITORY_TYPE,
            sysRepTypeToken,
            SYSTEM_REPOSITORY_TYPES);

        NdRepositoryConnection repositoryConnection =
            createConnection(
                uRepoTypeToken,
                NAME_REPOSITORY,
                props);

        NdRepositoryConnection systemConnection =
            createConnection(
                sysRepTypeToken,
                NAME_SYSTEM_REPOSITORY,
                props);

        // Only the exact lowercase string true enables these flags; True or TRUE leaves them
        // false.
        boolean autoCheckin =
            "true".equals(props.getProperty(PROPERTY_AUTO_CHECKIN));

        boolean listChangedEntries =
            "true".equals(props.getProperty(PROPERTY_LIST_CHANGED_ENTRIES));

        NdLocation[] escapes = null;
        String partsToken = props.getProperty(PROPERTY_ESCAPE_FOLDERS);

        // escapeFolders is a semicolon-separated list of absolute paths. For the value " /a; /b/c
        // ;", trimming gives "/a; /b/c ;", the trailing ; is dropped, and the tokens "/a" and "
        // /b/c " trim to /a and /b/c.
        if (partsToken != null && partsToken.length() > 0) {
            String escapeFoldersString = partsToken;
            escapeFoldersString = escapeFoldersString.trim();

            // Only one trailing ; is removed; StringTokenizer skips empty tokens anyway, so /a;;/b
            // also yields two paths.
            if (escapeFoldersString.endsWith(";"))
                escapeFoldersString =
                    escapeFoldersString.substring(
                        0,
                        escapeFoldersString.length() - 1);

            Vector escapeFolderVector = new Vector();

            for (StringTokenizer st = new StringTokenizer(
                escapeFoldersString,
                ";");
                st.hasMoreTokens();
                ) {
                String escapeFolder = st.nextToken().trim();

                // A token that is blank after trimming, such as the space in /a; ;/b, fails this
                // check and ends the run.
                if (!escapeFolder.startsWith("/"))
                    exitInvalidAbsoluteFolderPath(escapeFolder);

                escapeFolderVector.addElement(escapeFolder);
            }

            // escapes stays null when no token was found, e.g. for a value of ; or ;;; only.
            if (escapeFolderVector.size() > 0) {
                String[] escapeFolders =
                    new String[escapeFolderVector.size()];
                escapeFolderVector.copyInto(escapeFolders);

                escapes = new NdLocation[escapeFolderVector.size()];

                // Each path becomes an internal location, in the order it was written.
                for (int i = 0; i < escapeFolders.length; i++)
                    escapes[i] =
                        NdLocationFactory.createInternalLocation(
                            escapeFolders[i]);
            }
        }

        try {
            // The null and true arguments are the same ones importExport passes; autoCheckin is
            // the only flag taken from the command file.
            NdEntryUpdateInfo[] updatedRoots =
                new NdDefaultRomAdmin()
                    .synchronizeSystemFolder(
                        (NdWorkspaceConnection) systemConnection,
                        (NdWorkspaceConnection) repositoryConnection,
                        null,
                        true,
                        autoCheckin);

            if (listChangedEntries) {
                // update state: 2 = added, 1 = merged, 0 = updated
                for (int i = 0; i < updatedRoots.length; i++) {
                    NdEntryUpdateInfo rootInfo = updatedRoots[i];
                    // Each root's location is printed followed by dots under the matching message;
                    // a state other than 0, 1 or 2 prints nothing.
                    if (rootInfo.getUpdateState() == 2)
                        print(
                            NdStrings.formatOne(
                                "IsAdded",
                                rootInfo.getLocation().toString()
                                    + "......."));
                    else if (rootInfo.getUpdateState() == 1)
                        print(
                            NdStrings.formatOne(
                                "IsMerged",
                                rootInfo.getLocation().toString()
                                    + "......."));
                    else if (rootInfo.getUpdateState() == 0)
                        print(
                            NdStrings.formatOne(
                                "IsUpdated",
                                rootInfo.getLocation().toString()
                                    + "......."));
                }
            }
        }
        catch (NdRomException e) {
            if (this.debug)
                e.printStackTrace();
            else
                printError(e.getMessage());
            System.exit(0);
        }

        // Printed only when no exception ended the process.
        print("... " + NdStrings.getString("UpdateOfSystemTemplatesSuccessful"));
    }

    /**
     * Both sides are limited to file, jdbc or ldap, which lets importExport cast them to
     * NdWorkspaceConnection; the SourceRepository and TargetRepository roles give keys such as
     * fileSourceRepositoryFolder.
     */
    private void importExportRepositories(Properties props) {
        // Get and verify 'sourceType'
        String srcTypeToken =
            props.getProperty(PROPERTY_SOURCE_TYPE);

        validateChoice(
            PROPERTY_SOURCE_TYPE,
            srcTypeToken,
            SYSTEM_REPOSITORY_TYPES);

        // Get and verify 'targetType'
        String tgtTypeToken =
            props.getProperty(PROPERTY_TARGET_TYPE);

        validateChoice(
            PROPERTY_TARGET_TYPE,
            tgtTypeToken,
            SYSTEM_REPOSITORY_TYPES);

        NdRepositoryConnection sourceConnection =
            createConnection(
                srcTypeToken,
                NAME_SOURCE_REPOSITORY,
                props);

        NdRepositoryConnection targetConnection =
            createConnection(
                tgtTypeToken,
                NAME_TARGET_REPOSITORY,
                props);

        // The success line below is reached only when importExport returns normally.
        importExport(sourceConnection, targetConnection);

        print("... " + NdStrings.getString("RepositoryImportExportSuccessful"));
    }

    /**
     * Removes the storage of one repository through NdRepositoryUtil.deleteWorkspace; the type is
     * checked against the system list, so the cast to NdWorkspaceConnection holds.
     */
    private void deleteRepositoryStorage(Properties props) {
        // Get and verify 'repositoryType'
        String repTypeToken =
            props.getProperty(PROPERTY_REPOSITORY_TYPE);

        validateChoice(
            PROPERTY_REPOSITORY_TYPE,
            repTypeToken,
            SYSTEM_REPOSITORY_TYPES);

        NdRepositoryConnection repositoryConnection =
            createConnection(
                repTypeToken,
                NAME_REPOSITORY,
                props);

        NdRepositoryUtil util = new NdRepositoryUtil();

        try {
            util.deleteWorkspace((NdWorkspaceConnection) repositoryConnection);
        }
        catch (NdRepositoryException e) {
            if (this.debug)
                e.printStackTrace();
            else
                printError(e.getMessage());
            System.exit(0);
        }

        print("... " + NdStrings.getString("RemovalOfRepositoryStorageSuccessful"));
    }

    private void printJdbcTableCreationMissing(String label) {
        printError(
            NdStrings.formatOne("XMustBeProvidedForJdbcTableCreation", label));
    }

    /**
     * Creates the repository table from keys that use the bare jdbc prefix with no role:
     * jdbcDriver, jdbcTable, jdbcUrl, jdbcAccessor, jdbcUser, jdbcPassword, jdbcForceTableCreation
     * and jdbcVendor.
     */
    private void createJdbcTable(Properties props) {
        String namePrefix = TYPE_JDBC;
        boolean allowCreate = true;

        String driverToken =
            props.getProperty(namePrefix + LABEL_DRIVER);

        String tableToken =
            props.getProperty(namePrefix + LABEL_TABLE);

        String accessorToken =
            props.getProperty(namePrefix + LABEL_JDBC_ACCESSOR);

        String urlToken =
            props.getProperty(namePrefix + LABEL_URL);

        String usernameToken =
            props.getProperty(namePrefix + LABEL_JDBC_USER);

        String passwordToken =
            props.getProperty(namePrefix + LABEL_JDBC_PASSWORD);

        String forceCreateToken =
            props.getProperty(namePrefix + LABEL_FORCE_TABLE_CREATION);

        String vendorToken =
            props.getProperty(namePrefix + LABEL_VENDOR);

        // Driver, table and url are required, and all three are checked before the method decides
        // whether to proceed.
        if (driverToken == null || driverToken.length() == 0) {
            printJdbcTableCreationMissing(LABEL_DRIVER);
            allowCreate = false;
        }

        if (tableToken == null || tableToken.length() == 0) {
            printJdbcTableCreationMissing(LABEL_TABLE);
            allowCreate = false;
        }

        // A missing accessor falls back to the localized NoDescription text, which is then stored
        // as the repository name argument.
        if (accessorToken == null || accessorToken.length() == 0)
            accessorToken = NdStrings.getString("NoDescription");

        if (urlToken == null || urlToken.length() == 0) {
            printJdbcTableCreationMissing(LABEL_URL);
            allowCreate = false;
        }

        // With any required key missing, the method exits after its reports and prints no success
        // line.
        if (allowCreate) {
            Hashtable args = new Hashtable();
            args.put(
                "JDBC.driver",
                driverToken);
            args.put(
                "JDBC.database.url",
                urlToken);
            args.put(
                "JDBC.repository.table",
                tableToken);
            args.put(
                "com.quarilix.repository.base.repositoryname",
                accessorToken);

            // User and password are passed only when present; vendor is passed as read and may be
            // null.
            if (usernameToken != null)
                args.put(
                    "JDBC.username",
                    usernameToken);

            if (passwordToken != null)
                args.put(
                    "JDBC.password",
                    passwordToken);

            boolean forceCreate = false;
            // Unlike autoCheckin, this flag accepts true in any letter case.
            if (forceCreateToken != null
                && forceCreateToken.equalsIgnoreCase("true"))
                forceCreate = true;

            NdRepositoryUtil util = new NdRepositoryUtil();

            try {
                util.createJdbcTable(vendorToken, args, forceCreate);
            }
            catch (NdRepositoryException e) {
                if (this.debug)
                    e.printStackTrace();
                else
                    printError(e.getMessage());
                System.exit(0);
            }
        }
        else
            System.exit(0);

        print("... " + NdStrings.getString("CreateRepositoryTableSuccessful"));
    }

    // ********************************************************
    // *********************** Main ***************************
    // *********************** Main ***************************
    // ********************************************************

    // ########## Deprecated Support ##########

    private static void printReplacedNotice() {
        print("*** This utility has been replaced by the new enhanced ROM Admin utility tool! ***");
        print("    Please use the following command for the usage of the new ROM Admin command utility:");
        print("    java com.quarilix.template.repository.admin.NdRomAdminUtil -Help");
        // Ends the process with status 0.
        System.exit(0);
    }

    public static void main(String[] args) {
        // ########## Deprecates the Use of Older ROM Admin Utility ##########
        printReplacedNotice();
        
        // ########## Check Usage ##########
        
        if (args == null
            || (args.length != 1 && args.length != 2)) {
            // No arguments, or more than two, shows the usage text.
            printUsageAndExit();
        }

        String cfgFilePath = null;
        boolean debugEnabled = false;

        if (args.length == 1) {
            // A single argument must be a path; a lone -debug or other option shows usage.
            if (args[0].startsWith("-"))
                printUsageAndExit();
            else
                cfgFilePath = args[0];
        }

        if (args.length == 2) {
            // With two arguments, one must be -debug in any case and the other is taken as the
            // path, e.g. cmd.cfg -DEBUG. Two paths leave debugEnabled false and show usage.
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];

                if (arg.equalsIgnoreCase("-debug"))
                    debugEnabled = true;
                else
                    cfgFilePath = arg;
            }

            if (!debugEnabled)
                printUsageAndExit();
        }

        File cfgFile = new File(cfgFilePath);

        // A missing file stops the run before anything is loaded.
        if (!cfgFile.exists()) {
            printError(NdStrings.formatOne("CouldNotFindConfigurationFile", cfgFile));
            System.exit(0);
        }

        Properties props = new Properties();

        // A read error prints its message and the run goes on with whatever was loaded; when
        // nothing was loaded, run reports the missing action.
        try {
            props.load(new FileInputStream(cfgFile));
        }
        catch (IOException e) {
            printError(e.getMessage());
        }

        // A fresh instance runs the single action, and the debug flag reaches it through run.
        new NdRomAdminUtil().run(props, debugEnabled);
    }

    /* =======================================================
     * ===== Common Methods for Importing from/to Running ====
     * ====================== Instance =======================
     * ======================================================= */

    public void importExport(NdRepositoryConnection srcConn,
        NdRepositoryConnection tgtConn) {
        // The target connection's user becomes the id stamped on each copied item; a null or empty
        // user leaves items with only their copied attributes.
        String userID = tgtConn.getUser();

        try {
            // A null config for the source repository stops the run with the XIsPre60Repository
            // message; the target is checked the same way next.
            NdRepositoryConfig sourceConfig = NdRepositoryFactory.newRepository(
                    (NdWorkspaceConnection) srcConn).getRepositoryConfig();
            if (sourceConfig == null) {
                printError(NdStrings.formatOne("XIsPre60Repository", "SourceRepository"));
                System.exit(0);
            }

            NdRepositoryConfig targetConfig = NdRepositoryFactory.newRepository(
                    (NdWorkspaceConnection) tgtConn).getRepositoryConfig();
            if (targetConfig == null) {
                printError(NdStrings.formatOne("XIsPre60Repository", "TargetRepository"));
                System.exit(0);
            }

            // A repository whose config marks it as an attic repository with private workspace
            // support is refused, the source first and then the target.
            if (sourceConfig.isAtticRepository()
                    && sourceConfig.getRepositoryVersionManagerConfig().isPrivateWorkspaceSupported()) {
                printError(NdStrings.formatOne("XIsACMAtticRepository", "SourceRepository"));
                System.exit(0);
            }
            // The repositories used for copying are created only after their config checks pass.
            final NdRepository sourceRepo = NdRepositoryFactory.newRepository(
                    (NdWorkspaceConnection) srcConn);

            if (targetConfig.isAtticRepository()
                    && targetConfig.getRepositoryVersionManagerConfig().isPrivateWorkspaceSupported()) {
                printError(NdStrings.formatOne("XIsACMAtticRepository", "TargetRepository"));
                System.exit(0);
            }
            final NdRepository targetRepo = NdRepositoryFactory.newRepository(
                    (NdWorkspaceConnection) tgtConn);
            // Both repositories are opened before the target is inspected and any entries are
            // copied.
            sourceRepo.openConnection(1);
            targetRepo.openConnection(1);

            // check if tgtConn repository is empty
            NdRepositoryEntry[] tgtEntries =
                targetRepo.getRepositoryEntries();
            // The target counts as empty when its root holds nothing but the system folder and
            // com_quarilix_rom_config.cfg. Any other root entry stops the run, so entries are
            // only copied into an otherwise empty target.
            if (tgtEntries != null && tgtEntries.length > 0) {
                for (int i = 0; i < tgtEntries.length; i++) {
                    NdRepositoryEntry entry = tgtEntries[i];
                    if (!entry.getName().equals("system")
                        && !entry.getName().equals("com_quarilix_rom_config.cfg")) {
                        printError(NdStrings.formatOne("XIsNotEmpty", "TargetRepository"));
                        System.exit(0);
                    }
                }
            }

            // The converter check runs on the opened pair before any entry is written.
            new NdRepositoryConverterUtil().validateConverting(sourceRepo, targetRepo);

            // Copies everything except the root system folder, stamping userID on items; the
            // system folder is then handled by synchronizeSystemFolder, with source first and
            // autoCheckin false.
            copyEntries(sourceRepo, targetRepo, userID);

            // update system folder
            new NdDefaultRomAdmin().synchronizeSystemFolder(
                (NdWorkspaceConnection) srcConn,
                (NdWorkspaceConnection) tgtConn,
                null,
                true,
                false);
        } catch (NdWrappedException e) {
            // Only NdWrappedException is handled here: with debug on it prints the stack trace,
            // otherwise the message, and then exits.
            if (debug) {
                e.printStackTrace();
            } else {
                printError(e.getMessage());
            }
            System.exit(0);
        }
    }
}
