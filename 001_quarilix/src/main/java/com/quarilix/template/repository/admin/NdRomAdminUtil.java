/*
 * Command-line administration tool that turns an argument array into one repository or workspace
 * operation. `main` creates the tool, gives it a class-loading context and calls `execute`.
 * `execute` loads the admin extensions, handles the help forms, then picks a run method by the
 * first token. Each run method calls `parseArguments` to fill the connection, location and option
 * fields, checks the fields its command needs, and delegates to the `romAdmin` object, printing
 * any results. Failures travel as `NdRomException`s wrapped in an `NdRomAdminException`, which
 * `main` unwraps and prints one by one through `processException`.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdPromptCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.admin.extensions.NdRomAdminAutoFixer;
import com.quarilix.template.repository.admin.extensions.NdRomAdminExtension;
import com.quarilix.template.repository.admin.extensions.NdRomAdminExtensionContext;
import com.quarilix.template.repository.admin.extensions.NdRomAdminFixer;
import com.quarilix.template.repository.admin.extensions.WorkspaceAdminContext;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.config.NdRomConfigLoader;
import com.quarilix.template.repository.impl.NdPromProjectReleaseManagerContextFactory;
import com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.File;

/**
 * Command-line administration utility for repositories and workspaces.
 */
public class NdRomAdminUtil
{
   /**
    * `execute` compares command names with `args[0]` using `equalsIgnoreCase`, so
    * "createRepository" and "CREATEREPOSITORY" select the same run method. The help printers
    * concatenate the same constants verbatim.
    */
   private static final String CREATE_REPOSITORY_COMMAND = "createRepository";

   private static final String CREATE_WORKSPACE_COMMAND = "createWorkspace";

   private static final String REMOVE_REPOSITORY_COMMAND = "removeRepository";

   private static final String REMOVE_WORKSPACE_COMMAND = "removeWorkspace";

   private static final String IMPORT_WORKSPACE_COMMAND = "importWorkspace";

   private static final String EXPORT_WORKSPACE_COMMAND = "exportWorkspace";

   private static final String IMPORT_PROJECT_COMMAND = "importProject";

   private static final String EXPORT_PROJECT_COMMAND = "exportProject";

   private static final String EXPORT_IMPORT_WORKSPACE_COMMAND = "exportImportWorkspace";

   private static final String EXPORT_IMPORT_PROJECT_COMMAND = "exportImportProject";

   private static final String RELEASE_PROJECT_COMMAND = "releaseProject";

   private static final String SHOW_RELEASE_MANAGER_COMMAND = "showReleaseManager";

   private static final String SET_RELEASE_MANAGER_COMMAND = "setReleaseManager";

   private static final String PUBLISH_PROJECT_COMMAND = "publishProject";

   private static final String UPDATE_PUBLISHED_PROJECT_COMMAND = "updatePublishedProject";

   private static final String REPLACE_PUBLISHED_PROJECT_COMMAND = "replacePublishedProject";

   private static final String LIST_QUERIES_COMMAND = "listQueries";

   private static final String ADD_QUERY_COMMAND = "addQuery";

   private static final String REMOVE_QUERY_COMMAND = "removeQuery";

   private static final String LIST_FILTERS_COMMAND = "listFilters";

   private static final String ADD_FILTER_COMMAND = "addFilter";

   private static final String REMOVE_FILTER_COMMAND = "removeFilter";

   private static final String STATUS_COMMAND = "status";

   private static final String HISTORY_COMMAND = "history";

   private static final String UPDATE_COMMAND = "update";

   private static final String CHECKOUT_COMMAND = "checkout";

   private static final String CANCEL_CHECKOUT_COMMAND = "cancelCheckout";

   private static final String CHECKIN_COMMAND = "checkin";

   private static final String LABEL_COMMAND = "label";

   private static final String GET_LABELS_COMMAND = "getLabels";

   private static final String DELETE_LABEL_COMMAND = "deleteLabel";

   private static final String RESTORE_COMMAND = "restore";

   private static final String DELETE_COMMAND = "delete";

   private static final String DIFF_COMMAND = "diff";

   private static final String LIST_LOCKS_COMMAND = "listLocks";

   private static final String RELEASE_LOCKS_BY_USER_COMMAND = "releaseLocksByUser";

   private static final String CHANGE_CONFIG_COMMAND = "changeConfig";

   private static final String COMMIT_CONFIG_COMMAND = "commitConfig";

   private static final String UPDATE_CONFIG_COMMAND = "updateConfig";

   private static final String SIGN_REPOSITORY_CONFIG_COMMAND = "signRepositoryConfig";

   private static final String VERIFY_REPOSITORY_CONFIG_COMMAND = "verifyRepositoryConfig";

   private static final String SYNCHRONIZE_SYSTEM_FOLDER_COMMAND = "synchronizeSystemFolder";

   private static final String APPLY_FIX_COMMAND = "applyFix";

   private static final String LIST_FIXES_COMMAND = "listFixes";

   private static final String MIGRATE_SF_FORMS_COMMAND = "migrateSFForms";

   /**
    * Argument names like this one take their value from the next token. `parseArguments` matches
    * the name case-insensitively, moves the index onto the value and lets `checkArgumentValue`
    * reject a value that is absent or starts with '-'.
    */
   private static final String REPOSITORY_CONNECTION_ARGUMENT = "-repositoryConnection";

   /**
    * Public, like `PROJECT_LOCATION_ARGUMENT` and `AUTO_CHECKIN_OPTION`, so it is visible outside
    * this class; most other argument names are private.
    */
   public static final String WORKSPACE_CONNECTION_ARGUMENT = "-workspaceConnection";

   private static final String SYSTEM_CONNECTION_ARGUMENT = "-systemConnection";

   private static final String SOURCE_CONNECTION_ARGUMENT = "-sourceConnection";

   private static final String TARGET_CONNECTION_ARGUMENT = "-targetConnection";

   private static final String CONFIGURATION_ARGUMENT = "-configuration";

   private static final String REPOSITORY_CONFIGURATION_ARGUMENT = "-repositoryConfiguration";

   private static final String ENTRY_LOCATION_ARGUMENT = "-entryLocation";

   public static final String PROJECT_LOCATION_ARGUMENT = "-projectLocation";

   private static final String TARGET_PROJECT_LOCATION_ARGUMENT = "-targetProjectLocation";

   private static final String DIRECTORY_LOCATION_ARGUMENT = "-directoryLocation";

   private static final String ZIP_FILE_PATH_ARGUMENT = "-zipFilePath";

   /**
    * Stored in `revision` by `parseArguments` like any other value argument.
    */
   private static final String REVISION_ARGUMENT = "-rev";

   private static final String LABEL_ARGUMENT = "-label";

   private static final String USER_ARGUMENT = "-user";

   private static final String QUERY_FACTORY_ARGUMENT = "-queryFactory";

   /**
    * Restricts an operation to the given directory without recursion.
    */
   private static final String RECURSIVE_FLAG = "-l";

   /**
    * Stand-alone flags take no value; `parseArguments` only sets the matching boolean field. This
    * flag also decides, in `printUpdateInfo`, `runApplyFix` and `processException`, whether full
    * stack traces are printed instead of short messages.
    */
   private static final String VERBOSE_OPTION = "-verbose";

   private static final String AUTO_CHECK_IN_FLAG = "-autoCheckIn";

   /**
    * Alias of `AUTO_CHECK_IN_FLAG`, so both names refer to the same "-autoCheckIn" string that
    * `parseArguments` matches.
    */
   public static final String AUTO_CHECKIN_OPTION = AUTO_CHECK_IN_FLAG;

   private static final String REVERT_ON_ERROR_OPTION = "-revertOnError";

   private static final String RELEASE_FACTORY_ARGUMENT = "-releaseFactory";

   private static final String LOG_ARGUMENT = "-log";

   private static final String LOG_FACTORY_ARGUMENT = "-logFactory";

   private static final String FILTER_FACTORY_ARGUMENT = "-filterFactory";

   private static final String DISPLAY_NAME_OPTION = "-displayName";

   /**
    * The value after "-m" becomes `comment`, which release, publish, update, replace and checkin
    * all pass on.
    */
   private static final String COMMENT_OPTION = "-m";

   private static final String FLAT_OPTION = "-flat";

   /**
    * Its value is one of the two sub-project process words declared below; `runPublishProject`
    * turns it into an integer code.
    */
   private static final String SUB_PROJECT_PROCESS_OPTION = "-subProjectProcess";

   private static final String ENCRYPT_COMMAND = "encrypt";

   private static final String TEXT_ARGUMENT = "-text";

   private static final String CIPHER_NAME_ARGUMENT = "-cipherName";

   private static final String CIPHER_PARAMETER_FACTORY_ARGUMENT = "-cipherParameterFactory";

   private static final String ENCRYPTION_MANAGER_ARGUMENT = "-encryptionManager";

   private static final String TRIPLE_DES_CIPHER = "TripleDES";

   private static final String DEFAULT_CIPHER_PARAMETER_FACTORY_CLASS = "com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory";

   private static final String DEFAULT_ENCRYPTION_MANAGER_CLASS = "com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager";

   /**
    * The sample values below appear only in the encrypt help text built by `printCommandHelp`.
    */
   private static final String PLAIN_TEXT_SAMPLE = "PlainText";

   private static final String TRIPLE_DES_SAMPLE_CIPHER = "TripleDES";

   private static final String SAMPLE_CIPHER_PARAMETER_FACTORY_CLASS = "com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory";

   private static final String SAMPLE_ENCRYPTION_MANAGER_CLASS = "com.example.MyEncryptionManager";

   /**
    * Accepted values of -subProjectProcess. `runPublishProject` compares them case-insensitively
    * and maps "update" to 1, "replace" to 2 and anything else, including an absent option, to 0.
    */
   private static final String REPLACE_SUB_PROJECT_PROCESS = "replace";

   private static final String UPDATE_SUB_PROJECT_PROCESS = "update";

   private static final String ADD_LAST_CHECK_IN_ATTRIBUTES_OPTION = "-addLastCheckInAttributes";

   /**
    * Display names indexed by version status; negative statuses map to "Unknown".
    */
   private static final String[] VERSION_STATUS_NAMES = { "Unknown",
		   												  "LOCALLY_CREATED_BY_THIS_USER",
		   												  "LOCALLY_CREATED_BY_ANOTHER_USER",
		   												  "LOCALLY_MODIFIED_BY_THIS_USER",
		   												  "LOCALLY_MODIFIED_BY_ANOTHER_USER",
		   												  "UP_TO_DATE",
		   												  "IS_NOT_LOCAL",
		   												  "NEEDS_UPDATE",
		   												  "UNRESOLVED_CONFLICT",
		   												  "PREVIOUS_VERSION"};

   /**
    * Used as the program name in help lines. The short form is chosen whenever `NdDotNETLib`
    * reports .NET support enabled.
    */
   private static final String JAVA_USAGE_PREFIX = "java com.quarilix.template.repository.admin.NdRomAdminUtil";

   private static final String DOTNET_USAGE_PREFIX = "NdRomAdminUtil";

   private static final String[]	EMPTY_STRING_ARRAY = new String[0];

   /**
    * The sample file names carry a space on each side so they drop straight between argument
    * names. For example `WORKSPACE_CONNECTION_ARGUMENT` + `SAMPLE_WORKSPACE_CONNECTION_FILE` +
    * `VERBOSE_OPTION` yields "-workspaceConnection wsConnection.cfg -verbose".
    */
   private static final String SAMPLE_REPOSITORY_CONNECTION_FILE = " repConnection.cfg ";

   private static final String SAMPLE_REPOSITORY_CONFIGURATION_FILE = " repConfiguration.cfg ";

   private static final String SAMPLE_WORKSPACE_CONNECTION_FILE = " wsConnection.cfg ";

   private static final String SAMPLE_SYSTEM_CONNECTION_FILE = " admin.cfg ";

   private static final String SAMPLE_PROJECT_ZIP_FILE = " project.zip ";

   private static final String SAMPLE_SOURCE_CONNECTION_FILE = " ws1Connection.cfg ";

   private static final String SAMPLE_TARGET_CONNECTION_FILE = " ws2Connection.cfg ";

   private static final String SAMPLE_QA_WORKSPACE_FILE = " qaWorkspace.cfg ";

   private static final String SAMPLE_OPERATION_WORKSPACE_FILE = " operationWorkspace.cfg ";

   private static final String SAMPLE_QUERY_CLASS = " com.abc.MyQuery ";

   private static final String SAMPLE_LABEL = " myLabel ";

   private static final String SAMPLE_WORKSPACE_ZIP_FILE = " workspace.zip ";

   /**
    * Help topics shown after -H in `printUsage`. `execute` recognises the same words
    * case-insensitively as the second of exactly two tokens.
    */
   private static final String COMMANDS_HELP_TOPIC = "Commands";

   private static final String ARGUMENTS_HELP_TOPIC = "Arguments";

   private static final String OPTIONS_HELP_TOPIC = "Options";

   /**
    * The connection, location and value fields start null and are assigned only by
    * `parseArguments` and the load methods it calls. Each run method treats a null here as a
    * missing required argument and throws with a command-specific message.
    */
   private NdRepositoryConnection repositoryConnection = null;

   private NdWorkspaceConnection workspaceConnection = null;

   /**
    * Overwritten by whichever name-based load ran last, in either `loadRepositoryConnection` or
    * `loadWorkspaceConnection`. `getVersioningRepositoryConnection` passes it along when wrapping
    * `repositoryConnection`. With "-repositoryConnection repA -workspaceConnection wsB", both
    * loaded by name, it ends up holding the instance found for wsB.
    */
   private NdPromInstance promInstance = null;

   /**
    * The -systemConnection value is loaded through `loadWorkspaceConnection`, so it must resolve
    * to a workspace connection. Both `createRepository` and `synchronizeSystemFolder` require it.
    */
   private NdWorkspaceConnection systemConnection = null;

   private NdWorkspaceConnection sourceConnection = null;

   private NdWorkspaceConnection targetConnection = null;

   /**
    * Filled by `loadRomConfig` from -configuration. Required by createRepository and changeConfig.
    */
   private NdRomConfig romConfig = null;

   private NdLocation entryLocation = null;

   private NdLocation projectLocation = null;

   private NdLocation targetProjectLocation = null;

   private NdLocation directoryLocation = null;

   private String zipFilePath = null;

   private String revision = null;

   private String label = null;

   private String user = null;

   /**
    * Defaults to true so versioning commands cover a folder and everything below it. Only "-l"
    * switches it off, which limits the operation to the given directory.
    */
   private boolean recursive = true;

   private boolean verbose = false;

   private boolean addLastCheckInAttributes = false;

   /**
    * Set by -autoCheckIn. Forwarded to `synchronizeSystemFolder` only.
    */
   private boolean autoCheckIn = false;

   private boolean revertOnError = false;

   private boolean flat = false;

   /**
    * Stays null unless -subProjectProcess is given. `runPublishProject` then maps it to code 0.
    */
   private String subProjectProcess = null;

   private String logPath = null;

   private String releaseFactory = null;

   private String queryFactory = null;

   private String logFactory = null;

   private String filterFactory = null;

   private String plainText = null;

   private String cipherName = null;

   private String cipherParameterFactory = null;

   private String encryptionManager = null;

   /**
    * Defaults to the empty string rather than null, so a target context's "comment" property and
    * the checkin comment always receive a String even without -m. The same holds for `displayName`
    * below.
    */
   private String comment = "";

   private String displayName = "";

   /**
    * Must be set, as `main` does, before `execute` runs. Extension loading and the connection and
    * ROM configuration loaders receive it.
    */
   private NdClassLoadingContext classLoadingContext;

   /**
    * Set together with `repositoryConfigPath` by `loadRepositoryConfig`. `runSignRepositoryConfig`
    * writes the signed configuration back to that same path.
    */
   private NdRepositoryConfig repositoryConfig;

   private String repositoryConfigPath;

   /**
    * Null until `execute` fills it from `romAdmin`. `printCommandHelp`, `runApplyFix`,
    * `runListFixes` and extension dispatch all iterate it, so they depend on `execute` having run
    * first.
    */
   private NdRomAdminExtension[] extensions;

   /**
    * Every repository and workspace operation is delegated to this object. The run methods here
    * only validate arguments and print results.
    */
   private NdRomAdmin romAdmin = new NdDefaultRomAdmin();


   private void printEmptyLine()
   {
      System.out.println();
   }

   public NdRomAdminUtil()
   {
      super();
   }

   private void printLine( String line )
   {
   		System.out.println( line );
   }

   /**
    * Prints the general syntax line and the four -H forms, with text taken from `NdStrings` keys.
    * It is also the fallback for empty input, unrecognised -H requests and help for an unknown
    * command.
    */
   private void printUsage()
   {
   		String prefix;
   		if( NdDotNETLib.isDotNETSupportEnabled() )
   		{
   			prefix = DOTNET_USAGE_PREFIX;
   		}
   		else
   		{
   			prefix = JAVA_USAGE_PREFIX;
   		}

   		printLine( NdStrings.getString( "Usage" ) + " " + prefix + " <" + NdStrings.getString( "CommandName" ) + "> <" + NdStrings.getString( "Arguments" ) + "> <" + NdStrings.getString( "Options" ) + ">" );
		printLine( "\t" + NdStrings.getString( "ListCommandsAndDescription" ) );
		printLine( "\t\t" + prefix + " -H Commands" );
		printLine( "\t" + NdStrings.getString( "HelpSpecificCommand" ) );
		printLine( "\t\t" + prefix + " -H <Command-Name>" );
		printLine( "\t" + NdStrings.getString( "ListArgumentDescription" ) );
		printLine( "\t\t" + prefix + " -H " + ARGUMENTS_HELP_TOPIC );
		printLine( "\t" + NdStrings.getString( "ListOptionsDescription" ) );
		printLine( "\t\t" + prefix + " -H " + OPTIONS_HELP_TOPIC );
   	}

   /**
    * Lists the built-in commands only. Commands contributed by extensions are reachable through
    * "-H <name>" instead.
    */
   private void printCommandList()
   {
   		String prefix;
   		if( NdDotNETLib.isDotNETSupportEnabled() )
   		{
   			prefix = DOTNET_USAGE_PREFIX;
   		}
   		else
   		{
   			prefix = JAVA_USAGE_PREFIX;
   		}

   		printLine( NdStrings.getString( "RomAdminUtilityCommandList" ) );

   		// Tab counts differ per line so descriptions line up at 8-column tab stops.
   		// "createRepository" is 16 characters and gets two tabs, "createWorkspace" is 15 and gets
   		// three, and both descriptions start at column 40.
   		printLine( "\t" + CREATE_REPOSITORY_COMMAND + "\t\t" + NdStrings.getString( "CreateARepository" ) );

   		printLine( "\t" + CREATE_WORKSPACE_COMMAND + "\t\t\t" + NdStrings.getString( "CreateAWorkspace" ) );

   		printLine( "\t" + REMOVE_REPOSITORY_COMMAND + "\t\t" + NdStrings.getString( "RemoveARepository" ) );

   		printLine( "\t" + REMOVE_WORKSPACE_COMMAND + "\t\t\t" + NdStrings.getString( "RemoveAWorkspace" ) );

   		printLine( "\t" + IMPORT_WORKSPACE_COMMAND + "\t\t\t" + NdStrings.getString( "ImportAWorkspaceFromAZipFile" ) );

   		printLine( "\t" + EXPORT_WORKSPACE_COMMAND + "\t\t\t" + NdStrings.getString( "ExportAWorkspaceIntoAZipFile" ) );

   		printLine( "\t" + IMPORT_PROJECT_COMMAND + "\t\t\t" + NdStrings.getString( "ImportAProjectFromAZipFile" ) );

   		printLine( "\t" + EXPORT_PROJECT_COMMAND + "\t\t\t" + NdStrings.getString( "ExportAProjectIntoAZipFile" ) );

   		printLine( "\t" + EXPORT_IMPORT_WORKSPACE_COMMAND + "\t\t" + NdStrings.getString( "ExportAWorkspaceIntoAnotherWorkspace" ) );

   		printLine( "\t" + EXPORT_IMPORT_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ExportAProjectIntoAnotherWorkspace" ) );

   		printLine( "\t" + RELEASE_PROJECT_COMMAND + "\t\t\t" + NdStrings.getString( "ReleaseAProject" ) );

   		printLine( "\t" + SHOW_RELEASE_MANAGER_COMMAND + "\t\t" + NdStrings.getString( "ShowReleaseManagerClass" ) );

   		printLine( "\t" + SET_RELEASE_MANAGER_COMMAND + "\t\t" + NdStrings.getString( "SetAReleaseManagerClass" ) );

   		printLine( "\t" + PUBLISH_PROJECT_COMMAND + "\t\t\t" + NdStrings.getString( "PublishCrossWorkspaceReleaseAProject" ) );

   		printLine( "\t" + UPDATE_PUBLISHED_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "UpdateAPreviouslyPublishedProjectWithContentsFromAnUpdatedVersion" ) );

   		printLine( "\t" + REPLACE_PUBLISHED_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ReplaceTheContentsOfAPreviouslyPublishedProjectWithContentsFromAnUpdatedVersion" ) );

   		printLine( "\t" + LIST_QUERIES_COMMAND + "\t\t\t" + NdStrings.getString( "ListConfiguredJavaQueries" ) );

   		printLine( "\t" + ADD_QUERY_COMMAND + "\t\t\t" + NdStrings.getString( "AddAJavaQuery" ) );

   		printLine( "\t" + REMOVE_QUERY_COMMAND + "\t\t\t" + NdStrings.getString( "RemoveAJavaQuery" ) );

   		printLine( "\t" + STATUS_COMMAND + "\t\t\t\t" + NdStrings.getString( "ShowEntryVersioningStatus" ) );

   		printLine( "\t" + HISTORY_COMMAND + "\t\t\t\t" + NdStrings.getString( "ShowEntryVersioningHistory" ) );

   		printLine( "\t" + UPDATE_COMMAND + "\t\t\t\t" + NdStrings.getString( "UpdateAWorkspaceEntry" ) );

   		printLine( "\t" + CHECKOUT_COMMAND + "\t\t\t" + NdStrings.getString( "CheckoutAWorkspaceEntry" ) );

   		printLine( "\t" + CANCEL_CHECKOUT_COMMAND + "\t\t\t" + NdStrings.getString( "CancelCheckoutForACheckedOutEntry" ) );

   		printLine( "\t" + CHECKIN_COMMAND + "\t\t\t\t" + NdStrings.getString( "CheckinAWorkspaceEntry" ) );

   		printLine( "\t" + LABEL_COMMAND + "\t\t\t\t" + NdStrings.getString( "AddALabelToAWorkspaceEntry" ) );

   		printLine( "\t" + GET_LABELS_COMMAND + "\t\t\t" + NdStrings.getString( "GetAllLabelsForAWorkspaceEntry" ) );

   		printLine( "\t" + DELETE_LABEL_COMMAND + "\t\t\t" + NdStrings.getString( "DeleteTheLabelFromTheWorkspaceEntryInTheVersioningSystem" ) );

   		printLine( "\t" + DELETE_COMMAND + "\t\t\t\t" + NdStrings.getString( "LogicallyDeleteAWorkspaceEntry" ) );

   		printLine( "\t" + RESTORE_COMMAND + "\t\t\t\t" + NdStrings.getString( "RestoreAVersioningDeletedWorkspaceEntry" ) );

   		printLine( "\t" + LIST_LOCKS_COMMAND + "\t\t\t" + NdStrings.getString( "ListLockedEntries" ) );

   		printLine( "\t" + RELEASE_LOCKS_BY_USER_COMMAND + "\t\t" + NdStrings.getString( "ReleaseLockedEntriesThatAreLockedByAGivenUser" ) );

   		printLine( "\t" + CHANGE_CONFIG_COMMAND + "\t\t\t" + NdStrings.getString( "ChangeWorkspaceROMConfiguration" ) );

   		printLine( "\t" + COMMIT_CONFIG_COMMAND + "\t\t\t" + NdStrings.getString( "CommitWorkspaceROMConfigurationChanges" ) );

   		printLine( "\t" + UPDATE_CONFIG_COMMAND + "\t\t\t" + NdStrings.getString( "UpdateWorkspaceROMConfigurationFromVersioningRepository" ) );

   		printLine( "\t" + SYNCHRONIZE_SYSTEM_FOLDER_COMMAND + "\t\t" + NdStrings.getString( "SynchronizeWorkspaceSystemFolder" ) );

   		printLine( "\t" + APPLY_FIX_COMMAND + "\t\t\t" + NdStrings.getString( "ApplyFixToAWorkspace" ) );

   		printLine( "\t" + SIGN_REPOSITORY_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "SignRepositoryConfigurationFile" ) );

   		printLine( "\t" + VERIFY_REPOSITORY_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "VerifyRepositoryConfigurationFileSignatures" ) );

   		printLine( "\t" + ENCRYPT_COMMAND + "\t\t\t\t" + NdStrings.getString( "Encrypt" ) );

   		// The footer repeats how to ask about one command, which `execute` routes to
   		// `printCommandHelp`.
   		printLine( NdStrings.getString( "HelpSpecificCommand" ) );
		printLine( "\t" + prefix + " -H <" + NdStrings.getString( "CommandName" ) + ">" );

   }

   private void printInvalidArgument( String argument )
   {
   		printLine( NdStrings.formatString( "ErrorIsAnInvalidCommandArgument", argument ) );
		printUsage();
   }

   /**
    * Prints one command's description, required arguments, options and a sample line assembled
    * from the constants. Names are compared with case-sensitive `equals`, unlike dispatch in
    * `execute`. So "-H Status" matches no branch, finds no extension with that exact name, and
    * reports an invalid command.
    */
   private void printCommandHelp( String commandName )
   {
   		String prefix;
   		if( NdDotNETLib.isDotNETSupportEnabled() )
   		{
   			// Unlike the other printers, the prefix carries a trailing space, so each sample line
   			// can append the command name directly.
   			prefix = DOTNET_USAGE_PREFIX + " ";
   		}
   		else
   		{
   			prefix = JAVA_USAGE_PREFIX + " ";
   		}

   		if( CREATE_REPOSITORY_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + CREATE_REPOSITORY_COMMAND + "\t" + NdStrings.getString( "ToCreateARepository" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + REPOSITORY_CONNECTION_ARGUMENT + "; " + SYSTEM_CONNECTION_ARGUMENT + "; " + CONFIGURATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// Traced for this branch, the sample line reads "<prefix> createRepository
   			// -repositoryConnection repConnection.cfg -systemConnection admin.cfg -configuration
   			// repConfiguration.cfg -verbose". Each sample constant supplies the spaces around
   			// itself.
   			printLine( "\t" + prefix + CREATE_REPOSITORY_COMMAND + " " + REPOSITORY_CONNECTION_ARGUMENT + SAMPLE_REPOSITORY_CONNECTION_FILE + SYSTEM_CONNECTION_ARGUMENT + SAMPLE_SYSTEM_CONNECTION_FILE + CONFIGURATION_ARGUMENT + SAMPLE_REPOSITORY_CONFIGURATION_FILE + VERBOSE_OPTION );
   		}
   		else if( CREATE_WORKSPACE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + CREATE_WORKSPACE_COMMAND + "\t" + NdStrings.getString( "ToCreateAWorkspace" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + REPOSITORY_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + CREATE_WORKSPACE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + REPOSITORY_CONNECTION_ARGUMENT + SAMPLE_REPOSITORY_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( REMOVE_REPOSITORY_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + REMOVE_REPOSITORY_COMMAND + "\t" + NdStrings.getString( "ToRemoveARepository" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + REPOSITORY_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + REMOVE_REPOSITORY_COMMAND + " " + REPOSITORY_CONNECTION_ARGUMENT + SAMPLE_REPOSITORY_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( REMOVE_WORKSPACE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + REMOVE_WORKSPACE_COMMAND + "\t" + NdStrings.getString( "ToRemoveAWorkspace" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + REMOVE_WORKSPACE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( IMPORT_WORKSPACE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + IMPORT_WORKSPACE_COMMAND + "\t" + NdStrings.getString( "ImportAWorkspaceFromAZipFile" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ZIP_FILE_PATH_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + IMPORT_WORKSPACE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ZIP_FILE_PATH_ARGUMENT + SAMPLE_WORKSPACE_ZIP_FILE + VERBOSE_OPTION );
   		}
   		else if( EXPORT_WORKSPACE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + EXPORT_WORKSPACE_COMMAND + "\t" + NdStrings.getString( "ExportAWorkspaceIntoAZipFile" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ZIP_FILE_PATH_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + EXPORT_WORKSPACE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ZIP_FILE_PATH_ARGUMENT + SAMPLE_WORKSPACE_ZIP_FILE + VERBOSE_OPTION );
   		}
   		else if( IMPORT_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + IMPORT_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ImportAProjectFromAZipFile" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + DIRECTORY_LOCATION_ARGUMENT + "; " + ZIP_FILE_PATH_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + FLAT_OPTION  + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// Quoted literals such as " \"/Project Folder\" " include their own spaces and quotes,
   			// so the printed sample can be pasted into a shell with the space kept inside the
   			// location.
   			printLine( "\t" + prefix + IMPORT_PROJECT_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + DIRECTORY_LOCATION_ARGUMENT + " \"/Project Folder\" " + ZIP_FILE_PATH_ARGUMENT + SAMPLE_PROJECT_ZIP_FILE + VERBOSE_OPTION );
   		}
   		else if( EXPORT_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + EXPORT_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ExportAProjectIntoAZipFile" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + PROJECT_LOCATION_ARGUMENT + "; " + ZIP_FILE_PATH_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + EXPORT_PROJECT_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + PROJECT_LOCATION_ARGUMENT + " \"/Project Folder/MyProject\" " + ZIP_FILE_PATH_ARGUMENT + SAMPLE_PROJECT_ZIP_FILE + VERBOSE_OPTION );
   		}
   		else if( EXPORT_IMPORT_WORKSPACE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + EXPORT_IMPORT_WORKSPACE_COMMAND + "\t\t" + NdStrings.getString( "ExportAWorkspaceIntoAnotherWorkspace" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + SOURCE_CONNECTION_ARGUMENT + "; " + TARGET_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + EXPORT_IMPORT_WORKSPACE_COMMAND + " " + SOURCE_CONNECTION_ARGUMENT + SAMPLE_SOURCE_CONNECTION_FILE + TARGET_CONNECTION_ARGUMENT + SAMPLE_TARGET_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( EXPORT_IMPORT_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + EXPORT_IMPORT_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ExportAProjectIntoAnotherWorkspace" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + SOURCE_CONNECTION_ARGUMENT + "; " + PROJECT_LOCATION_ARGUMENT + "; " + TARGET_CONNECTION_ARGUMENT + "; " + DIRECTORY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + FLAT_OPTION + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + EXPORT_IMPORT_PROJECT_COMMAND + " " + SOURCE_CONNECTION_ARGUMENT + SAMPLE_SOURCE_CONNECTION_FILE + PROJECT_LOCATION_ARGUMENT + " \"/Project Folder/MyProject\" " + TARGET_CONNECTION_ARGUMENT + SAMPLE_TARGET_CONNECTION_FILE + DIRECTORY_LOCATION_ARGUMENT + " \"/Imported Project Folder\" " + VERBOSE_OPTION );
   		}
   		else if( RELEASE_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + RELEASE_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ReleaseAProject" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + PROJECT_LOCATION_ARGUMENT + "; " + DIRECTORY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + DISPLAY_NAME_OPTION + "; " + COMMENT_OPTION + "; " + FLAT_OPTION + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// Shows every value option of releaseProject together. -displayName and -m each take
   			// the quoted string that follows them.
   			printLine( "\t" + prefix + RELEASE_PROJECT_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + PROJECT_LOCATION_ARGUMENT + " \"/Project Folder/MyProject\" " + DIRECTORY_LOCATION_ARGUMENT + " \"/Released Project Folder\" " + DISPLAY_NAME_OPTION + " \"Released MyProject\" " + COMMENT_OPTION + " \"The first release\" " + VERBOSE_OPTION );
   		}
   		else if( SHOW_RELEASE_MANAGER_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + SHOW_RELEASE_MANAGER_COMMAND + "\t\t" + NdStrings.getString( "ShowReleaseManagerClass" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + SHOW_RELEASE_MANAGER_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( SET_RELEASE_MANAGER_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + SET_RELEASE_MANAGER_COMMAND + "\t\t" + NdStrings.getString( "SetAReleaseManagerClass" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + RELEASE_FACTORY_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + SET_RELEASE_MANAGER_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + RELEASE_FACTORY_ARGUMENT + " com.abc.customizedReleaseManager " + VERBOSE_OPTION );
   		}
   		else if( PUBLISH_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + PUBLISH_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "PublishCrossWorkspaceReleaseAProject" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + SOURCE_CONNECTION_ARGUMENT + "; " + PROJECT_LOCATION_ARGUMENT + "; " +  TARGET_CONNECTION_ARGUMENT + "; " + DIRECTORY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + DISPLAY_NAME_OPTION + "; " + COMMENT_OPTION + "; " + FLAT_OPTION + "; " + SUB_PROJECT_PROCESS_OPTION + "; " + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// The sample uses `REPLACE_SUB_PROJECT_PROCESS`, which `runPublishProject` turns into
   			// code 2.
   			printLine( "\t" + prefix + PUBLISH_PROJECT_COMMAND + " " + SOURCE_CONNECTION_ARGUMENT + SAMPLE_QA_WORKSPACE_FILE + PROJECT_LOCATION_ARGUMENT + " \"/Project Folder/MyProject\" " + TARGET_CONNECTION_ARGUMENT + SAMPLE_OPERATION_WORKSPACE_FILE + DIRECTORY_LOCATION_ARGUMENT + " \"/Published Project Folder\" " + DISPLAY_NAME_OPTION + " \"Published MyProject\" " + COMMENT_OPTION + " \"The first publish\" " + SUB_PROJECT_PROCESS_OPTION + " " + REPLACE_SUB_PROJECT_PROCESS + " " + VERBOSE_OPTION );
   		}
   		else if( UPDATE_PUBLISHED_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + UPDATE_PUBLISHED_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "UpdateAProject" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + SOURCE_CONNECTION_ARGUMENT + "; " + PROJECT_LOCATION_ARGUMENT + "; " +  TARGET_CONNECTION_ARGUMENT + "; " + TARGET_PROJECT_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + COMMENT_OPTION + "; " + VERBOSE_OPTION + "; " + REVERT_ON_ERROR_OPTION + "; " + FLAT_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// The update and replace samples use -targetProjectLocation rather than
   			// -directoryLocation, matching the fields that `runUpdatePublishedProject` and
   			// `runReplacePublishedProject` check.
   			printLine( "\t" + prefix + UPDATE_PUBLISHED_PROJECT_COMMAND + " " + SOURCE_CONNECTION_ARGUMENT + SAMPLE_QA_WORKSPACE_FILE + PROJECT_LOCATION_ARGUMENT + " \"/Project Folder/MyProject\" " + TARGET_CONNECTION_ARGUMENT + SAMPLE_OPERATION_WORKSPACE_FILE + TARGET_PROJECT_LOCATION_ARGUMENT + " \"/Published Project\" " + COMMENT_OPTION + " \"update from MyProject\" " + VERBOSE_OPTION + " " + REVERT_ON_ERROR_OPTION );
   		}
   		else if( REPLACE_PUBLISHED_PROJECT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + REPLACE_PUBLISHED_PROJECT_COMMAND + "\t\t" + NdStrings.getString( "ReplaceAProject" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + SOURCE_CONNECTION_ARGUMENT + "; " + PROJECT_LOCATION_ARGUMENT + "; " +  TARGET_CONNECTION_ARGUMENT + "; " + TARGET_PROJECT_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + COMMENT_OPTION + "; " + VERBOSE_OPTION + "; " + REVERT_ON_ERROR_OPTION + "; " + FLAT_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + REPLACE_PUBLISHED_PROJECT_COMMAND + " " + SOURCE_CONNECTION_ARGUMENT + SAMPLE_QA_WORKSPACE_FILE + PROJECT_LOCATION_ARGUMENT + " \"/Project Folder/MyProject\" " + TARGET_CONNECTION_ARGUMENT + SAMPLE_OPERATION_WORKSPACE_FILE + TARGET_PROJECT_LOCATION_ARGUMENT + " \"/Published Project\" " + COMMENT_OPTION + " \"Replaced with MyProject\" " + VERBOSE_OPTION + " " + REVERT_ON_ERROR_OPTION );
   		}
   		else if( LIST_QUERIES_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + LIST_QUERIES_COMMAND + "\t\t" + NdStrings.getString( "ListConfiguredJavaQueries" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + LIST_QUERIES_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( ADD_QUERY_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + ADD_QUERY_COMMAND + "\t\t" + NdStrings.getString( "AddAJavaQuery" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + QUERY_FACTORY_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + ADD_QUERY_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + QUERY_FACTORY_ARGUMENT + SAMPLE_QUERY_CLASS + VERBOSE_OPTION );
   		}
   		else if( REMOVE_QUERY_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + REMOVE_QUERY_COMMAND + "\t\t" + NdStrings.getString( "RemoveAJavaQuery" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + QUERY_FACTORY_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + REMOVE_QUERY_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + QUERY_FACTORY_ARGUMENT + SAMPLE_QUERY_CLASS + VERBOSE_OPTION );
   		}
   		else if( STATUS_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + STATUS_COMMAND + "\t\t" + NdStrings.getString( "ShowEntryVersioningStatus" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// The status, history, update, checkout, cancelCheckout and checkin samples all follow
   			// the same shape: a workspace connection, an entry location, then flags such as -l and
   			// -verbose.
   			printLine( "\t" + prefix + STATUS_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder\" " + VERBOSE_OPTION );
   		}
   		else if( HISTORY_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + HISTORY_COMMAND + "\t\t" + NdStrings.getString( "ShowEntryVersioningHistory" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + HISTORY_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder\" " + VERBOSE_OPTION );
   		}
   		else if( UPDATE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + UPDATE_COMMAND + "\t\t" + NdStrings.getString( "UpdateAWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + UPDATE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder\" " + VERBOSE_OPTION );
   		}
   		else if( CHECKOUT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + CHECKOUT_COMMAND + "\t\t" + NdStrings.getString( "CheckoutAWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + CHECKOUT_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder/Function1\" " + VERBOSE_OPTION );
   		}
   		else if( CANCEL_CHECKOUT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + CANCEL_CHECKOUT_COMMAND + "\t\t" + NdStrings.getString( "CancelCheckoutForACheckedOutEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + CANCEL_CHECKOUT_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder/Function1\" " + VERBOSE_OPTION );
   		}
   		else if( CHECKIN_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + CHECKIN_COMMAND + "\t\t" + NdStrings.getString( "CheckinAWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + COMMENT_OPTION + "; " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + CHECKIN_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder\" " + COMMENT_OPTION + " \"Test Versioning\" " + VERBOSE_OPTION );
   		}
   		else if( LABEL_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + LABEL_COMMAND + "\t\t" + NdStrings.getString( "AddALabelToAWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT + "; " + LABEL_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + LABEL_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder\" " + LABEL_ARGUMENT + SAMPLE_LABEL + VERBOSE_OPTION );
   		}
   		else if( GET_LABELS_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + GET_LABELS_COMMAND + "\t\t" + NdStrings.getString( "GetAllLabelsForAWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + GET_LABELS_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder/function1\" " + VERBOSE_OPTION );
   		}
   		else if( DELETE_LABEL_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + DELETE_LABEL_COMMAND + "\t\t" + NdStrings.getString( "DeleteTheLabelFromTheWorkspaceEntryInTheVersioningSystem" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT + "; " + LABEL_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + DELETE_LABEL_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder/function1\" " + LABEL_ARGUMENT + SAMPLE_LABEL + VERBOSE_OPTION );
   		}
   		else if( DELETE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + DELETE_COMMAND + "\t\t" + NdStrings.getString( "LogicallyDeleteAWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + RECURSIVE_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + DELETE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder/Ruleset1\" " + VERBOSE_OPTION );
   		}
   		else if( RESTORE_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + RESTORE_COMMAND + "\t\t" + NdStrings.getString( "RestoreAVersioningDeletedWorkspaceEntry" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + ENTRY_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + RESTORE_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ENTRY_LOCATION_ARGUMENT + " \"/Project1 Folder/Ruleset1\" " + VERBOSE_OPTION );
   		}
   		else if( LIST_LOCKS_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + LIST_LOCKS_COMMAND + "\t\t" + NdStrings.getString( "ListLockedEntries" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + REPOSITORY_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + LIST_LOCKS_COMMAND + " " + REPOSITORY_CONNECTION_ARGUMENT + SAMPLE_REPOSITORY_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( RELEASE_LOCKS_BY_USER_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + RELEASE_LOCKS_BY_USER_COMMAND + "\t\t" + NdStrings.getString( "ReleaseLockedEntriesThatAreLockedByAGivenUser" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + REPOSITORY_CONNECTION_ARGUMENT + "; " + DIRECTORY_LOCATION_ARGUMENT + "; " + USER_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// The sample releases locks under the root location "/" for the user "user1".
   			printLine( "\t" + prefix + RELEASE_LOCKS_BY_USER_COMMAND + " " + REPOSITORY_CONNECTION_ARGUMENT + SAMPLE_REPOSITORY_CONNECTION_FILE + DIRECTORY_LOCATION_ARGUMENT + " \"/\" " + USER_ARGUMENT + " user1 " + VERBOSE_OPTION );
   		}
   		else if( CHANGE_CONFIG_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + CHANGE_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "ChangeWorkspaceROMConfiguration" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT + "; " + CONFIGURATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + CHANGE_CONFIG_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + CONFIGURATION_ARGUMENT + " \"myNewConfiguration.cfg\" " + VERBOSE_OPTION );
   		}
   		else if( COMMIT_CONFIG_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + COMMIT_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "CommitLocalNonSharedWorkspaceROMConfigurationChanges" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + COMMIT_CONFIG_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( UPDATE_CONFIG_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + UPDATE_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "UpdateLocalNonSharedWorkspaceROMConfigurationFromVersioningRepository" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + UPDATE_CONFIG_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + VERBOSE_OPTION );
   		}
   		else if( SIGN_REPOSITORY_CONFIG_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + SIGN_REPOSITORY_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "SignRepositoryConfigurationFile" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + REPOSITORY_CONFIGURATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( "\t" + prefix + SIGN_REPOSITORY_CONFIG_COMMAND + " " + REPOSITORY_CONFIGURATION_ARGUMENT + SAMPLE_REPOSITORY_CONFIGURATION_FILE + VERBOSE_OPTION );
   		}
   		else if( VERIFY_REPOSITORY_CONFIG_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + VERIFY_REPOSITORY_CONFIG_COMMAND + "\t\t" + NdStrings.getString( "VerifyRepositoryConfigurationFileSignatures" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + REPOSITORY_CONFIGURATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( "\t" + prefix + VERIFY_REPOSITORY_CONFIG_COMMAND + " " + REPOSITORY_CONFIGURATION_ARGUMENT + SAMPLE_REPOSITORY_CONFIGURATION_FILE + VERBOSE_OPTION );
   		}
   		else if( SYNCHRONIZE_SYSTEM_FOLDER_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + SYNCHRONIZE_SYSTEM_FOLDER_COMMAND + "\t\t" + NdStrings.getString( "SynchronizeWorkspaceSystemFolder" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + SYSTEM_CONNECTION_ARGUMENT + "; " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + DIRECTORY_LOCATION_ARGUMENT + "; " + RECURSIVE_FLAG + "; " + AUTO_CHECK_IN_FLAG + "; " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// The sample passes " system " as the directory location. `runSynchronizeSystemFolder`
   			// falls back to `NdRomConstants.SYSTEM_FOLDER_LOCATION` when none is given.
   			printLine( "\t" + prefix + SYNCHRONIZE_SYSTEM_FOLDER_COMMAND + " " + SYSTEM_CONNECTION_ARGUMENT + SAMPLE_SYSTEM_CONNECTION_FILE + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + DIRECTORY_LOCATION_ARGUMENT + " system " + VERBOSE_OPTION );
   		}
   		else if( APPLY_FIX_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + APPLY_FIX_COMMAND + "\t\t" + NdStrings.getString( "ApplyFixToAWorkspace" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + WORKSPACE_CONNECTION_ARGUMENT );
   			// -projectLocation is listed as optional for applyFix.
   			printLine( NdStrings.getString( "OptionalArguments" ) + "\t: " + PROJECT_LOCATION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + ADD_LAST_CHECK_IN_ATTRIBUTES_OPTION + "; " + VERBOSE_OPTION+";"+AUTO_CHECKIN_OPTION);
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			printLine( "\t" + prefix + APPLY_FIX_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "or" ) );
   			printLine( "\t" + prefix + APPLY_FIX_COMMAND + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE + ADD_LAST_CHECK_IN_ATTRIBUTES_OPTION + " " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "LastCheckInAttributesOptionWarning" ) );
   		}
   		else if( LIST_FIXES_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + LIST_FIXES_COMMAND + "\t\t" + NdStrings.getString( "ListAvailableFixes" ) );
   			printLine( NdStrings.getString( "UsageSample" ) );
   			printLine( "\t" + prefix + LIST_FIXES_COMMAND );
   		}
   		else if( MIGRATE_SF_FORMS_COMMAND.equals( commandName ) )
   		{
   			// This branch prints a single message and no usage details.
   			printLine( NdStrings.getString( "SmartFormsIsObsolete" ) );
   		}
   		else if( ENCRYPT_COMMAND.equals( commandName ) )
   		{
   			printLine( NdStrings.getString( "Command" ) + "\t\t\t: " + ENCRYPT_COMMAND + "\t" + NdStrings.getString( "Encrypt" ) );
   			printLine( NdStrings.getString( "RequiredArguments" ) + "\t: " + TEXT_ARGUMENT );
   			printLine( NdStrings.getString( "OptionalArguments" ) + "\t: " + CIPHER_NAME_ARGUMENT + "; " + CIPHER_PARAMETER_FACTORY_ARGUMENT + "; " + ENCRYPTION_MANAGER_ARGUMENT + "; " + WORKSPACE_CONNECTION_ARGUMENT );
   			printLine( NdStrings.getString( "CommandOptions" ) + "\t\t: " + VERBOSE_OPTION );
   			printLine( NdStrings.getString( "UsageSample" ) + " --->" );
   			// Three encrypt forms are shown: text alone, text with an explicit cipher, parameter
   			// factory and encryption manager, and text with a workspace connection. `runEncrypt`
   			// handles the first two in its non-workspace branch and the third in its workspace
   			// branch.
   			printLine( "\t" + prefix + ENCRYPT_COMMAND + " " + TEXT_ARGUMENT + " " + PLAIN_TEXT_SAMPLE );
   			printLine( "or" );
   			printLine( "\t" + prefix + ENCRYPT_COMMAND + " " + TEXT_ARGUMENT + " " + PLAIN_TEXT_SAMPLE + " " + CIPHER_NAME_ARGUMENT + " " + TRIPLE_DES_SAMPLE_CIPHER + " " + CIPHER_PARAMETER_FACTORY_ARGUMENT + " " + SAMPLE_CIPHER_PARAMETER_FACTORY_CLASS + " " + ENCRYPTION_MANAGER_ARGUMENT + " " + SAMPLE_ENCRYPTION_MANAGER_CLASS );
   			printLine( "or" );
   			printLine( "\t" + prefix + ENCRYPT_COMMAND + " " + TEXT_ARGUMENT + " " + PLAIN_TEXT_SAMPLE + " " + WORKSPACE_CONNECTION_ARGUMENT + SAMPLE_WORKSPACE_CONNECTION_FILE );
   		}
   		else
   		{
   			// commands contributed by extensions provide their own help text
   			boolean found = false;
   			// `extensions` is non-null here because `execute` loads it before any help is printed.
   			// The first extension whose command name equals `commandName` exactly supplies the
   			// help text.
   			for( int i = 0; i < this.extensions.length; i++ )
   			{
   				if( extensions[ i ].getCommandName().equals( commandName ) )
   				{
   					printLine( extensions[ i ].getHelpText() );
   					found = true;
   					break;
   				}
   			}
   			if( !found )
   			{
    			printLine( NdStrings.formatString( "CommandIsNotValid", commandName ) );
				printUsage();
	   		}
   		}
   	}

   /**
    * Each connection argument accepts either a path or a name, matching the two branches in the
    * load methods: an existing file is loaded as a file, otherwise a value without '/' is looked
    * up by name.
    */
   private void printArgumentHelp()
   {
   		printLine( "\t" + REPOSITORY_CONNECTION_ARGUMENT + " <" + NdStrings.getString( "Path" ) + " | " + NdStrings.getString( "Name" ) + ">" + "\t\t" + NdStrings.getString( "RepositoryConnectionArgument" ) );

		printLine( "\t" + WORKSPACE_CONNECTION_ARGUMENT + " <" + NdStrings.getString( "Path" ) + " | " + NdStrings.getString( "Name" ) + ">" + "\t\t" + NdStrings.getString( "WorkspaceConnectionArgument" ) );

		printLine( "\t" + SYSTEM_CONNECTION_ARGUMENT + " <" + NdStrings.getString( "Path" ) + " | " + NdStrings.getString( "Name" ) + ">" + "\t\t\t" + NdStrings.getString( "SystemRepositoryConnectionArgument" ) );

		printLine( "\t" + SOURCE_CONNECTION_ARGUMENT + " <" + NdStrings.getString( "Path" ) + " | " + NdStrings.getString( "Name" ) + ">" + "\t\t\t" + NdStrings.getString( "SourceWorkspaceConnectionArgument" ) );

		printLine( "\t" + TARGET_CONNECTION_ARGUMENT + " <" + NdStrings.getString( "Path" ) + " | " + NdStrings.getString( "Name" ) + ">" + "\t\t\t" + NdStrings.getString( "TargetWorkspaceConnectionArgument" ) );

		printLine( "\t" + CONFIGURATION_ARGUMENT + " <" + NdStrings.getString( "Path" ) + " | " + NdStrings.getString( "Name" ) + ">" + "\t\t\t" + NdStrings.getString( "ROMConfigurationArgument" ) );

		printLine( "\t" + ENTRY_LOCATION_ARGUMENT + " <" + NdStrings.getString( "LocationString" ) + ">" + "\t\t" + NdStrings.getString( "EntryLocationArgument" ) );

		printLine( "\t" + PROJECT_LOCATION_ARGUMENT + " <" + NdStrings.getString( "LocationString" ) + ">" + "\t\t" + NdStrings.getString( "ProjectLocationArgument" ) );

		printLine( "\t" + TARGET_PROJECT_LOCATION_ARGUMENT + " <" + NdStrings.getString( "LocationString" ) + ">" + "\t" + NdStrings.getString( "TargetProjectLocationArgumentForUpdateOrReplace" ) );

		printLine( "\t" + DIRECTORY_LOCATION_ARGUMENT + " <" + NdStrings.getString( "LocationString" ) + ">" + "\t\t" + NdStrings.getString( "DirectoryLocationArgument" ) );

		printLine( "\t" + ZIP_FILE_PATH_ARGUMENT + " <" + NdStrings.getString( "FilePath" ) + ">" + "\t\t\t" + NdStrings.getString( "ZipFilePathArgument" ) );

   		printLine( "\t" + LABEL_ARGUMENT + " <" + NdStrings.getString( "Label" ) + ">" + "\t\t\t\t\t" + NdStrings.getString( "VersioningLabelArgument" ) );

   		printLine( "\t" + USER_ARGUMENT + " <" + NdStrings.getString( "UserName" ) + ">" + "\t\t\t\t\t" + NdStrings.getString( "WorkspaceUserArgument" ) );

   		printLine( "\t" + RELEASE_FACTORY_ARGUMENT + " <" + NdStrings.getString( "JavaName" ) + ">" + "\t\t\t" + NdStrings.getString( "ProvideAnAlternativeReleaseManager" ) );

   		printLine( "\t" + QUERY_FACTORY_ARGUMENT + " <" + NdStrings.getString( "JavaName" ) + ">" + "\t\t\t" + NdStrings.getString( "QueryFactoryArgumentWithAQueryClassAsItsValue" ) );

		printLine( NdStrings.getString( "Notes" ) );
   	}

   /**
    * Lists the stand-alone flags and the -displayName and -m value options, with their
    * descriptions.
    */
   private void printOptionHelp()
   {
   		printLine( NdStrings.getString( "ROMAdminUtilityCommandOptionList" ) );

   		printLine( "\t" + RECURSIVE_FLAG + "\t\t\t\t" + NdStrings.getString( "LocalDirectoryNoRecursion" ) );

   		printLine( "\t" + VERBOSE_OPTION + "\t\t\t" + NdStrings.getString( "PrintOutDetailedErrorMessage" ) );

   		printLine( "\t" + AUTO_CHECKIN_OPTION + "\t\t\t" + NdStrings.getString( "OperationChangesAreCheckedInAutomatically" ) );

   		printLine( "\t" + REVERT_ON_ERROR_OPTION + "\t\t\t" + NdStrings.getString( "RevertTargetProjectToOriginalStateIfThereIsAnError" ) );

   		printLine( "\t" + FLAT_OPTION + "\t\t\t\t" + NdStrings.getString( "FlatTargetSubProjects" ) );

   		printLine( "\t" + SUB_PROJECT_PROCESS_OPTION + "\t\t" + NdStrings.getString( "ExistingSubProjectProcessionOnPublish" ) );

   		printLine( "\t" + DISPLAY_NAME_OPTION + " <" + NdStrings.getString( "name" ) +  ">" + "\t\t" + NdStrings.getString( "DisplayNameOption" ) );

   		printLine( "\t" + COMMENT_OPTION + " <" + NdStrings.getString( "comment" ) +  ">" + "\t\t\t" + NdStrings.getString( "CommentOption" ) );

   		printLine( "\t" + ADD_LAST_CHECK_IN_ATTRIBUTES_OPTION + "\t" + NdStrings.getString( "AddLastCheckInTimeAndUserEntryAttributes" ) );

   	}

   /**
    * Prints one entry's versioning state. The status integer indexes `VERSION_STATUS_NAMES`
    * directly: 5 prints UP_TO_DATE, 8 prints UNRESOLVED_CONFLICT, and -1 becomes 0 and prints
    * Unknown.
    */
   private void printStatusEntry( NdRepositoryVersionResultSet resultSet )
   {
   	int versionStatus = resultSet.getVersionStatus();
   	if( versionStatus < 0 )
   	{
   		versionStatus = 0;
   	}
   	String status = VERSION_STATUS_NAMES[versionStatus];
   		printLine( NdStrings.formatString( "Entry", resultSet.getLocation().toString() ) );
   		printLine( "         " + NdStrings.formatString( "CreationUser", resultSet.getCreationUserId() ) );
   		printLine( "        " + NdStrings.formatString( "VersionStatus", status ) );
   		printLine( "       " + NdStrings.formatString( "CurrentVersion", resultSet.getCurrentVersionId() ) );
   		// The three deletion and restore flags are printed as "true" or "false" through
   		// `String.valueOf`.
   		printLine( "      " + NdStrings.formatString( "GloballyDeleted", String.valueOf( resultSet.isGloballyDeleted() ) ) );
   		printLine( "       " + NdStrings.formatString( "LocallyDeleted", String.valueOf( resultSet.isLocallyDeleted() ) ) );
   		printLine( "      " + NdStrings.formatString( "LocallyRestored", String.valueOf( resultSet.isLocallyRestored() ) ) );
   		printEmptyLine();
   	}

   /**
    * Prints one entry's version list under a single header taken from the first element's
    * location. An empty array prints nothing at all, so an entry with no history leaves no lines
    * in the output.
    */
   private void printHistory( NdRepositoryVersionHistory[] history )
   {
   	if( history.length > 0 )
   	{
   		printLine( NdStrings.formatString( "Entry", history[0].getLocation().toString() ) );
   		for( int i = 0; i < history.length; i++ )
   		{
   			NdRepositoryVersionHistory entry = history[i];
   			printLine( "           " + NdStrings.formatString( "VersionId", entry.getVersionId() ) );
   			printLine( "                 " + NdStrings.formatString( "User", entry.getUserId() ) );
   			printLine( "              " + NdStrings.formatString( "Comment", entry.getComment() ) );
   			printLine( "           " + NdStrings.formatString( "IsDeleted", String.valueOf( entry.isDeleted() ) ) );
   			printEmptyLine();
   		}
   	}
   }

   /**
    * Prints one lock as a block of location, locked flag, owner and lock time, followed by a blank
    * separator line.
    */
   private void printLockInfo( NdRepositoryEntryLockInfo info )
   {
   	printLine( NdStrings.formatString( "Entry", info.getLocation().toString() ) );
   	printLine( "         " + NdStrings.formatString( "IsEntryLocked", String.valueOf( info.isEntryLocked() ) ) );
   	printLine( "              " + NdStrings.formatString( "LockOwner", info.getUserId() ) );
   	printLine( "              " + NdStrings.formatString( "LockTime", info.getLockTime() ) );
   	printEmptyLine();
   }

   /**
    * Reports one update result. A failure while reading the message is caught and printed, so the
    * calling loop keeps reporting the remaining entries. With -verbose the wrapped exception's
    * stack trace is printed either way.
    */
   private void printUpdateInfo( NdEntryUpdateInfo info )
   {
	   try
		{
			printLine(info.getMessage());
		}
		catch( Exception e )
		{
			printLine(NdStrings.formatString( "FailedWhileReporting", e.getMessage() ) );
		}
		Exception ee = info.getWrappedException();
			if( verbose && ee != null )
			{
				NdWrappedExceptionSupport.printStackTrace( ee );
			}
   }

   /**
    * Loads the repository connection from a file path, or by name when the value
    * is not an existing file and contains no '/'.
    */
   private void loadRepositoryConnection( String name, String value ) throws NdRomException
   {
   		// `checkArgumentValue` has already exited the program for null and dash-prefixed values,
   		// so when called from `parseArguments` only an empty string can reach this throw.
   		if( value == null || value.length() == 0 || value.startsWith("-"))
   		{
			throw new NdRomException(NdStrings.formatString("MissingArgumentValueFor", name));
		}
   		// Existence is checked first, so a value that names an existing file in the working
   		// directory is always loaded as a file, even if a connection of that name exists.
   		File file = new File( value );
   		if( file.exists() )
   		{
   			NdRepositoryConnectionLoader loader = NdRepositoryConnectionLoader.getDefaultConnectionLoader(classLoadingContext);
   			try
   			{
				this.repositoryConnection = loader.load( value );
			}
			catch( NdRepositoryException e )
			{
				throw new NdRomException( e );
			}
   		}
   		else if( value.indexOf( "/" ) == -1 )
   		{
   			try
   			{
				// Lookup by name also stores the instance in `promInstance`, which
				// `getVersioningRepositoryConnection` reads later.
				this.promInstance = NdRomFactory.getConnectionInstanceByName( value, classLoadingContext );
				if( this.promInstance != null )
   				{
	   				this.repositoryConnection = NdRomFactory.newRepositoryConnection( promInstance, classLoadingContext );
   				}
   				else
   				{
   					// No instance found under that name leaves the field null, and the check below
   					// turns that into a failure naming the value.
   					this.repositoryConnection = null;
   				}
			}
			catch( NdRomException e )
			{
				throw new NdRomException(NdStrings.formatString("FailedLoadingRepositoryConnectionFrom", value), e );
			}
   		}

		// Also reached when the value contains '/' but names no existing file. Neither branch ran,
		// so the field keeps whatever value it had before.
		if( repositoryConnection == null)
		{
			throw new NdRomException(NdStrings.formatString("FailedLoadingRepositoryConnectionFrom", value ) );
		}
   		// Every successfully loaded repository connection gets a fresh
   		// `NdPromptCredentialsProvider` before any command uses it.
   		repositoryConnection.setCredentialsProvider( new NdPromptCredentialsProvider() );
   	}

   /**
    * Loads a workspace connection from a file path, or by name when the value
    * is not an existing file and contains no '/'.
    */
   private NdWorkspaceConnection loadWorkspaceConnection( String name, String value ) throws NdRomException
   {
   		if( value == null || value.length() == 0 || value.startsWith("-"))
   		{
			throw new NdRomException(NdStrings.formatString("MissingArgumentValueFor", name));
		}
		// This local shadows the `repositoryConnection` field, so loading any workspace connection
		// never changes the connection set by -repositoryConnection.
		NdRepositoryConnection repositoryConnection = null;
   		File file = new File( value );
		if( file.exists() )
		{
			NdRepositoryConnectionLoader loader = NdRepositoryConnectionLoader.getDefaultConnectionLoader(classLoadingContext);
			try
			{
				repositoryConnection = loader.load( value );
			}
			catch( NdRepositoryException e )
			{
				throw new NdRomException( e );
			}
		}
		else if( value.indexOf( "/" ) == -1 )
		{
			try
			{
				// Unlike the connection itself, `promInstance` is the shared field, so a
				// name-based workspace load replaces an instance stored earlier by another
				// argument.
				this.promInstance = NdRomFactory.getConnectionInstanceByName( value, classLoadingContext );
				if( this.promInstance != null )
				{
					repositoryConnection = NdRomFactory.newWorkspaceConnection( promInstance, classLoadingContext );
				}
			}
			catch( NdRomException e )
			{
				throw new NdRomException(NdStrings.formatString("FailedLoadingRepositoryConnectionFrom", value ), e );
			}
		}

		// A file or named connection that is not an `NdWorkspaceConnection` fails here, and so
		// does a load that produced nothing, because null never passes `instanceof`. Both end at
		// the throw below.
		if( repositoryConnection instanceof NdWorkspaceConnection )
		{
			repositoryConnection.setCredentialsProvider( new NdPromptCredentialsProvider() );
			return (NdWorkspaceConnection)repositoryConnection;
		}

		throw new NdRomException(NdStrings.formatString("FailedLoadingRepositoryConnectionFrom", value ) );
   	}

   /**
    * Loads the ROM configuration given by -configuration: from a file when one exists at that
    * path, otherwise by name when the value holds no '/'. Any outcome that leaves `romConfig` null
    * raises an error naming the value.
    */
   private void loadRomConfig( String value ) throws NdRomException
   {
   		if( value == null || value.length() == 0 || value.startsWith("-"))
   		{
			throw new NdRomException(NdStrings.formatString("MissingArgumentValueFor", value));
		}
   		File file = new File( value );
   		if( file.exists() )
   		{
   			NdRomConfigLoader loader = NdRomConfigLoader.getDefaultRomConfigLoader(classLoadingContext);
   			this.romConfig = loader.load( value );
   		}
   		else if( value.indexOf( "/" ) == -1 )
   		{
   			try
   			{
				this.romConfig = NdRomFactory.newRepositoryConfigurationByName( value, classLoadingContext );
			}
			catch( NdRomException e )
			{
				throw new NdRomException(NdStrings.formatString("FailedLoadingRepositoryConfigurationFrom", value ) );
			}
   		}

		if( romConfig == null )
		{
			throw new NdRomException(NdStrings.formatString("FailedLoadingRepositoryConfigurationFrom", value ) );
		}
   	}

   /**
    * Unlike the other loaders, this one accepts only a file path, with no lookup by name. The path
    * is remembered only when loading succeeds, so `runSignRepositoryConfig` always saves to the
    * file the configuration came from.
    */
   private void loadRepositoryConfig( String value ) throws NdRomException
   {
   		if( value == null || value.length() == 0 || value.startsWith("-"))
   		{
			throw new NdRomException(NdStrings.formatString("MissingArgumentValueFor", "-repositoryConfiguration"));
		}
		NdRepositoryConfigLoader loader = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
		try
		{
   			this.repositoryConfig = loader.load( value );
   			this.repositoryConfigPath = value;
		}
		catch( NdRepositoryConfigException e )
		{
			throw new NdRomException( e );
		}
   	}

   /**
    * Turns a location string such as "/Project1 Folder/Function1" into an `NdLocation`. Null,
    * empty and dash-prefixed values are refused with an error that quotes the value.
    */
   private NdLocation parseLocation( String value ) throws NdRomException
   {
	   	if( value != null && value.length() != 0 && !value.startsWith("-"))
   		{
			return NdLocationFactory.createLocation( value );
		}

		throw new NdRomException(NdStrings.formatString("FailedToCreateLocationBy", value ) );
   	}

   /**
    * Exits the program when the argument at the given index is missing or is another option.
    */
   private void checkArgumentValue( String argument, String[] args, int index )
   {
   		// With args = {"label", "-label"}, `parseArguments` increments i to 2. Since 2 >
   		// args.length - 1 = 1, the value counts as missing. A real value that happens to begin
   		// with '-' is refused the same way.
   		if( index > args.length - 1 || args[index] == null || args[index].startsWith( "-" ) )
   		{
   			// `substring(1)` drops the leading dash, so "-zipFilePath" is reported as
   			// "zipFilePath".
   			printLine( NdStrings.formatString( "MissingArgumentValueFor", argument.substring( 1 ) ) );
			// The process ends with status 0 at this point. No command runs, and argument errors
			// collected earlier are never printed.
			System.exit( 0 );
   		}
   	}

   /**
    * Parses all arguments after the command name, collecting every failure before throwing.
    */
   private void parseArguments( String[] args ) throws NdRomAdminException
   {
   		NdRomAdminException rae = new NdRomAdminException();
   		// Starts at 1 because `args[0]` is the command name, already used by `execute` to choose
   		// the run method.
   		for( int i = 1; i < args.length; i++ )
   		{
   		// The try sits inside the loop, so one failing load records a single exception and parsing
   		// continues. With "-workspaceConnection bad.cfg -verbose", `verbose` is still set, and
   		// `main` then prints the load failure with a stack trace.
   		try
   		{
   			// A token that matches none of the names below is skipped without any message. A
   			// misspelt flag such as "-verbos" therefore has no effect.
   			String nextArg = args[i];
   			if( REPOSITORY_CONNECTION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				// Incrementing before the check moves i onto the value token. The loop's own i++
   				// then steps past it, so the value is never read as an option name.
   				i++;
   				checkArgumentValue( REPOSITORY_CONNECTION_ARGUMENT, args, i );
   				// This is the only connection that the load method stores itself. The other
   				// connections are returned by `loadWorkspaceConnection` and assigned here.
   				this.loadRepositoryConnection( REPOSITORY_CONNECTION_ARGUMENT, args[i] );
   			}
   			else if( WORKSPACE_CONNECTION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( WORKSPACE_CONNECTION_ARGUMENT, args, i );
   				this.workspaceConnection = this.loadWorkspaceConnection( WORKSPACE_CONNECTION_ARGUMENT, args[i] );
   			}
   			else if( SYSTEM_CONNECTION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( SYSTEM_CONNECTION_ARGUMENT, args, i );
   				this.systemConnection = this.loadWorkspaceConnection( SYSTEM_CONNECTION_ARGUMENT, args[i] );
   			}
   			else if( SOURCE_CONNECTION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( SOURCE_CONNECTION_ARGUMENT, args, i );
   				this.sourceConnection = this.loadWorkspaceConnection( SOURCE_CONNECTION_ARGUMENT, args[i] );
   			}
   			else if( TARGET_CONNECTION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( TARGET_CONNECTION_ARGUMENT, args, i );
   				this.targetConnection = this.loadWorkspaceConnection( TARGET_CONNECTION_ARGUMENT, args[i] );
   			}
   			else if( CONFIGURATION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( CONFIGURATION_ARGUMENT, args, i );
   				loadRomConfig( args[i] );
   			}
   			else if( REPOSITORY_CONFIGURATION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( REPOSITORY_CONFIGURATION_ARGUMENT, args, i );
   				loadRepositoryConfig( args[i] );
   			}
   			else if( ENTRY_LOCATION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( ENTRY_LOCATION_ARGUMENT, args, i );
   				this.entryLocation = this.parseLocation( args[i] );
   			}

			else if( PROJECT_LOCATION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( PROJECT_LOCATION_ARGUMENT, args, i );
   				this.projectLocation = this.parseLocation( args[i] );
   			}
   			else if( TARGET_PROJECT_LOCATION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( TARGET_PROJECT_LOCATION_ARGUMENT, args, i );
   				this.targetProjectLocation = this.parseLocation( args[i] );
   			}
   			else if( DIRECTORY_LOCATION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( DIRECTORY_LOCATION_ARGUMENT, args, i );
   				this.directoryLocation = this.parseLocation( args[i] );
   			}
   			else if( ZIP_FILE_PATH_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( ZIP_FILE_PATH_ARGUMENT, args, i );
   				// The zip path is stored as given. Whether the file exists or can be written is
   				// left to the `romAdmin` import or export call.
   				this.zipFilePath = args[i];
   			}
   			else if( REVISION_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( REVISION_ARGUMENT, args, i );
   				this.revision = args[i];
   			}
   			else if( LABEL_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( LABEL_ARGUMENT, args, i );
   				this.label = args[i];
   			}
   			else if( USER_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( USER_ARGUMENT, args, i );
   				this.user = args[i];
   			}
   			else if( RECURSIVE_FLAG.equalsIgnoreCase( nextArg ) )
   			{
   				// Matching is case-insensitive, so "-L" also turns recursion off. Repeating the
   				// flag changes nothing.
   				this.recursive = false;
   			}
   			else if( VERBOSE_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				this.verbose = true;
   			}
   			else if( ADD_LAST_CHECK_IN_ATTRIBUTES_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				this.addLastCheckInAttributes = true;
   			}
   			else if( AUTO_CHECK_IN_FLAG.equalsIgnoreCase( nextArg ) )
   			{
   				this.autoCheckIn = true;
   			}
   			else if( REVERT_ON_ERROR_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				this.revertOnError = true;
   			}

   			else if( FLAT_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				this.flat = true;
   			}
   			else if( SUB_PROJECT_PROCESS_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( SUB_PROJECT_PROCESS_OPTION, args, i );
   				this.subProjectProcess = args[i];
   			}
   			else if( RELEASE_FACTORY_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( RELEASE_FACTORY_ARGUMENT, args, i );
   				this.releaseFactory = args[i];
   			}
   			else if( QUERY_FACTORY_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( QUERY_FACTORY_ARGUMENT, args, i );
   				this.queryFactory = args[i];
   			}
   			else if( LOG_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( LOG_ARGUMENT, args, i );
   				this.logPath = args[i];
   			}
   			else if( LOG_FACTORY_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( LOG_FACTORY_ARGUMENT, args, i );
   				this.logFactory = args[i];
   			}
   			else if( FILTER_FACTORY_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( FILTER_FACTORY_ARGUMENT, args, i );
   				this.filterFactory = args[i];
   			}
   			else if( DISPLAY_NAME_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( DISPLAY_NAME_OPTION, args, i );
   				this.displayName = args[i];
   			}
   			else if( COMMENT_OPTION.equalsIgnoreCase( nextArg ) )
   			{
   				// A repeated value argument overwrites the earlier one: "-m first -m second"
   				// leaves `comment` as "second".
   				i++;
   				checkArgumentValue( COMMENT_OPTION, args, i );
   				this.comment = args[i];
   			}
   			else if( TEXT_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( TEXT_ARGUMENT, args, i );
   				this.plainText = args[i];
   			}
   			else if( CIPHER_NAME_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( CIPHER_NAME_ARGUMENT, args, i );
   				this.cipherName = args[i];
   			}
   			else if( CIPHER_PARAMETER_FACTORY_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( CIPHER_PARAMETER_FACTORY_ARGUMENT, args, i );
   				this.cipherParameterFactory = args[i];
   			}
   			else if( ENCRYPTION_MANAGER_ARGUMENT.equalsIgnoreCase( nextArg ) )
   			{
   				i++;
   				checkArgumentValue( ENCRYPTION_MANAGER_ARGUMENT, args, i );
   				this.encryptionManager = args[i];
   			}
   		}
   		catch( NdRomException e )
   		{
   			rae.addException( e );
   		}
   		}
   		// Throwing only after the full pass lets one `NdRomAdminException` carry every argument
   		// failure. `main` prints each of them.
   		if( rae.getWrappedExceptions().length > 0 )
   		{
   			throw rae;
   		}
   	}

   /**
    * Requires repository connection, system connection and ROM configuration. The workspace
    * connection is optional and may reach `createRepository` as null.
    */
   private void runCreateRepository( String[] args ) throws NdRomAdminException
   {
   		// Every run method parses first, so argument load failures are reported before any
   		// missing-argument check. The checks then run in order, and only the first missing item is
   		// reported.
   		parseArguments(args);
   		try
		{
   			if( repositoryConnection == null )
   			{
				throw new NdRomException( NdStrings.getString( "RepositoryConnectionIsRequiredForRepositoryCreation" ) );
			}
			if( systemConnection == null )
   			{
				throw new NdRomException( NdStrings.getString( "SystemConnectionIsRequiredForRepositoryCreation" ) );
			}
			if( romConfig == null )
   			{
				throw new NdRomException( NdStrings.getString( "RomConfigurationIsRequiredForRepositoryCreation" ) );
			}

   			romAdmin.createRepository(workspaceConnection, repositoryConnection, systemConnection, romConfig);
		}
		catch( NdRomException e )
		{
			// Each `NdRomException` becomes the single wrapped exception of an
			// `NdRomAdminException`, which `main` unwraps and prints through `processException`.
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Removes the repository named by -repositoryConnection. No other argument is checked.
    */
   private void runRemoveRepository( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
   			if( repositoryConnection == null )
   			{
				throw new NdRomException( NdStrings.getString( "RepositoryConnectionIsRequiredForRemovingRepository" ) );
			}
   			romAdmin.removeRepository( repositoryConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Needs the versioning form of -repositoryConnection and a -workspaceConnection, and passes
    * both to `romAdmin.createWorkspace`.
    */
   private void runCreateWorkspace( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			// The conversion runs before the null check below. What `NdRomFactory` returns when
			// -repositoryConnection was not given decides whether the message below is shown.
			NdVersioningRepositoryConnection repositoryConnection = getVersioningRepositoryConnection();
			if( repositoryConnection == null )
   			{
				throw new NdRomException(NdStrings.getString( "VersioningRepositoryConnectionIsRequiredForWorkspaceCreation" ) );
			}
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", CREATE_WORKSPACE_COMMAND ) );
			}
   			romAdmin.createWorkspace(workspaceConnection,
   						repositoryConnection);
		}
		catch (NdRomException e)
		{
			throw new NdRomAdminException(e);
		}
	}

   private void runRemoveWorkspace( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", REMOVE_WORKSPACE_COMMAND ) );
			}
   			romAdmin.removeWorkspace( workspaceConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Imports a whole workspace from the zip file named by -zipFilePath into the workspace given by
    * -workspaceConnection.
    */
   private void runImportWorkspace( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", IMPORT_WORKSPACE_COMMAND ) );
			}
			if( zipFilePath == null )
			{
				throw new NdRomException(NdStrings.getString( "ZipFilePathIsRequiredForImportingWorkspace" ) );
			}
   			romAdmin.importWorkspace( workspaceConnection, zipFilePath );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Exports the workspace given by -workspaceConnection to the zip file named by -zipFilePath.
    */
   private void runExportWorkspace( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", EXPORT_WORKSPACE_COMMAND ) );
			}
			if( zipFilePath == null )
			{
				throw new NdRomException(NdStrings.getString( "ZipFilePathIsRequiredForExportingWorkspace" ) );
			}
   			romAdmin.exportWorkspace( workspaceConnection, zipFilePath );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Imports a project from a zip file into -directoryLocation. The -flat flag is passed through
    * as a boolean.
    */
   private void runImportProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", IMPORT_PROJECT_COMMAND ) );
			}
			if( directoryLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "DirectoryLocationIsRequiredForImportingProject" ) );
			}
			if( zipFilePath == null )
			{
				throw new NdRomException(NdStrings.getString( "ZipFilePathIsRequiredForImportingProject" ) );
			}
   			romAdmin.importProject( workspaceConnection, directoryLocation, zipFilePath, flat );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Exports the project at -projectLocation to the zip file. -flat is not consulted here.
    */
   private void runExportProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", EXPORT_PROJECT_COMMAND ) );
			}
			if( projectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "ProjectEntryLocationIsRequiredForExportingProject" ) );
			}
			if( zipFilePath == null )
			{
				throw new NdRomException(NdStrings.getString( "ZipFilePathIsRequiredForExportingProject" ) );
			}
   			romAdmin.exportProject( workspaceConnection, projectLocation, zipFilePath );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Copies a whole workspace from the -sourceConnection workspace into the -targetConnection
    * workspace.
    */
   private void runExportImportWorkspace( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( sourceConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "SourceWorkspaceConnectionIsRequiredForExportingImportingWorkspace" ) );
			}
			if( targetConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetWorkspaceConnectionIsRequiredForExportingImportingWorkspace" ) );
			}
   			romAdmin.exportImportWorkspace( sourceConnection, targetConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Copies the project at -projectLocation in the source workspace into -directoryLocation of the
    * target workspace, honouring -flat.
    */
   private void runExportImportProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( sourceConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "SourceWorkspaceConnectionIsRequiredForExportingImportingProject" ) );
			}
			if( projectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "ProjectEntryLocationIsRequiredForExportingImportingProject" ) );
			}
			if( targetConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetWorkspaceConnectionIsRequiredForExportingImportingProject" ) );
			}
			if( directoryLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "DirectoryLocationIsRequiredForExportingImportingProject" ) );
			}
   			romAdmin.exportImportProject( sourceConnection, projectLocation, targetConnection, directoryLocation, flat );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Builds a release context from the project and a new target context in the same workspace
    * under -directoryLocation with the display name, then hands both to `releaseProject`.
    * `runPublishProject` follows the same steps across two different workspaces.
    */
   private void runReleaseProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", RELEASE_PROJECT_COMMAND ) );
			}
			if( projectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "ProjectEntryLocationIsRequiredForReleasingProject" ) );
			}
			if( directoryLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "DirectoryLocationIsRequiredForReleasingProject" ) );
			}
			NdPromProjectReleaseManagerContext releaseContext = NdPromProjectReleaseManagerContextFactory.newContext( workspaceConnection, projectLocation );
			NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createNewTargetContext( workspaceConnection, directoryLocation, displayName );
			// "comment" and "flattened" are set on the target context before the release call, so
			// `releaseProject` sees them. The comment is the empty string when -m was absent.
			targetContext.setProperty( "comment", comment );
			targetContext.setProperty( "flattened", this.flat );
   			romAdmin.releaseProject( releaseContext, targetContext );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Prints the class name of the workspace's release manager. The try block holds only the checks
    * and the lookup, so the print runs only when `manager` was assigned.
    */
   private void runShowReleaseManager( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		NdPromProjectReleaseManager manager;
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", SHOW_RELEASE_MANAGER_COMMAND ) );
			}
   			manager = romAdmin.getReleaseManager( workspaceConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
		printLine( "Release Manager: " + manager.getClass().getName()  );
   	}

   /**
    * Stores the class name given by -releaseFactory as the workspace's release manager
    * configuration.
    */
   private void runSetReleaseManager( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", SET_RELEASE_MANAGER_COMMAND ) );
			}
			if( releaseFactory == null )
			{
				throw new NdRomException(NdStrings.getString( "ReleaseManagerClassIsRequiredForSettingReleaseManager" ) );
			}
   			romAdmin.setReleaseManagerConfig( workspaceConnection, releaseFactory );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Like release, except that the project comes from the source workspace and the new target
    * folder is created in the target workspace. The target context also carries the sub-project
    * process code.
    */
   private void runPublishProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( sourceConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "SourceWorkspaceConnectionIsRequiredForPublishingProject" ) );
			}
			if( projectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "ProjectEntryLocationIsRequiredForPublishingProject" ) );
			}
			if( targetConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetWorkspaceConnectionIsRequiredForPublishingProject" ) );
			}
			if( directoryLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "DirectoryLocationIsRequiredForPublishingProject" ) );
			}
			NdPromProjectReleaseManagerContext releaseContext = NdPromProjectReleaseManagerContextFactory.newContext( sourceConnection, projectLocation );
			NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createNewTargetContext( targetConnection, directoryLocation, displayName );
			// sub-project process code: 1 for update, 2 for replace, 0 otherwise
			int intProc = 0;
			// `equalsIgnoreCase(null)` returns false, so without -subProjectProcess both tests
			// fail and the code stays 0. "Replace" in any case yields 2.
			if( UPDATE_SUB_PROJECT_PROCESS.equalsIgnoreCase( this.subProjectProcess ) )
			{
				intProc = 1;
			}
			else if( REPLACE_SUB_PROJECT_PROCESS.equalsIgnoreCase( subProjectProcess ) )
			{
				intProc = 2;
			}
			targetContext.setProperty( "comment", comment );
			targetContext.setProperty( "flattened", this.flat );
			// The integer is boxed when passed as a property, just as `flat` is for "flattened".
			targetContext.setProperty( "subProjectProcess", intProc );
   			romAdmin.publishProject( releaseContext, targetContext );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Updates a previously published project. The target context is built from an existing
    * -targetProjectLocation rather than a new directory, so -displayName is not used.
    * -revertOnError is forwarded as a boolean.
    */
   private void runUpdatePublishedProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( sourceConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "SourceWorkspaceConnectionIsRequiredForUpdatingProject" ) );
			}
			if( projectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "ProjectEntryLocationIsRequiredForUpdatingProject" ) );
			}
			if( targetConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetWorkspaceConnectionIsRequiredForUpdatingProject" ) );
			}
			if( targetProjectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetProjectEntryLocationIsRequiredForUpdatingProject" ) );
			}
			NdPromProjectReleaseManagerContext releaseContext = NdPromProjectReleaseManagerContextFactory.newContext( sourceConnection, projectLocation );
			NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext( targetConnection, targetProjectLocation );
			targetContext.setProperty( "comment", comment );
			targetContext.setProperty( "flattened", this.flat );
			romAdmin.updatePublishedProject( releaseContext, targetContext, this.revertOnError );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Same validation and context setup as the update command; only the final `romAdmin` call
    * differs.
    */
   private void runReplacePublishedProject( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( sourceConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "SourceWorkspaceConnectionIsRequiredForReplacingProject" ) );
			}
			if( projectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "ProjectEntryLocationIsRequiredForReplacingProject" ) );
			}
			if( targetConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetWorkspaceConnectionIsRequiredForReplacingProject" ) );
			}
			if( targetProjectLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "TargetProjectEntryLocationIsRequiredForReplacingProject" ) );
			}
			NdPromProjectReleaseManagerContext releaseContext = NdPromProjectReleaseManagerContextFactory.newContext( sourceConnection, projectLocation );
			NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext( targetConnection, targetProjectLocation );
			targetContext.setProperty( "comment", comment );
			targetContext.setProperty( "flattened", this.flat );
			romAdmin.replacePublishedProject( releaseContext, targetContext, this.revertOnError );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Prints the implementing class name of each configured query object. A null or empty result
    * prints the "NoJavaQueryFound" message instead.
    */
   private void runListQueries( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		NdRomQuery[] queries;
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", LIST_QUERIES_COMMAND ) );
			}
   			queries = romAdmin.getQueries( workspaceConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
		if( queries != null && queries.length > 0 )
		{
			for( int i = 0; i < queries.length; i++ )
			{
				printLine( NdStrings.formatString( "JavaQuery", queries[i].getClass().getName() ) );
			}
		}
		else
		{
			printLine( NdStrings.getString( "NoJavaQueryFound" ) );
		}
   	}

   /**
    * Adds the query class named by -queryFactory to the workspace's configuration.
    * `runRemoveQuery` below takes the same argument to remove one.
    */
   private void runAddQuery( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", ADD_QUERY_COMMAND ) );
			}
			if( queryFactory == null )
			{
				throw new NdRomException(NdStrings.getString( "QueryClassIsRequiredForAddingAjavaQuery" ) );
			}
   			romAdmin.addQuery( workspaceConnection, queryFactory );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   private void runRemoveQuery( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", REMOVE_QUERY_COMMAND ) );
			}
			if( queryFactory == null )
			{
				throw new NdRomException(NdStrings.getString( "QueryClassIsRequiredForRemovingAjavaQuery" ) );
			}
   			romAdmin.removeQuery( workspaceConnection, queryFactory );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Prints one status block per result set. Because `recursive` defaults to true, a folder
    * location reports the folder and the entries below it unless -l is given.
    */
   private void runStatus( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		NdRepositoryVersionResultSet[] resultSets;
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", STATUS_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", STATUS_COMMAND ) );
			}
   			resultSets = romAdmin.getStatus( workspaceConnection, entryLocation, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   		for( int i = 0; i < resultSets.length; i++ )
   		{
   			printStatusEntry( resultSets[i] );
   		}
   	}

   /**
    * The result holds one inner array per entry. `printHistory` prints each inner array under its
    * own header.
    */
   private void runHistory( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		NdRepositoryVersionHistory[][] history;
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", HISTORY_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", HISTORY_COMMAND ) );
			}
   			history = romAdmin.getHistory( workspaceConnection, entryLocation, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   		for( int i = 0; i < history.length; i++ )
   		{
   			printHistory( history[i] );
   		}
   	}

   /**
    * The update, checkout, cancelCheckout and checkin commands all need a workspace and an entry
    * location, and honour -l through `recursive`.
    */
   private void runUpdate( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", UPDATE_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", UPDATE_COMMAND ) );
			}
   			romAdmin.update( workspaceConnection, entryLocation, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   private void runCheckout( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", CHECKOUT_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", CHECKOUT_COMMAND ) );
			}
   			romAdmin.checkOut( workspaceConnection, entryLocation, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
		
   	}
   private void runCancelCheckout( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", CANCEL_CHECKOUT_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", CANCEL_CHECKOUT_COMMAND ) );
			}
   			romAdmin.cancelCheckOut( workspaceConnection, entryLocation, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Checks in with `comment`, which is the empty string when -m was not given.
    */
   private void runCheckin( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", CHECKIN_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", CHECKIN_COMMAND ) );
			}
   			romAdmin.checkIn( workspaceConnection, entryLocation, comment, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Unlike most versioning commands, delete and restore take no recursion setting.
    */
   private void runDelete( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", DELETE_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", DELETE_COMMAND ) );
			}
   			romAdmin.delete( workspaceConnection, entryLocation );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   private void runRestore( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", RESTORE_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", RESTORE_COMMAND ) );
			}
   			romAdmin.restore( workspaceConnection, entryLocation );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Adding or deleting a label requires -label on top of workspace and entry, and honours -l.
    */
   private void runLabel( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", LABEL_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", LABEL_COMMAND ) );
			}
			if( label == null )
			{
				throw new NdRomException(NdStrings.formatString( "LabelIsRequiredFor", LABEL_COMMAND ) );
			}
   			romAdmin.label( workspaceConnection, entryLocation, label, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Prints each label with its revision, in English literals rather than `NdStrings` keys. An
    * empty label array prints the "Found no labels" line instead.
    */
   private void runGetLabels( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", GET_LABELS_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", GET_LABELS_COMMAND ) );
			}
   			NdRepositoryVersionLabel[] labels = romAdmin.getLabels( workspaceConnection, entryLocation );
   			if( labels.length > 0)
			{
				printLine( "Entry: " + entryLocation );
				for( int i = 0; i < labels.length; i++ )
				{
					NdRepositoryVersionLabel label = labels[i];
					printLine( "\tLabel: " + label.getLabel() + "\t\t\t\tRevision: " + label.getRevision() );
				}
			}
			else
			{
				printLine( "Found no labels for entry " + entryLocation );
			}
			
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   private void runDeleteLabel( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", DELETE_LABEL_COMMAND ) );
			}
			if( entryLocation == null )
			{
				throw new NdRomException(NdStrings.formatString( "EntryLocationIsRequiredFor", DELETE_LABEL_COMMAND ) );
			}
			if( label == null )
			{
				throw new NdRomException(NdStrings.formatString( "LabelIsRequiredFor", DELETE_LABEL_COMMAND ) );
			}
   			romAdmin.deleteLabel( workspaceConnection, entryLocation, label, recursive );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Returns the repository connection as a versioning connection, creating one if needed.
    */
   private NdVersioningRepositoryConnection getVersioningRepositoryConnection() throws NdRomAdminException
   {
   		// `promInstance` holds the instance from the last name-based load, or null if every
   		// connection came from a file. The factory receives it either way.
   		NdVersioningRepositoryConnection versioningConnection;
   		if( !(this.repositoryConnection instanceof NdVersioningRepositoryConnection) )
   		{
   			try
			{
				versioningConnection = NdRomFactory.createVersioningRepositoryConnection( this.repositoryConnection, this.promInstance );
			}
			catch( NdTemplateException e )
			{
				// The template exception is wrapped twice, so callers catch it like any other
				// admin failure.
				throw new NdRomAdminException( new NdRomException( e ) );
			}
   		}
   		else
   		{
   			versioningConnection = (NdVersioningRepositoryConnection)this.repositoryConnection;
   		}
   		return versioningConnection;
   	}

   /**
    * Lists locks held in the versioning repository given by -repositoryConnection. Lock records
    * are printed after the try block, one block each.
    */
   private void runListLocks( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		NdRepositoryEntryLockInfo[] infos;
   		try
		{
			NdVersioningRepositoryConnection repositoryConnection = getVersioningRepositoryConnection();
			if( repositoryConnection == null )
   			{
				throw new NdRomException(NdStrings.getString( "VersioningRepositoryConnectionIsRequiredForListLocksCommand" ) );
			}
   			infos = romAdmin.listLockedEntries( repositoryConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   		for( int i = 0; i < infos.length; i++ )
   		{
   			printLockInfo( infos[i] );
   		}
   	}

   /**
    * Needs a versioning repository, a -directoryLocation and a -user. Locks held by that user are
    * released under the directory, recursively unless -l is given.
    */
   private void runReleaseLocksByUser( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			NdVersioningRepositoryConnection repositoryConnection = getVersioningRepositoryConnection();
			if( repositoryConnection == null )
   			{
				throw new NdRomException(NdStrings.getString( "VersioningRepositoryConnectionIsRequiredForReleaseLockCommand" ) );
			}
			if( this.directoryLocation == null )
			{
				throw new NdRomException(NdStrings.getString( "DirectoryLocationIsRequiredForReleaseLocksCommand" ) );
			}
			if( this.user == null )
			{
				throw new NdRomException(NdStrings.getString( "UserIsRequiredForReleaseLockCommand" ) );
			}
   			romAdmin.releaseLockedEntries( repositoryConnection, this.directoryLocation, recursive, this.user );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Replaces the workspace's ROM configuration with the one loaded from -configuration.
    */
   private void runChangeConfig( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( this.workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", CHANGE_CONFIG_COMMAND ) );
			}
			if( romConfig == null )
			{
				throw new NdRomException(NdStrings.getString( "RomConfigurationIsRequiredForChangeConfigurationCommand" ) );
			}
   			romAdmin.changeConfiguration( workspaceConnection, romConfig );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Commits local workspace configuration changes, but only after confirming the underlying
    * repository supports private workspaces.
    */
   private void runCommitConfig( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( this.workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", COMMIT_CONFIG_COMMAND ) );
			}
			NdWorkspace workspace;
			try
			{
				// A workspace is opened here only so its repository configuration can be read for
				// the check below.
				workspace = NdRepositoryFactory.newWorkspace( this.workspaceConnection );
			}
			catch( NdRepositoryException e )
			{
				throw new NdRomException( e );
			}
			NdRepositoryVersionManagerConfig versionConfig = workspace.getRepositoryConfig().getRepositoryVersionManagerConfig();
			// A repository with no version manager configuration, or one that reports no private
			// workspace support, is refused before `romAdmin` is called.
			if( versionConfig == null || !versionConfig.isPrivateWorkspaceSupported() )
			{
				throw new NdRomException(NdStrings.formatString( "IsNotAPrivateWorkspaceSupportedVersioningRepository", workspaceConnection.getRepositoryName() ) );
			}
   			romAdmin.commitWorkspaceConfiguration( workspaceConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Mirror of `runCommitConfig`: the same private-workspace check, then the configuration is
    * pulled from the versioning repository instead of committed.
    */
   private void runUpdateConfig( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( this.workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", UPDATE_CONFIG_COMMAND ) );
			}
			NdWorkspace workspace;
			try
			{
				workspace = NdRepositoryFactory.newWorkspace( this.workspaceConnection );
			}
			catch( NdRepositoryException e )
			{
				throw new NdRomException( e );
			}
			NdRepositoryVersionManagerConfig versionConfig = workspace.getRepositoryConfig().getRepositoryVersionManagerConfig();
			if( versionConfig == null || !versionConfig.isPrivateWorkspaceSupported() )
			{
				throw new NdRomException(NdStrings.formatString( "FailedToUpdateConfigurationBecauseIsNotAPrivateWorkspaceSupportedVersionedRepository", workspaceConnection.getRepositoryName() ) );
			}
   			romAdmin.updateWorkspaceConfiguration( workspaceConnection );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Exports the workspace to the zip file before migrating; on failure the
    * workspace is restored from that zip file.
    */
   private void runMigrateSFForms( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		boolean exported = false;
   		try
		{
			if( workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", MIGRATE_SF_FORMS_COMMAND ) );
			}
			if( zipFilePath == null )
			{
				throw new NdRomException(NdStrings.getString( "ZipFilePathIsRequiredForMigration" ));
			}
   			romAdmin.exportWorkspace( workspaceConnection, zipFilePath );
   			// Set only after the export returns, so the catch block restores from the zip only
   			// when a complete backup was written.
   			exported = true;
   			romAdmin.migrateSFForms( workspaceConnection );
		}
		catch( NdRomException e )
		{
			// Nothing to restore when the arguments were refused or the export itself failed.
			if( !exported )
			{
				throw new NdRomAdminException( e );
			}
			try
			{
				// `args[0]` is the command name exactly as typed, so the failure message matches
				// the user's input.
				printLine( NdStrings.formatString( "CommandFailed", args[0] ) );
				printLine( NdStrings.getString( "RestoringOldRepository" ) );
				romAdmin.importWorkspace( workspaceConnection, zipFilePath );
			}
			catch( NdRomException ee )
			{
				// If the restore itself fails, its exception is thrown in place of the migration
				// error.
				throw new NdRomAdminException( ee );
			}
			// After a successful restore the original migration error is still thrown, so the
			// command reports failure.
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Signs the configuration loaded from -repositoryConfiguration in memory, then overwrites the
    * same file with the signed version.
    */
   private void runSignRepositoryConfig( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( repositoryConfig == null )
			{
				throw new NdRomException(NdStrings.formatString("RepositoryConfigurationIsRequired", "signRepositoryConfig"));
			}
   			romAdmin.signRepositoryConfiguration( repositoryConfig );
   			NdRepositoryConfigWriter writer = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
   			writer.save( repositoryConfigPath, repositoryConfig );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
		catch( NdRepositoryException e )
		{
			// A save failure from the writer is wrapped into the same exception chain as the other
			// errors.
			throw new NdRomAdminException( new NdRomException( e ) );
		}
   	}

   /**
    * Verifies the signatures of the loaded repository configuration. The "SignaturesOK" line is
    * printed only if verification returns without throwing.
    */
   private void runVerifyRepositoryConfig( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( repositoryConfig == null )
			{
				throw new NdRomException(NdStrings.formatString("RepositoryConfigurationIsRequired", "verifyRepositoryConfig"));
			}
   			romAdmin.verifyRepositoryConfiguration( repositoryConfig );
   			printLine( NdStrings.getString( "SignaturesOK" ) );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Needs a system connection and a workspace connection. -l and -autoCheckIn are forwarded as
    * booleans.
    */
   private void runSynchronizeSystemFolder( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		try
		{
			if( this.systemConnection == null )
			{
				throw new NdRomException(NdStrings.getString( "SystemConnectionIsRequiredForSystemFolderSynchrozingCommand" ) );
			}
			if( this.workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", SYNCHRONIZE_SYSTEM_FOLDER_COMMAND ) );
			}
			if( this.directoryLocation == null )
			{
				// The default is written back to the field, so later code in this run sees the
				// system folder location.
				this.directoryLocation = NdRomConstants.SYSTEM_FOLDER_LOCATION;
			}
			NdEntryUpdateInfo[] infos = romAdmin.synchronizeSystemFolder( this.systemConnection, this.workspaceConnection, this.directoryLocation, recursive, autoCheckIn );
			for( int i = 0; i < infos.length; i++ )
			{
				NdEntryUpdateInfo info = infos[i];
				// entries with update state -1 are not reported
				if( info != null && info.getUpdateState() != -1 )
				{
					printUpdateInfo( info );
				}
			}
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
   	}

   /**
    * Applies either the last check-in attributes fix or every automatic fixer extension.
    *
    * @return false if any fix failed
    */
   private boolean runApplyFix( String[] args ) throws NdRomAdminException
   {
   		// Starts true. Only a fixer that returns false or throws can turn it false, and `execute`
   		// then prints "CommandFailed".
   		boolean result = true;
   		parseArguments(args);
   		try
		{
			if( this.workspaceConnection == null )
			{
				throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", APPLY_FIX_COMMAND ) );
			}

   			// The check-in attributes option runs instead of the automatic fixers, not alongside
   			// them.
   			if( addLastCheckInAttributes )
   			{
   				try
				{
					NdEntryUpdateInfo[] infos = NdRomAdminSupport.addLastCheckInAttributes( this.workspaceConnection );
					for( int i = 0; i < infos.length; i++ )
	   				{
	   					printUpdateInfo( infos[i] );
	   				}
				}
				catch( NdRomException e )
				{
					// Thrown straight out as an admin exception, so the outer catch, which handles
					// only `NdRomException`, does not wrap it again.
					throw new NdRomAdminException( e );
				}
   			}
   			else
   			{
   				for( int i = 0; i < extensions.length; i++ )
   				{
   					// Only extensions that implement `NdRomAdminAutoFixer` run here. Manual fixers
   					// are listed by `runListFixes` but never applied by this command.
   					if( extensions[i] instanceof NdRomAdminAutoFixer )
   					{
   						// Each fixer gets a fresh context, so the update infos printed below
   						// belong to that fixer alone.
   						NdRomAdminExtensionContext context = new WorkspaceAdminContext( workspaceConnection );
   						try
   						{
							 // The fixer receives the full argument array, command name included,
							 // and can read options of its own.
							 boolean ok = extensions[i].execute( context, args );
							 // Once false, `result` stays false. Fixers returning true, false,
							 // true leave it false, while every fixer still runs.
							 if( result )
							 {
							 	result = ok;
							 }
							 NdEntryUpdateInfo[] infos = context.getUpdateInfos();
							 // The "AppliedFix" header appears only when the fixer reported at
							 // least one update.
							 if( infos.length > 0 )
							 {
							 	printEmptyLine();
							 	printLine( NdStrings.formatString( "AppliedFix", extensions[i].getCommandDescription() ) );
							 }
	   						 for( int j = 0; j < infos.length; j++ )
	   						 {
	   							 printUpdateInfo( infos[j] );
	   						 }
   						}
   						catch( Exception e )
   						{
   							// Any exception from a fixer, including runtime ones, marks the
   							// command failed, prints the fixer's description and moves on to the
   							// next fixer.
   							result = false;
   							printLine( NdStrings.formatString( "FailedWhileApplyingFix", extensions[i].getCommandDescription() ) );
	   						if( this.verbose )
	   						{
	   							NdWrappedExceptionSupport.printStackTrace( e );
	   						}
   						}
   					}
   				}
   			}
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
		return result;
   	}

   /**
    * Runs two passes over the extensions so automatic fixers are grouped first and manual fixers
    * second, each under a header printed at most once.
    */
   private void runListFixes( String[] args ) throws NdRomAdminException
   {
   		parseArguments(args);
   		boolean autoFixHeaderPrinted = false;
   		boolean manualFixHeaderPrinted = false;
   		for( int i = 0; i < extensions.length; i++ )
			{
				if( extensions[i] instanceof NdRomAdminAutoFixer )
				{
					if( !autoFixHeaderPrinted )
					{
						printLine( "\n" + NdStrings.formatString(
								"FixesAppliedByApplyFix",
								APPLY_FIX_COMMAND ) );
						autoFixHeaderPrinted = true;
					}
					printLine("    " + extensions[i].getCommandName()
							+ "    " + extensions[i]
									.getCommandDescription());
				}
			}
   		for( int i = 0; i < extensions.length; i++ )
			{
				// Manual fixers are `NdRomAdminFixer` extensions that are not also
				// `NdRomAdminAutoFixer`s, so no extension appears in both groups.
				if( extensions[i] instanceof NdRomAdminFixer && !(extensions[i] instanceof NdRomAdminAutoFixer))
				{
					if( !manualFixHeaderPrinted )
					{
						printLine( "\n" + NdStrings.getString( "AvailableManualFixes" ) );
						manualFixHeaderPrinted = true;
					}
					printLine("\t" + extensions[i].getCommandName()
							+ "\t\t\t" + extensions[i]
									.getCommandDescription());
				}
			}
			// The -addLastCheckInAttributes entry is printed every time. The "NoFixesAvailable"
			// line depends only on whether either extension group printed a header.
			printLine( "\n" + NdStrings.formatString("FixesAppliedByApplyFixCommandWithOptions", APPLY_FIX_COMMAND ) );
			printLine( "\t" + ADD_LAST_CHECK_IN_ATTRIBUTES_OPTION + "\t" + NdStrings.getString( "AddLastCheckInTimeAndUserEntryAttributes" ) );
			if( !autoFixHeaderPrinted && !manualFixHeaderPrinted )
			{
				printLine( "\n" + NdStrings.getString( "NoFixesAvailable" ) );
			}
   	}

   /**
    * Prints the encrypted text; with a workspace connection the connection's own
    * encryption manager is used.
    *
    * @return false if the workspace has no encryption manager configured
    */
   private boolean runEncrypt( String[] args ) throws NdRomAdminException
   {
   		boolean result = true;
   		parseArguments(args);
   		try
		{
			if( this.plainText == null )
			{
				throw new NdRomException( NdStrings.formatString( "TextIsRequiredForCommand", ENCRYPT_COMMAND ) );

			}
   			String encrypted;
   			// With a workspace connection, the -cipherName, -cipherParameterFactory and
   			// -encryptionManager values are ignored; the connection decides how text is encrypted.
   			if( workspaceConnection != null )
   			{
   				encrypted = romAdmin.encryptTextForConnection( this.plainText, workspaceConnection );
   				// Getting the plain text back unchanged is taken to mean no encryption manager is
   				// configured. The explanation then replaces the output and the command counts as
   				// failed.
   				if( this.plainText.equals( encrypted ) )
   				{
   					String wsName = workspaceConnection.getName();
   					// A null or empty workspace name selects the generic message without a name.
   					if( wsName != null && wsName.length() > 0 )
   					{
	   					encrypted = NdStrings.formatString( "TheWorkspaceOrRepositoryIsNotConfiguredWithAnEncryptionManager", wsName );
   					}
   					else
   					{
	   					encrypted = NdStrings.getString( "ThisWorkspaceOrRepositoryIsNotConfiguredWithAnEncryptionManager" );
   					}
   					result = false;
   				}
   			}
   			else
   			{
   				// Any of the three cipher settings may still be null here. They are passed to
   				// `romAdmin.encryptText` unchanged.
   				encrypted = romAdmin.encryptText( this.plainText, this.cipherName, this.cipherParameterFactory, this.encryptionManager );
   			}
   			printLine( encrypted );
		}
		catch( NdRomException e )
		{
			throw new NdRomAdminException( e );
		}
		return result;
   	}

   /**
    * Entry point for one invocation. With no arguments or a help word it prints usage; with
    * exactly two tokens it prints help; otherwise it dispatches on the first token and prints a
    * success or failure line for every command except listFixes.
    */
   public void execute( String[] args ) throws NdRomAdminException
   {
   		// Extensions are loaded first, so help for an extension command and extension dispatch
   		// both see them. This call needs the class-loading context set beforehand.
   		extensions = this.romAdmin.getExtensions( this.getClassLoadingContext() );
   		if( args == null || args.length < 2)
   		{
   			// A single token that is not a help word gives command help: {"status"} prints help
   			// for status, while {"-h"} prints usage.
   			if( args == null || args.length == 0 || args[0].equalsIgnoreCase( "-help" ) || args[0].equalsIgnoreCase( "help" ) || args[0].equalsIgnoreCase( "-usage" ) || args[0].equalsIgnoreCase( "usage" ) || args[0].equalsIgnoreCase( "-h" ) )
   			{
   				printUsage();
   				return;
   			}
   			else if( LIST_FIXES_COMMAND.equalsIgnoreCase( args[ 0 ] ) )
   			{
   				// listFixes takes no arguments and is run below
   			}
   			else
   			{
   				printCommandHelp( args[0] );
   				return;
   			}
   		}
   		// Exactly two tokens always mean a help request: {"-h","status"} prints status help. A
   		// command with one option, such as {"status","-verbose"}, prints the general usage and
   		// runs nothing.
   		if( args.length == 2)
   		{
   			if( "-H".equalsIgnoreCase( args[0] ) && "Commands".equalsIgnoreCase( args[1] ) )
   			{
   				printCommandList();
   			}
   			else if( "-H".equalsIgnoreCase( args[0] ) && "Arguments".equalsIgnoreCase( args[1] ) )
   			{
   				printArgumentHelp();
   			}
   			else if( "-H".equalsIgnoreCase( args[0] ) && "Options".equalsIgnoreCase( args[1] ) )
   			{
   				printOptionHelp();
   			}
   			else if( "-H".equalsIgnoreCase( args[0] ) && args[1] != null )
   			{
   				printCommandHelp( args[1] );
   			}
   			else
   			{
   				printUsage();
   			}
   			return;
   		}
   		// Set before any run method, so every `romAdmin` operation in this invocation has a
   		// credentials provider.
   		this.romAdmin.setRepositoryCredentialsProvider( new NdPromptCredentialsProvider() );
   		String nextArg = args[0];
		// Only applyFix, encrypt and extension commands assign this; every other command either
		// throws or counts as successful.
		boolean result = true;
   		if( CREATE_REPOSITORY_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runCreateRepository( args );
   		}
   		else if( CREATE_WORKSPACE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runCreateWorkspace( args );
   		}
   		else if( REMOVE_REPOSITORY_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runRemoveRepository( args );
   		}
   		else if( REMOVE_WORKSPACE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runRemoveWorkspace( args );
   		}
   		else if( IMPORT_WORKSPACE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runImportWorkspace( args );
   		}
   		else if( EXPORT_WORKSPACE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runExportWorkspace( args );
   		}
   		else if( IMPORT_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runImportProject( args );
   		}
   		else if( EXPORT_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runExportProject( args );
   		}
   		else if( EXPORT_IMPORT_WORKSPACE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runExportImportWorkspace( args );
   		}
   		else if( EXPORT_IMPORT_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runExportImportProject( args );
   		}
   		else if( RELEASE_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runReleaseProject( args );
   		}
   		else if( SHOW_RELEASE_MANAGER_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runShowReleaseManager( args );
   		}
   		else if( SET_RELEASE_MANAGER_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runSetReleaseManager( args );
   		}
   		else if( PUBLISH_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runPublishProject( args );
   		}
   		else if( UPDATE_PUBLISHED_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runUpdatePublishedProject( args );
   		}
   		else if( REPLACE_PUBLISHED_PROJECT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runReplacePublishedProject( args );
   		}
   		else if( LIST_QUERIES_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runListQueries( args );
   		}
   		else if( ADD_QUERY_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runAddQuery( args );
   		}
   		else if( REMOVE_QUERY_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runRemoveQuery( args );
   		}
   		else if( LIST_FILTERS_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   		}
   		else if( ADD_FILTER_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   		}
   		else if( REMOVE_FILTER_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   		}
   		else if( STATUS_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runStatus( args );
   		}
   		else if( HISTORY_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runHistory( args );
   		}
   		else if( UPDATE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runUpdate( args );
   		}
   		else if( CHECKOUT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runCheckout( args );
   		}
   		else if( CANCEL_CHECKOUT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runCancelCheckout( args );
   		}
   		else if( CHECKIN_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runCheckin( args );
   		}
   		else if( LABEL_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runLabel( args );
   		}
   		else if( GET_LABELS_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runGetLabels( args );
   		}
   		else if( DELETE_LABEL_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runDeleteLabel( args );
   		}
   		else if( DELETE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runDelete( args );
   		}
   		else if( RESTORE_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runRestore( args );
   		}
   		else if( DIFF_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   		}
   		else if( LIST_LOCKS_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runListLocks( args );
   		}
   		else if( RELEASE_LOCKS_BY_USER_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runReleaseLocksByUser( args );
   		}
   		else if( CHANGE_CONFIG_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runChangeConfig( args );
   		}
   		else if( COMMIT_CONFIG_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runCommitConfig( args );
   		}
   		else if( UPDATE_CONFIG_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runUpdateConfig( args );
   		}
   		else if( SIGN_REPOSITORY_CONFIG_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runSignRepositoryConfig( args );
   		}
   		else if( VERIFY_REPOSITORY_CONFIG_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runVerifyRepositoryConfig( args );
   		}
   		else if( SYNCHRONIZE_SYSTEM_FOLDER_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runSynchronizeSystemFolder( args );
   		}
   		else if( APPLY_FIX_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			result = runApplyFix( args );
   		}
   		else if( LIST_FIXES_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runListFixes( args );
   		}
   		else if( MIGRATE_SF_FORMS_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			runMigrateSFForms( args );
   		}
   		else if( ENCRYPT_COMMAND.equalsIgnoreCase( nextArg ) )
   		{
   			result = runEncrypt( args );
   		}
   		else
   		{
   			// commands contributed by extensions
   			boolean found = false;
   			// Extension names are compared with case-sensitive `equals`, unlike the built-in
   			// commands above. Every extension command requires -workspaceConnection, which is
   			// checked after parsing.
   			for( int i = 0; i < this.extensions.length; i++ )
   			{
   				if( extensions[ i ].getCommandName().equals( nextArg ) )
   				{
   					try
   					{
   						parseArguments(args);
   						if( workspaceConnection == null )
   						{
   							throw new NdRomException(NdStrings.formatString( "WorkspaceConnectionIsRequiredForCommand", nextArg ) );
   						}
   						NdRomAdminExtensionContext context = new WorkspaceAdminContext( workspaceConnection );
						// The extension's return value becomes the command result, and the update
						// infos it left in the context are printed afterwards.
						result = extensions[i].execute( context, args );
						NdEntryUpdateInfo[] infos = context.getUpdateInfos();
						for( int j = 0; j < infos.length; j++ )
						{
							printUpdateInfo( infos[j] );
						}
   					}
   					catch( NdRomException e )
   					{
   						throw new NdRomAdminException( e );
   					}
					found = true;
					break;
   				}
   			}
   			if( !found )
   			{
   				// An unknown command is raised as an exception, so `main` prints it through
   				// `processException` rather than printing usage.
   				throw new NdRomAdminException(new NdRomException(NdStrings.formatString( "IsNotAValidCommand", nextArg )));
    		}
		}
		// listFixes prints its own listing and gets no success or failure line.
		if( !LIST_FIXES_COMMAND.equalsIgnoreCase( nextArg ) )
		{
	   		if( result )
	   		{
	   			printLine(NdStrings.formatString( "CommandExecutedSuccessfully", nextArg ) );
	   		}
	   		else
	   		{
	   			printLine(NdStrings.formatString( "CommandFailed", nextArg ) );
	   		}
		}
   	}

   /**
    * Prints one failure. The full stack trace is printed only when -verbose was parsed. A failure
    * raised before any parsing, such as an unknown command, always prints just its message.
    */
   public void processException( Exception e )
   {
		if( this.verbose )
		{
			NdWrappedExceptionSupport.printStackTrace( e );
		}
		else
		{
			printLine(NdStrings.formatString( "Error", e.getMessage() ) );
		}
   	}

   /**
    * Must be called before `execute`. Extension loading and the connection loaders use this
    * context.
    */
   public void setClassLoadingContext( NdClassLoadingContext classLoadingContext )
   {
   		this.classLoadingContext = classLoadingContext;
   	}

   public NdClassLoadingContext getClassLoadingContext()
   {
   		return classLoadingContext;
   	}

   public static void main(String[] args)
   {
     // A fresh instance per run, so every field starts at its declared default.
     NdRomAdminUtil romAdminUtil = new NdRomAdminUtil();
     // The context is built from an `ApplicationEnvironment` and handed over before `execute`,
     // because `execute` immediately asks `romAdmin` for extensions using it.
     romAdminUtil.setClassLoadingContext(NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
					new ApplicationEnvironment( "nd.advisor.devutil" ), null));
	 try
	 {
		romAdminUtil.execute( args );
	 }
	 catch( NdRomAdminException e )
	 {
     	// Every wrapped exception is printed separately, so parse failures from several arguments
     	// each produce their own line. Only `NdRomAdminException` is caught here.
     	NdRomException[] exs = e.getWrappedExceptions();
     	for( int i = 0; i < exs.length; i++ )
     	{
     		romAdminUtil.processException( exs[i] );
     	}
	 }
   }
}
