/*
 * Migrates content into a 6.x repository from the command line, either from an advisor project
 * path or from a 5.x repository connection. `process` first checks that the required arguments are
 * present. It then parses them into two connection-parameter tables and the target settings,
 * registers a progress listener and calls `migrate`. `migrate` connects to the 6.x repository,
 * resolves or creates the target directory and hands off to `ProjectMigrator` or
 * `TemplateProjectMigrator`. The inner listener reads and updates the outer `indentLevel` and
 * `finishedLastStep` fields to lay out nested progress lines on the console.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.util.NdAdvancedCommandLineUtil;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Hashtable;

public class NdUpgradeTo6xRepository extends NdAdvancedCommandLineUtil {
	/**
	 * Notifier handed to whichever migrator runs; `process` adds the console listener to it before
	 * `migrate` starts, so every event from the migration reaches that listener.
	 */
	private MigrationNotifier migrationSession = new MigrationNotifier();
	private String targetDirectoryPath;
	private boolean createTargetDirectory;
	private String advisorProjectPath;
	/**
	 * Filled only by `configureFiveXConnection`, and read only in connection mode, where it is
	 * passed to `TemplateProjectMigrator`.
	 */
	private Hashtable fiveXConnectionParams = new Hashtable();
	/**
	 * Used in both modes, because `migrate` always opens the destination repository from these
	 * parameters.
	 */
	private Hashtable sixXConnectionParams = new Hashtable();
	private String targetProjectName;

	/**
	 * Defaults to true; only `-neverForceItemsInGroups` clears it, and only advisor mode passes it
	 * on.
	 */
	private boolean forceItemsInGroups = true;
	private NdClassLoadingContext classLoadingContext;

	/**
	 * `process` picks advisor mode whenever `-advisorProject` is present, so it wins when both
	 * source arguments are given.
	 */
	private static final int ADVISOR_MODE = 0;
	private static final int CONNECTION_MODE = 1;

	private static final String ADVISOR_PROJECT_ARG = "-advisorProject";
	private static final String FIVE_X_CONNECTION_ARG = "-5xRepositoryConnection";
	private static final String SIX_X_CONNECTION_ARG = "-6xRepositoryConnection";
	private static final String TARGET_DIRECTORY_ARG = "-targetDirectory";
	private static final String CREATE_TARGET_DIRECTORY_ARG = "-createTargetDirectory";
	private static final String TARGET_PROJECT_ARG = "-targetProject";
	private static final String NEVER_FORCE_ITEMS_IN_GROUPS_ARG = "-neverForceItemsInGroups";
	private static final String VERBOSE_ARG = "-verbose";

	private static final String BASE_LOCATION_KEY = "baseLocation";
	
	/**
	 * Set by the static initializer below; a null `contextClass` is the signal that
	 * `configure*Connection` uses to reject LDAP sub-arguments.
	 */
	private static Class contextClass;
	private static Class ldapRepositoryClass;
	private static String providerUrlKey;
	private static String repositoryNameTag;
	private static String repositoryUserTag;
	private static String repositoryUserCredentialsTag;

	private int indentLevel;
	private boolean finishedLastStep;
	
	// LDAP support is optional: resolved reflectively so the tool still runs without JNDI
	static {
		// Any failure here resets all six fields to null, including a missing class, a missing
		// field or a failed cast, so a partly completed lookup never leaves some fields set and
		// others not.
		try {
			contextClass = Class.forName("javax.naming.Context");
			ldapRepositoryClass = Class.forName("com.quarilix.repository.jndi.NdJndiLdapRepository");
			providerUrlKey = (String)contextClass.getField("PROVIDER_URL").get(null);
			repositoryNameTag = (String)ldapRepositoryClass.getField("REPOSITORY_NAME_TAG").get(null);
			repositoryUserTag = (String)ldapRepositoryClass.getField("REPOSITORY_USER_TAG").get(null);
			repositoryUserCredentialsTag = (String)ldapRepositoryClass.getField("REPOSITORY_USER_CREDENTIALS_TAG").get(null);
		}
		catch (Exception e) {
			contextClass = null;
			ldapRepositoryClass = null;
			providerUrlKey = null;
			repositoryNameTag = null;
			repositoryUserTag = null;
			repositoryUserCredentialsTag = null;
		}
	}

	public NdUpgradeTo6xRepository(String[] args) {
		super(args);
	}

	/**
	 * Checks only that arguments are present, not their values, and the checks run in a fixed
	 * order, so the first missing one decides the message. The either/or pairs also pass when both
	 * members are given.
	 */
	private void validateArguments() throws MigrationException {
		if (!hasArg(ADVISOR_PROJECT_ARG) && !hasArg(FIVE_X_CONNECTION_ARG)) 
			throw new MigrationException(NdStrings.formatTwo("Argument0Or1NotFound", 
				ADVISOR_PROJECT_ARG, FIVE_X_CONNECTION_ARG));

		if (!hasArg(SIX_X_CONNECTION_ARG)) 
			throw new MigrationException(NdStrings.formatOne("ArgumentNotFound", SIX_X_CONNECTION_ARG));

		if (!hasArg(TARGET_DIRECTORY_ARG) && !hasArg(CREATE_TARGET_DIRECTORY_ARG)) 
			throw new MigrationException(NdStrings.formatTwo("Argument0Or1NotFound", 
				TARGET_DIRECTORY_ARG, CREATE_TARGET_DIRECTORY_ARG));

		if (!hasArg(TARGET_PROJECT_ARG)) 
			throw new MigrationException(NdStrings.formatOne("ArgumentNotFound", TARGET_PROJECT_ARG));
	}

	/**
	 * Copies a sub-argument into the 5.x table only when it is present. `getRequiredSubArg` still
	 * throws if the sub-argument exists but has a null value. `putOptionalSixXSubArg` is the same
	 * except that it writes to the 6.x table.
	 */
	private void putOptionalSubArg(String argName, String subArgName, String key) throws MigrationException {
		if (hasSubArg(argName, subArgName)) 
			fiveXConnectionParams.put(key, getRequiredSubArg(argName, subArgName));
	}

	private void putOptionalSixXSubArg(String argName, String subArgName, String key) throws MigrationException {
		if (hasSubArg(argName, subArgName)) 
			sixXConnectionParams.put(key, getRequiredSubArg(argName, subArgName));
	}

	/**
	 * The backend is chosen by which sub-arguments are present. `driver` or `table` selects JDBC,
	 * otherwise `url` selects LDAP, and otherwise the file repository is used. For example, `url`
	 * together with `driver` selects JDBC, and the url is stored under `JDBC.database.url`.
	 */
	private void configureFiveXConnection(String argName) throws MigrationException {
		if (hasSubArg(argName, "driver") || 
			hasSubArg(argName, "table")) {
			// The class is loaded once and cached in a static field for later calls. If it cannot
			// be found, `classForName` throws `NoClassDefFoundError`.
			fiveXConnectionParams.put("com.quarilix.repository.base.repositoryclass", 
				(jdbcRepositoryClass != null ? jdbcRepositoryClass : (jdbcRepositoryClass = 
					classForName("com.quarilix.repository.jdbc.NdJdbcRepository"))).getName());

			putOptionalSubArg(argName, "repositoryName", 
				"com.quarilix.repository.base.repositoryname");
			putOptionalSubArg(argName, "user", 
				"JDBC.username");
			putOptionalSubArg(argName, "url", 
				"JDBC.database.url");
			putOptionalSubArg(argName, "password", 
				"JDBC.password");
			putOptionalSubArg(argName, "driver", 
				"JDBC.driver");
			putOptionalSubArg(argName, "table", 
				"JDBC.repository.table");
		}
		else if (hasSubArg(argName, "url")) {
			// LDAP works only if the static initializer found both the JNDI context class and the
			// LDAP repository class.
			if (contextClass == null)
				throw new MigrationException(NdStrings.get("LdapNotSupportedOnVM"));

			fiveXConnectionParams.put("com.quarilix.repository.base.repositoryclass", 
				ldapRepositoryClass.getName());

			putOptionalSubArg(argName, "repositoryName", repositoryNameTag);
			putOptionalSubArg(argName, "user", repositoryUserTag);
			putOptionalSubArg(argName, "url", 
				providerUrlKey);
			putOptionalSubArg(argName, "password", repositoryUserCredentialsTag);
		}
		else {
			fiveXConnectionParams.put("com.quarilix.repository.base.repositoryclass", 
				(fileRepositoryClass != null ? fileRepositoryClass : (fileRepositoryClass = 
					classForName("com.quarilix.repository.file.NdFileRepository"))).getName());

			putOptionalSubArg(argName, BASE_LOCATION_KEY, 
				"com.quarilix.repository.file.baselocation");
			putOptionalSubArg(argName, "repositoryName", 
				"com.quarilix.repository.base.repositoryname");
			putOptionalSubArg(argName, "user", 
				"file.repository.user.id");
			putOptionalSubArg(argName, "password", 
				"file.repository.user.password");
		}
	}

	/**
	 * Uses the same backend-selection order as the 5.x method but stores under the 6.x key names.
	 * It also accepts `accessor` for JDBC, `contextFactory` for LDAP and `repositoryFolder` for
	 * the file backend.
	 */
	private void configureSixXConnection(String argName) throws MigrationException {
		if (hasSubArg(argName, "driver") || 
			hasSubArg(argName, "table")) {
			sixXConnectionParams.put("com_quarilix_repository_connectionclass", 
				(jdbcRepositoryConnectionClass != null ? jdbcRepositoryConnectionClass : 
					(jdbcRepositoryConnectionClass = classForName(
						"com.quarilix.repository.jdbc.NdJdbcRepositoryConnection"))).getName());

			putOptionalSixXSubArg(argName, "accessor", 
				"com_quarilix_repository_jdbc_accessor");
			putOptionalSixXSubArg(argName, "driver", 
				"com_quarilix_repository_jdbc_driver");
			putOptionalSixXSubArg(argName, "repositoryName", 
				"com_quarilix_repository_repositoryname");
			putOptionalSixXSubArg(argName, "user", 
				"com_quarilix_repository_username");
			putOptionalSixXSubArg(argName, "password", 
				"com_quarilix_repository_password");
			putOptionalSixXSubArg(argName, "url", 
				"com_quarilix_repository_jdbc_url");
			putOptionalSixXSubArg(argName, "table", 
				"com_quarilix_repository_jdbc_table");
		}
		else if (hasSubArg(argName, "url")) {
			if (contextClass == null)
				throw new MigrationException(NdStrings.get("LdapNotSupportedOnVM"));

			// Unlike the JDBC and file branches, this class is looked up on every call rather than
			// cached.
			sixXConnectionParams.put("com_quarilix_repository_connectionclass",
				classForName("com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection").getName());

			putOptionalSixXSubArg(argName, "contextFactory",
				"com_quarilix_repository_initialcontext_factory");
			putOptionalSixXSubArg(argName, "repositoryName",
				"com_quarilix_repository_repositoryname");
			putOptionalSixXSubArg(argName, "user",
				"com_quarilix_repository_username");
			putOptionalSixXSubArg(argName, "password",
				"com_quarilix_repository_password");
			putOptionalSixXSubArg(argName, "url",
				"com_quarilix_repository_jndi_url");
		}
		else {
			sixXConnectionParams.put("com_quarilix_repository_connectionclass", 
				(fileRepositoryConnectionClass != null ? fileRepositoryConnectionClass : 
					(fileRepositoryConnectionClass = classForName(
						"com.quarilix.repository.file.NdFileRepositoryConnection"))).getName());

			putOptionalSixXSubArg(argName, "repositoryFolder", "com_quarilix_repository_repositoryfolder");
			putOptionalSixXSubArg(argName, "user", "com_quarilix_repository_username");
			putOptionalSixXSubArg(argName, "password", 
				"com_quarilix_repository_password");
		}
	}

	/**
	 * Any value that is not a String, null included, is reported as `ArgumentNotFound`, the same
	 * message as a missing argument.
	 */
	private String getStringArg(String argName) throws MigrationException {
		Object argValue = getArgValue(argName);

		if(!(argValue instanceof String))
			throw new MigrationException(NdStrings.formatOne("ArgumentNotFound", argName));

		return (String)argValue;
	}

	private String getRequiredSubArg(String argName, String subArgName) throws MigrationException {
		String subArgValue = getSubArgValue(argName, subArgName);

		if(subArgValue == null)
			throw new MigrationException(NdStrings.formatOne("ArgumentNotFound", subArgName));

		return subArgValue;
	}

	/**
	 * Must run after `validateArguments`. If both target-directory arguments are given,
	 * `-createTargetDirectory` is read last, so its path replaces the other and creation is
	 * switched on.
	 */
	private void parseArguments() throws MigrationException {
		if (hasArg(FIVE_X_CONNECTION_ARG)) 
			configureFiveXConnection(FIVE_X_CONNECTION_ARG);
			
		if (hasArg(SIX_X_CONNECTION_ARG)) 
			configureSixXConnection(SIX_X_CONNECTION_ARG);
			
		if (hasArg(ADVISOR_PROJECT_ARG)) 
			advisorProjectPath = getStringArg(ADVISOR_PROJECT_ARG);
			
		if (hasArg(TARGET_DIRECTORY_ARG)) 
			targetDirectoryPath = getStringArg(TARGET_DIRECTORY_ARG);
			
		if (hasArg(CREATE_TARGET_DIRECTORY_ARG)) {
			targetDirectoryPath = getStringArg(CREATE_TARGET_DIRECTORY_ARG);
			createTargetDirectory = true;
		}
			
		if (hasArg(TARGET_PROJECT_ARG)) 
			targetProjectName = getStringArg(TARGET_PROJECT_ARG);
			
		if (hasArg(NEVER_FORCE_ITEMS_IN_GROUPS_ARG)) 
			forceItemsInGroups = false;
	}

	/**
	 * Returns true only when the chosen migrator reports success. Advisor mode succeeds when the
	 * project migrator is not left user-interactive, and connection mode succeeds when the
	 * template migrator reports no errors. The target directory is settled before any content is
	 * migrated, so a bad path fails before migration begins.
	 */
	private boolean migrate(int mode) throws NdRomException, MigrationException {
		NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(
			(NdWorkspaceConnection)NdRomFactory.newRepositoryConnection(sixXConnectionParams,
				classLoadingContext));
		manager.connect();

		NdRomConnectionContext connectionContext = manager.getConnectionContext();
		NdRomDirectory root = connectionContext.getRoot();
		NdRomDirectory targetDirectory = null;

		if (createTargetDirectory) {
			// Builds the whole path under the root through `MigrationHelper` instead of requiring
			// it to exist.
			targetDirectory = MigrationHelper.createDirectoryPath(root, targetDirectoryPath);
		}
		else {
			// An existing path must resolve to an entry, and that entry must be a directory;
			// otherwise the migration stops with a specific message.
			NdRomEntry entry = root.lookupEntry(NdLocationFactory.createLocation(targetDirectoryPath));

			if (entry == null)
				throw new MigrationException(NdStrings.formatOne("DirectoryNotFound", 
					targetDirectoryPath));

			if (!(entry instanceof NdRomDirectory))
				throw new MigrationException(NdStrings.formatOne("NotADirectory", 
					targetDirectoryPath));

			targetDirectory = (NdRomDirectory)entry;
		}

		boolean finalResult = false;

		if (mode == ADVISOR_MODE) {
			ProjectMigrator projectMigrator = new ProjectMigrator(migrationSession);

			projectMigrator.migrateProject(advisorProjectPath, connectionContext, 
				targetDirectory, targetProjectName, forceItemsInGroups);

			finalResult = !projectMigrator.isUserInteractive();
		}
		else {
			TemplateProjectMigrator templateMigrator = new TemplateProjectMigrator(migrationSession);

			templateMigrator.migrateProject(fiveXConnectionParams, connectionContext, 
				targetDirectory, targetProjectName);

			finalResult = !templateMigrator.hasErrors();
		}

		return finalResult;
	}
	/**
	 * Prints the synopsis and the accepted connection sub-arguments for each backend and version
	 * to standard error; the lists match the sub-argument names read by the `configure*Connection`
	 * methods.
	 */
	private void printUsage() {
		System.err.println("NdUpgradeTo6xRepository\n\t(-advisorProject <advisorProjectFullPath> | " +
			"-5xRepositoryConnection <connectionParameters>)\n\t-6xRepositoryConnection " +
				"<connectionParameters>\n\t(-targetDirectory <directory> | " +
					"-createTargetDirectory <directory>)\n\t-targetProject <projectName>\n\t" +
						"[-neverForceItemsInGroups]\n\t[-verbose]\n");
		System.err.println("<advisorProjectFullPath>\t" + NdStrings.get("advisorProjectFullPathArgDesc"));
		System.err.println("<connectionParameters>\t\t" + NdStrings.get("connectionParamsArgDesc"));
		System.err.println("<directory>\t\t\t\t\t" + NdStrings.get("directoryArgDesc"));
		System.err.println("<projectName>\t\t\t\t" + NdStrings.get("projectNameArgDesc"));
		System.err.println("\n" + NdStrings.formatOne("FileRepositoryConnectionParams", "5.x") + 
			NdLocalizedConstants.getColon());
		System.err.println("\tbaseLocation, repositoryName, user, password");
		System.err.println(NdStrings.formatOne("JDBCRepositoryConnectionParams", "5.x") + 
			NdLocalizedConstants.getColon());
		System.err.println("\trepositoryName, url, user, password, driver, table");
		System.err.println(NdStrings.formatOne("LDAPRepositoryConnectionParams", "5.x") + 
			NdLocalizedConstants.getColon());
		System.err.println("\trepositoryName, url, user, password");
		System.err.println("\n" + NdStrings.formatOne("FileRepositoryConnectionParams", "6.x") + 
			NdLocalizedConstants.getColon());
		System.err.println("\trepositoryFolder, user, password");
		System.err.println(NdStrings.formatOne("JDBCRepositoryConnectionParams", "6.x") + 
			NdLocalizedConstants.getColon());
		System.err.println("\taccessor, repositoryName, url, user, password, driver, table");
		System.err.println(NdStrings.formatOne("LDAPRepositoryConnectionParams", "6.x") + 
			NdLocalizedConstants.getColon());
		System.err.println("\tcontextFactory, repositoryName, url, user, password");
	}

	/**
	 * Resets the indent before each run. `MigrationException` and `NdRomException` print their
	 * message followed by usage, while any other `Exception` prints only its message. In debug
	 * mode a stack trace replaces the message. The success line appears only when `migrate`
	 * returns true.
	 */
	public void process() {
		indentLevel = 0;

		try {
			validateArguments();
			parseArguments();

			// Registered only after validation and parsing succeed, so argument errors produce no
			// progress output.
			migrationSession.addListener(new MigrationProgressListener(hasArg(VERBOSE_ARG)));

			int mode = ADVISOR_MODE;

			// Connection mode is used only when no advisor project was given.
			if (!hasArg(ADVISOR_PROJECT_ARG)) 
				mode = CONNECTION_MODE;
			
			if (migrate(mode)) 
				System.out.println("\n" + NdStrings.formatOne("SuccessfulMigration", targetProjectName));

		}
		catch (MigrationException f) {
			if (NdSystemProperties.isDebugModeEnabled()) 
				NdWrappedExceptionSupport.printStackTrace(f);
			else 
				System.err.println(f.getMessage() + "\n");
			
			printUsage();
		}
		catch (NdRomException e) {
			if (NdSystemProperties.isDebugModeEnabled()) 
				NdWrappedExceptionSupport.printStackTrace(e);
			else 
				System.err.println(e.getMessage() + "\n");
			
			printUsage();
		}
		catch (Exception e) {
			if (NdSystemProperties.isDebugModeEnabled()) 
				NdWrappedExceptionSupport.printStackTrace(e);
			else 
				System.err.println(e.getMessage() + "\n");
		}
	}
	
	public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
		this.classLoadingContext = classLoadingContext;
	}
	
	public NdClassLoadingContext getClassLoadingContext() {
		return classLoadingContext;
	}

	/**
	 * Non-static inner class, so it reads and updates the enclosing tool's `indentLevel` and
	 * `finishedLastStep`. When verbose is off, only `onError` prints anything.
	 */
	class MigrationProgressListener implements MigrationListener {
		private boolean verbose;

		public MigrationProgressListener(boolean verbose) {
			this.verbose = verbose;
		}

		//----------------------
		// Private methods
		//----------------------
		
		private void printIndent(int indentLevel) {
			// Prints one space per level of nesting.
			for (int i = 0; i < indentLevel; i++) 
				System.out.print(" ");
		}

		//----------------------
		// MigrationListener interface
		//----------------------
		public void onItemStarted(MigrationEvent event) {
			// Prints the header at the current depth and then deepens the indent. The header ends
			// without a newline so that the matching finish can append "Success" on the same line.
			if(!verbose) return;

			System.out.println();
			printIndent(indentLevel++);
			System.out.print(NdStrings.formatOne("Processing", event.getMessage()) + "...");
			
			// Cleared because no nested item has finished yet since this header was printed.
			finishedLastStep = false;
		}

		public void onItemFinished(MigrationEvent event) {
			if(!verbose) return;

			// `finishedLastStep` being true means a nested item finished after this header,
			// pushing it out of view, so the header is printed again. Example: A starts (indent 0,
			// level becomes 1), then B starts (indent 1, level becomes 2). B finishes: level 1,
			// flag false, " Success" on B's line, flag set. A finishes: level 0, flag true, so
			// "Processing A..." is reprinted followed by " Success".
			indentLevel--;

			if (finishedLastStep) {
				System.out.println();
				printIndent(indentLevel);
				System.out.print(NdStrings.formatOne("Processing", event.getMessage()) + "...");
			}

			System.out.print(" " + NdStrings.get("Success"));

			finishedLastStep = true;
		}

		public void onInfo(MigrationErrorEvent errorEvent) {
			if(!verbose) return;

			System.out.println("\n" + errorEvent.getText());
		}

		public void onWarning(MigrationErrorEvent errorEvent) {
			if(!verbose) return;

			System.err.println("\n" + NdStrings.formatOne("Warning", errorEvent.getText()));
		}

		public void onError(MigrationErrorEvent errorEvent) {
			// Errors are printed even when verbose is off, followed by the detail text when there
			// is one.
			System.err.println("\n" + errorEvent.getText());
			String detail = errorEvent.getDetail();

			if(detail != null) 
				System.err.println("\n" + detail);
		}
	}
	
	public static void main(String[] args) {
		NdUpgradeTo6xRepository util = new NdUpgradeTo6xRepository(args);
		// The class-loading context must be set before `process`, because `migrate` passes it to
		// `newRepositoryConnection`.
		util.setClassLoadingContext(NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
				new ApplicationEnvironment("nd.advisor.devutil"), null));
		util.process();
	}
	
	/**
	 * Turns the checked `ClassNotFoundException` into `NoClassDefFoundError`. That is an `Error`,
	 * so it escapes every catch block in `process`.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Lazily filled caches for backend classes, set on first use by the `configure*Connection`
	 * methods.
	 */
	static Class jdbcRepositoryClass;
	static Class fileRepositoryClass;
	static Class jdbcRepositoryConnectionClass;
	static Class fileRepositoryConnectionClass;
}
