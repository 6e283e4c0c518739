package com.quarilix.repository.rmi;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.NdRmiNamingContext;
import com.quarilix.repository.base.NdRepositoryClientInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryInfo;
import com.quarilix.repository.base.NdRepositoryItemInfo;
import com.quarilix.repository.base.NdRepositoryServerException;
import com.quarilix.repository.server.config.NdRepositoryServerConfig;
import com.quarilix.repository.server.config.NdRepositoryServerConfigLoader;
import com.quarilix.util.NdWrappedException;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * A simple standalone command line admin tool for managing Repository Server:
 * <ul>
 * <li> Start the repository server.
 * <li> Shutdown the repository server.
 * <li> Query the repository objects.
 * <li> Query client users by a repository.
 * <li> Query checked out entries by a repository
 * <li> Query checked out entries by a repository and user.
 * <li> Query locked entries by a repository.
 * <li> Query locked entries by a repository and user.
 * <li> Query locked entries by a repository and session.
 * <li> Unlock the entries by a repository.
 * <li> Unlock the entry by a repository and an entry name.
 * <li> Unlock entries by a user and a repository.
 * <li> Unlock entries by a session.
 * <li> Release checked out entries by a repository.
 * <li> Release a checked out entry by a repository and an entry name.
 * <li> Release checked out entries by a repository and a user.
 */

public class NdRmiRepositoryServerAdmin {

	/**
	 * These flags are set only by parseArgs and are read once by execute. More than one may be
	 * true in a single run.
	 */
	private boolean useInitialStateFile = false;
	private boolean useInitialStateDatabase = false;
	private boolean startRequested = false;
	private boolean shutdownRequested = false;
	private boolean listRepositoriesRequested = false;
	private boolean listUsersRequested = false; // by repository
	private boolean listCheckedOutEntriesRequested = false; // by repository
	private boolean listCheckedOutEntriesByUserRequested = false; // by
																	// repository
																	// and user.
	private boolean listLockedEntriesRequested = false; // by repository
	private boolean listLockedEntriesByUserRequested = false; // by repository
																// and user.
	private boolean listLockedEntriesBySessionRequested = false; // by session
	private boolean unlockEntriesRequested = false; // by repository
	private boolean unlockEntryRequested = false; // by repository and entry
													// name
	private boolean unlockEntriesByUserRequested = false; // by repository and
															// user
	private boolean unlockEntriesBySessionRequested = false; // by session
	private boolean releaseCheckedOutEntryRequested = false; // by repository
																// and entry name
	private boolean releaseCheckedOutEntriesRequested = false; // by repository
	private boolean releaseCheckedOutEntriesByUserRequested = false; // by
																		// repository
																		// and
																		// user

	private String serverConfigurationPath = null;
	private String password = null;
	private String repositoryKey = null;
	private String userId = null;
	private String sessionId = null;
	private String entryPath = null;
	private boolean debug = false;

	/**
	 * This stays null after the no-argument constructor, so main relies on start() to create the
	 * manager from the parsed fields. The other constructors create it at once.
	 */
	private NdRmiRepositoryServerManager manager = null;

	/**
	 * Constructs an instance of NdRmiRepositoryServerAdmin. 
	 */
	public NdRmiRepositoryServerAdmin() {
	}

	/**
	 * Constructs an instance of NdRmiRepositoryServerAdmin with the specified
	 * server configuration path and password.
	 * 
	 * @param serverConfigPath
	 *            the configuration file path
	 * @param password
	 *            the server admin password
	 * @throws NdRepositoryServerException
	 *             if the server manager cannot be created.
	 */
	public NdRmiRepositoryServerAdmin(String serverConfigPath, String password)
			throws NdRepositoryServerException {
		// Neither initial-state option is used.
		this(serverConfigPath, password, false, false);
	}

	/**
	 * Constructs an instance of NdRmiRepositoryServerAdmin with the specified
	 * server configuration path, password and initial states.
	 * 
	 * @param serverConfigPath
	 *            the configuration file path
	 * @param password
	 *            the server admin password
	 * @param useInitialFile
	 *            whether to use an initial state file
	 * @param useInitialDatabase
	 *            whether to use an initial state database
	 * @throws NdRepositoryServerException
	 *             if the server manager cannot be created.
	 */
	public NdRmiRepositoryServerAdmin(String serverConfigPath,
			String password, boolean useInitialFile,
			boolean useInitialDatabase) throws NdRepositoryServerException {
		this.serverConfigurationPath = serverConfigPath;
		this.password = password;
		this.useInitialStateFile = useInitialFile;
		this.useInitialStateDatabase = useInitialDatabase;
		// Construction fails with NdRepositoryServerException if the manager cannot be created, so
		// no half-built admin is returned.
		this.manager = new NdRmiRepositoryServerManager(
				this.serverConfigurationPath, password, useInitialFile,
				useInitialDatabase);
	}

	/**
	 * Actions run in a fixed order whatever the command-line order: start, shutdown, the listings,
	 * the releases, then the unlocks. Only the four caught exception types are reported here. Any
	 * other exception, including a failed cast, propagates out of main.
	 */
	void execute() {
		try {
			
			NdRepositoryServerConfigLoader loader = NdRepositoryServerConfigLoader.getRepositoryServerConfigLoader();
			NdRepositoryServerConfig config = loader.load(this.serverConfigurationPath);
			
			// protocol
			String protocol = config.getProtocol();
			// A null or empty protocol in the configuration falls back to the manager's default.
			// Host and initial context factory are handled the same way below.
			if(protocol == null || protocol.length() == 0){
				protocol = NdRmiRepositoryServerManager.DEFAULT_PROTOCOL;
			}
			
			// host
			String host = config.getServerHost();
			if(host == null || host.length() == 0){
				host = NdRmiRepositoryServerManager.LOCAL_HOST;
			}
			
			// port
			String port = String.valueOf(config.getServerPort());
			if(port == null || port.length() == 0){
				port = NdRmiRepositoryServerManager.DEFAULT_PORT;
			}
			
			// initialContextFactory
			String icf = config.getInitialContextFactory();
			if(icf == null || icf.length() == 0){
				icf = NdRmiRepositoryServerManager.DEFAULT_INITIAL_CONTEXT_FACTORY;
			}			
			
			String url = protocol + "://" + host + ":" + port;
			
			// The naming context is built only from this URL and the initial context factory. No
			// other environment entries are passed.
			Hashtable<String, String> environment = new Hashtable<String, String>();
			
			environment.put(NdRmiRepositoryServerManager.ENV_URL_KEY, url);
			environment.put(NdRmiRepositoryServerManager.ENV_INITIAL_CONTEXT_FAC_KEY, icf);
			
			NdRmiNamingContext nc = new NdRmiNamingContext(environment);

			NdRmiRemoteRepositoryServerManager remoteManager = null;
			// looking for nd repository server manager
			try {
				remoteManager = (NdRmiRemoteRepositoryServerManager) nc
						.lookup(NdRmiRepositoryServerManager.REPOSITORY_SERVER_MANAGER_NAME);
			} catch (Exception ex) {
				remoteManager = null;
			}

			if (startRequested) {
				// No server manager is running, so it is started in this JVM and looked up again.
				// This second lookup is not guarded, so a failure goes to the NdNamingException
				// handler instead of becoming null.
				if (remoteManager == null) {
					start();
					remoteManager = (NdRmiRemoteRepositoryServerManager) nc
							.lookup(NdRmiRepositoryServerManager.REPOSITORY_SERVER_MANAGER_NAME);
				} else {
					// A manager was already registered, so the start request goes to that remote
					// manager and nothing is created locally.
					remoteManager.start();
				}
			}

			// Reached when nothing was found and -start was not given. Every later step needs the
			// remote manager, so the process exits with status -1.
			if (remoteManager == null) {
				printMessage("Error: Could not find the repository server manager.");
				System.exit(-1);
			}

			if (shutdownRequested) {
				remoteManager.shutdown();
			}

			if (listRepositoriesRequested) {
				NdRepositoryInfo[] results = remoteManager.getRepositoryInfos();
				printMessage("\n--------Repository List ---------");
				for (int i = 0; i < results.length; i++) {
					printRepositoryInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (listUsersRequested) {
				NdRepositoryClientInfo[] results = remoteManager
						.getClientInfos(repositoryKey);
				printMessage("\n------Repository Client List-----");
				for (int i = 0; i < results.length; i++) {
					printClientInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (listCheckedOutEntriesRequested) {
				NdRepositoryItemInfo[] results = remoteManager
						.getCheckedOutItemInfos(repositoryKey);
				printMessage("\n------Checked out Item List-----");
				for (int i = 0; i < results.length; i++) {
					printItemInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (listCheckedOutEntriesByUserRequested) {
				NdRepositoryItemInfo[] results = remoteManager
						.getCheckedOutItemInfos(repositoryKey, userId);
				printMessage("\n------Checked out Item List-----");
				for (int i = 0; i < results.length; i++) {
					printItemInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (listLockedEntriesRequested) {
				NdRepositoryItemInfo[] results = remoteManager
						.getLockedItemInfos(repositoryKey);
				printMessage("\n------Locked Item List-----");
				for (int i = 0; i < results.length; i++) {
					printItemInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (listLockedEntriesByUserRequested) {
				NdRepositoryItemInfo[] results = remoteManager
						.getLockedItemInfosByUser(repositoryKey, userId);
				printMessage("\n------Locked Item List-----");
				for (int i = 0; i < results.length; i++) {
					printItemInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (listLockedEntriesBySessionRequested) {
				NdRepositoryItemInfo[] results = remoteManager
						.getLockedItemInfosBySession(repositoryKey, sessionId);
				printMessage("\n------Locked Item List-----");
				for (int i = 0; i < results.length; i++) {
					printItemInfo(results[i]);
				}
				printMessage("------------end of list------------\n");
			}

			if (releaseCheckedOutEntriesRequested) {
				remoteManager.releaseCheckedOutEntries(repositoryKey, password);
			}

			if (releaseCheckedOutEntryRequested) {
				remoteManager.releaseCheckedOutEntries(repositoryKey,
						entryPath, password);
			}

			if (releaseCheckedOutEntriesByUserRequested) {
				remoteManager.releaseCheckedOutEntriesByUser(repositoryKey,
						userId, password);
			}

			if (unlockEntriesRequested) {
				remoteManager.unlockEntries(repositoryKey, password);
			}

			if (unlockEntryRequested) {
				remoteManager.unlockEntries(repositoryKey,
						entryPath, password);
			}

			if (unlockEntriesByUserRequested) {
				remoteManager.unlockEntriesByUser(repositoryKey,
						userId, password);
			}

			if (unlockEntriesBySessionRequested) {
				remoteManager.unlockEntriesBySession(sessionId, password);
			}

		} catch (NdRepositoryServerException ex) {
			// All four handlers report the same way. With -debug the full stack trace is printed,
			// otherwise only the message. The process is not exited here, so main returns normally
			// after an error.
			if (debug) {
				ex.printStackTrace();
			} else {
				printMessage("Error: " + ex.getMessage());
			}
		} catch (NdRepositoryException ex) {
			if (debug) {
				ex.printStackTrace();
			} else {
				printMessage("Error: " + ex.getMessage());
			}
		} catch(NdNamingException ex) {
			if (debug) {
				ex.printStackTrace();
			} else {
				printMessage("Error: " + ex.getMessage());
			}
		} catch (RemoteException ex) {
			if (debug) {
				ex.printStackTrace();
			} else {
				printMessage("Error: " + ex.getMessage());
			}
		}
	}

	private static void printMessage(String message) {
		printLine(message);
	}

	private static void printRepositoryInfo(NdRepositoryInfo repositoryInfo) {
		printLine("Repository Name:\t\t\t" + repositoryInfo.getRepositoryName());
		printLine("Repository Key:\t\t\t\t"
				+ repositoryInfo.getRepositoryKey());
		printLine("Repository Class:\t\t\t"
				+ repositoryInfo.getRepositoryClass());
		printLine("Repository User Count:\t\t\t"
				+ repositoryInfo.getRepositoryUserCount() + "\n");
	}

	private static void printClientInfo(NdRepositoryClientInfo clientInfo) {
		printLine("User Name:\t\t\t" + clientInfo.getUserName());
		printLine("Repository Key:\t\t\t" + clientInfo.getRepositoryKey());
		printLine("Client Info:\t\t\t" + clientInfo.getClientInfo());
		printLine("Session Id:\t\t\t" + clientInfo.getSessionId() + "\n");
	}

	private static void printItemInfo(NdRepositoryItemInfo itemInfo) {
		// Every item must be an NdRmiRepositoryItemInfo or this cast throws ClassCastException.
		// When the item asks for the no-lock message, only that message is printed and none of the
		// item fields are.
		if (((NdRmiRepositoryItemInfo) itemInfo).isPrintNoLockInfoMessage()) {
			printLine(((NdRmiRepositoryItemInfo) itemInfo)
					.getNoLockInfoMessage());
		} else {
			printLine("Repository Key:\t\t\t" + itemInfo.getRepositoryKey());
			printLine("Item Path:\t\t\t" + itemInfo.getItemPath());
			// The checked-out state is tested first, so an item that is both checked out and
			// locked shows only its checkout fields. An item that is neither shows only its key
			// and path.
			if (itemInfo.isCheckedOut()) {
				printLine("Checkout User:\t\t\t" + itemInfo.getCheckoutUser());
				printLine("Checkout Time:\t\t\t" + itemInfo.getCheckoutTime()
						+ "\n");
			} else if (itemInfo.isLocked()) {
				printLine("Lock User:\t\t\t" + itemInfo.getLockUser());
				printLine("Lock Time:\t\t\t" + itemInfo.getLockTime() + "\n");
			}
		}
	}

	private static void printLine(String line) {
		System.out.println(line);
	}

	/**
	 * Usage and all argument errors end the process with status -1. Nothing after these calls
	 * runs.
	 */
	private static void printUsageAndExit() {
		printMessage("usage: java com.quarilix.repository.rmi.NdRmiRepositoryServerAdmin\n"
				+ "	-serverConfiguration <server configuration file path>	Specify a repository server configuration file path\n"
				+ "	[-password <password>]	   Set or specify a server admin password.\n"
				+ "	[-start]	   Start the repository server and the server manager.\n"
				+ "	[-shutdown]	   shutdown the repository server and the server manager.\n"
				+ "	[-listRepositories]	   List repositories registered to the repository server.\n"
				+ "	[-listUsers  [<repositoryKey>]]	   List repository users.\n"
				+ "	[-listCheckedOutEntries [<repositoryKey>]]   list the checked out entries with the given repository.\n"
				+ "	[-listCheckedOutEntriesByUser <repositoryKey> <userId>]   list the checked out entries with the given repository and user.\n"
				+ "	[-listLockedEntries [<repositoryKey>]]  list the locked entries with the given repository.\n"
				+ "	[-listLockedEntriesByUser <repositoryKey> <userId>]    list the locked entries with the given repository and user.\n"
				+ "	[-listLockedEntriesBySession <sessionId>]    list the locked entries with the given repository and user.\n"
				+ "	[-releaseCheckedOutEntries <repositoryKey>]	   Release checked out entries by repository key. password may be required.\n"
				+ "	[-releaseCheckedOutEntry <repositoryKey> <entryPath>]	   Release the checked out entry. password may be required.\n"
				+ "	[-releaseCheckedOutEntriesByUser <repositoryKey> <userId>]	   Release checked out entries by repository key and user. password may be required.\n"
				+ "	[-unlockEntries <repositoryKey>]	   Unlock entries by repository key. password may be required.\n"
				+ "	[-unlockEntry <repositoryKey> <entryPath>]	   Unlock the entry. password may be required.\n"
				+ "	[-unlockEntriesByUser <repositoryKey> <user>]	   Unlock the entries by user. password may be required.\n"
				+ "	[-unlockEntriesBySession <sessionId>]	   Unlock the entries by session. password may be required.\n"
				+ "	[-help]	Display usage information.\n");
		System.exit(-1);
	}

	private static void releaseCheckedOutEntryArgsError() {
		printMessage("Error: The '_releaseCheckedOutEntry' flag must be followed by a valid repository key and full entry name.");
		System.exit(-1);
	}

	private static void releaseCheckedOutEntriesArgsError() {
		printMessage("Error: The '_releaseCheckedOutEntries' flag must be followed by a valid repository key.");
		System.exit(-1);
	}

	private static void releaseCheckedOutEntriesByUserArgsError() {
		printMessage("Error: The '_releaseCheckedOutEntriesByUser' flag must be followed by a valid repository key and user id.");
		System.exit(-1);
	}

	private static void unlockEntriesArgsError() {
		printMessage("Error: The '-unlockEntries' flag must be followed by a valid repository key.");
		System.exit(-1);
	}

	private static void unlockEntryArgsError() {
		printMessage("Error: The '-unlockEntry' flag must be followed by a valid repository key and a full entry name.");
		System.exit(-1);
	}

	private static void unlockEntriesByUserArgsError() {
		printMessage("Error: The '-unlockEntriesByUser' flag must be followed by a valid repository key and user id.");
		System.exit(-1);
	}

	private static void unlockEntriesBySessionArgsError() {
		printMessage("Error: The '-unlockEntriesBySession' flag must be followed by a valid session id.");
		System.exit(-1);
	}

	private static void listLockedEntriesByUserArgsError() {
		printMessage("Error: The '_listLockedEntriesByUser' flag must be followed by a valid repository key and user id.");
		System.exit(-1);
	}

	private static void listLockedEntriesBySessionArgsError() {
		printMessage("Error: The '_listLockedEntriesBySession' flag must be followed by a valid session id.");
		System.exit(-1);
	}

	private static void listCheckedOutEntriesByUserArgsError() {
		printMessage("Error: The '_listCheckedOutEntriesByUser' flag must be followed by a valid repository key and user id.");
		System.exit(-1);
	}

	void parseArgs(String[] args) {
		// Help is recognised here only as the first argument. "-help" elsewhere is handled inside
		// the loop. No arguments at all also prints usage and exits.
		if (args == null || args.length == 0 || args[0].equalsIgnoreCase("help")
				|| args[0].equalsIgnoreCase("-help")
				|| args[0].equalsIgnoreCase("-h")) {
			printUsageAndExit();
		}

		// one extra null slot so that a flag at the end reads null as its value
		String[] extendedArgs = new String[args.length + 1];
		System.arraycopy(args, 0, extendedArgs, 0, args.length);

		for (int i = 0; i < args.length; i++) {
			// Option names are matched without regard to case, so "-START" and "-start" are the
			// same.
			if (extendedArgs[i].equalsIgnoreCase("-serverConfiguration")) {
				// A trailing "-serverConfiguration" reads the null slot. The path then stays null
				// and the check after the loop prints usage.
				serverConfigurationPath = extendedArgs[++i];
			} else if (extendedArgs[i].equalsIgnoreCase("-start")) {
				startRequested = true;
			} else if (extendedArgs[i].equalsIgnoreCase("-shutdown")) {
				shutdownRequested = true;
			} else if (extendedArgs[i].equalsIgnoreCase("-listRepositories")) {
				listRepositoriesRequested = true;
			} else if (extendedArgs[i].equalsIgnoreCase("-listUsers")) {
				listUsersRequested = true;
				// The repository key is optional for this listing. The next token is taken only
				// when it is present, non-empty and does not start with "-". Otherwise it is left
				// for the loop as the next option, and repositoryKey keeps any earlier value or
				// stays null.
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 1].length() > 0) {
					repositoryKey = extendedArgs[++i];
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-listCheckedOutEntries")) {
				listCheckedOutEntriesRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 1].length() > 0) {
					repositoryKey = extendedArgs[++i];
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-listCheckedOutEntriesByUser")) {
				listCheckedOutEntriesByUserRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					repositoryKey = extendedArgs[++i];
					userId = extendedArgs[++i];
				} else {
					listCheckedOutEntriesByUserArgsError();
				}
			} else if (extendedArgs[i].equalsIgnoreCase("-listLockedEntries")) {
				listLockedEntriesRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 1].length() > 0) {
					repositoryKey = extendedArgs[++i];
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-listLockedEntriesByUser")) {
				listLockedEntriesByUserRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					// repositoryKey, userId, sessionId and entryPath are single fields shared by
					// every option. A later option overwrites what an earlier one set, and execute
					// runs every requested action with the final values. For example,
					// "-unlockEntries A -listUsers B" unlocks in repository B.
					repositoryKey = extendedArgs[++i];
					userId = extendedArgs[++i];
				} else {
					listLockedEntriesByUserArgsError();
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-listLockedEntriesBySession")) {
				listLockedEntriesBySessionRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					repositoryKey = extendedArgs[++i];
					sessionId = extendedArgs[++i];
				} else {
					listLockedEntriesBySessionArgsError();
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-releaseCheckedOutEntries")) {
				releaseCheckedOutEntriesRequested = true;
				// The key is consumed without a lookahead. A trailing flag reads the null slot and
				// a following option is rejected by the "-" test. An empty string is accepted,
				// unlike the optional-key listings.
				repositoryKey = extendedArgs[++i];
				if (repositoryKey == null || repositoryKey.startsWith("-")) {
					releaseCheckedOutEntriesArgsError();
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-releaseCheckedOutEntry")) {
				releaseCheckedOutEntryRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					repositoryKey = extendedArgs[++i];
					entryPath = extendedArgs[++i];
				} else {
					releaseCheckedOutEntryArgsError();
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-releaseCheckedOutEntriesByUser")) {
				releaseCheckedOutEntriesByUserRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					repositoryKey = extendedArgs[++i];
					userId = extendedArgs[++i];
				} else {
					releaseCheckedOutEntriesByUserArgsError();
				}
			} else if (extendedArgs[i].equalsIgnoreCase("-unlockEntries")) {
				unlockEntriesRequested = true;
				repositoryKey = extendedArgs[++i];
				if (repositoryKey == null || repositoryKey.startsWith("-")) {
					unlockEntriesArgsError();
				}
			} else if (extendedArgs[i].equalsIgnoreCase("-unlockEntry")) {
				unlockEntryRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					repositoryKey = extendedArgs[++i];
					entryPath = extendedArgs[++i];
				} else {
					unlockEntryArgsError();
				}
			} else if (extendedArgs[i].equalsIgnoreCase("-unlockEntriesByUser")) {
				unlockEntriesByUserRequested = true;
				if (extendedArgs[i + 1] != null
						&& !extendedArgs[i + 1].startsWith("-")
						&& extendedArgs[i + 2] != null
						&& !extendedArgs[i + 2].startsWith("-")) {
					repositoryKey = extendedArgs[++i];
					userId = extendedArgs[++i];
				} else {
					unlockEntriesByUserArgsError();
				}
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-unlockEntriesBySession")) {
				unlockEntriesBySessionRequested = true;
				sessionId = extendedArgs[++i];
				if (sessionId == null || sessionId.startsWith("-")) {
					unlockEntriesBySessionArgsError();
				}
			} else if (extendedArgs[i].equalsIgnoreCase("-initialStateFile")) {
				useInitialStateFile = true;
			} else if (extendedArgs[i]
					.equalsIgnoreCase("-initialStateDatabase")) {
				useInitialStateDatabase = true;
			} else if (extendedArgs[i].equalsIgnoreCase("-password")) {
				// A trailing "-password" leaves the password null, and that null is forwarded to
				// every release and unlock call.
				password = extendedArgs[++i];
			} else if (extendedArgs[i].equalsIgnoreCase("-debug")) {
				debug = true;
			} else if (extendedArgs[i].equalsIgnoreCase("-help")) {
				printUsageAndExit();
			} else {
				// An unknown option stops the whole run before anything is executed. No partial
				// set of actions is carried out.
				printLine("Unknown command option '" + extendedArgs[i] + "'");
				printUsageAndExit();
			}
		}

		// A configuration path is required because execute loads the server configuration from it
		// before doing anything else.
		if (serverConfigurationPath == null) {
			printUsageAndExit();
		}
	}

	/**
	 * Starts the Repository Server and Server Manager.
	 * 
	 * @throws NdRepositoryServerException if the Repository Server or Server Manager fails to start.
	 */
	public void start() throws NdRepositoryServerException {
		// The manager is created on first use, so the -initialStateFile and -initialStateDatabase
		// options parsed earlier take effect here. An existing manager is reused unchanged.
		if (manager == null) {
			manager = new NdRmiRepositoryServerManager(
					serverConfigurationPath, password, useInitialStateFile,
					useInitialStateDatabase);
		}
		manager.start();
	}

	/**
	 * Shutdown the Server Manager and Repository Server.
	 * 
	 * @throws NdRepositoryServerException if the Repository Server or Server Manager fails to shutdown.
	 */
	public void shutdown() throws NdRepositoryServerException {
		manager.shutdown();
	}

	/**
	 * Gets the repository objects.
	 * 
	 * @return an array of {@link NdRmiRepositoryInfo} objects
	 * @throws NdRepositoryServerException if it fails to get the repository objects info.
	 */
	public NdRmiRepositoryInfo[] getRepositoryInfos()
			throws NdRepositoryServerException {
		// An array cast checks the runtime type of the array itself, not of its elements. It
		// succeeds only if the manager built an NdRmiRepositoryInfo[] or a subtype array, and the
		// same holds for the other array casts below.
		return (NdRmiRepositoryInfo[]) manager.getRepositoryInfos();
	}

	/**
	 * Gets repository clients by a repository key.
	 * 
	 * @param repositoryKey
	 *            the repository key
	 * @return an array of {@link NdRmiRepositoryClientInfo} objects
	 * @throws NdRepositoryServerException if it fails to get repository clients info.
	 */
	public NdRmiRepositoryClientInfo[] getClientInfos(String repositoryKey)
			throws NdRepositoryServerException {
		return (NdRmiRepositoryClientInfo[]) manager
				.getClientInfos(repositoryKey);
	}

	/**
	 * Gets checked out repository items by a repository key.
	 * 
	 * @param repositoryKey
	 *            the repository key
	 * @return an array of {@link NdRepositoryItemInfo} objects
	 * @throws NdRepositoryServerException if it fails to get checked out repository item info.
	 */
	public NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryKey)
			throws NdRepositoryServerException {
		return manager.getCheckedOutItemInfos(repositoryKey);
	}

	/**
	 * Gets checked out repository items by a repository key and user id.
	 * 
	 * @param repositoryKey
	 *            the repository key
	 * @param userId
	 *            the user id
	 * @return an array of {@link NdRepositoryItemInfo} objects
	 * @throws NdRepositoryServerException if it fails to get checked out repository item info.
	 */
	public NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryKey,
			String userId) throws NdRepositoryServerException {
		return manager.getCheckedOutItemInfos(repositoryKey, userId);
	}

	/**
	 * Gets locked repository items by a repository key.
	 * 
	 * @param repositoryKey
	 *            the repository key
	 * @return an array of {@link NdRepositoryItemInfo} objects
	 * @throws NdRepositoryServerException if it fails to get locked item info.
	 */
	public NdRepositoryItemInfo[] getLockedItemInfos(String repositoryKey)
			throws NdRepositoryServerException {
		return manager.getLockedItemInfos(repositoryKey);
	}

	/**
	 * Gets locked repository items by a repository key and user id.
	 * 
	 * @param repositoryKey
	 *            the repository key
	 * @param userId
	 *            the user id
	 * @return an array of {@link NdRmiRepositoryItemInfo} objects
	 * @throws NdRepositoryServerException if it fails to get locked item info.
	 */
	public NdRmiRepositoryItemInfo[] getLockedItemInfosByUser(
			String repositoryKey, String userId)
			throws NdRepositoryServerException {
		return (NdRmiRepositoryItemInfo[]) manager.getLockedItemInfosByUser(
				repositoryKey, userId);
	}

	/**
	 * Gets locked repository items by a repository key and session id.
	 * 
	 * @param repositoryKey
	 *            the repository key
	 * @param sessionId
	 *            the session id
	 * @return an array of {@link NdRmiRepositoryItemInfo} objects
	 * @throws NdRepositoryServerException if it fails to get locked item info.
	 */
	public NdRmiRepositoryItemInfo[] getLockedItemInfosBySession(
			String repositoryKey, String sessionId)
			throws NdRepositoryServerException {
		return (NdRmiRepositoryItemInfo[]) manager
				.getLockedItemInfosBySession(repositoryKey, sessionId);
	}

	/**
	 * Releases entries from checkout by repository key. The password may be
	 * required.
	 * 
	 * @param repositoryKey
	 *            the {@link NdRepositoryInfo#getRepositoryKey() repository key}.
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to release checked out items
	 */
	public void releaseCheckedOutEntries(String repositoryKey,
			String adminPassword) throws NdRepositoryServerException {
		manager.releaseCheckedOutEntries(repositoryKey, adminPassword);
	}

	/**
	 * Releases an entry from checkout by repository key and entry name. The
	 * password may be required.
	 * 
	 * @param repositoryKey
	 *            the {@link NdRepositoryInfo#getRepositoryKey() repository key}.
	 * @param entryPath
	 *            the full path name of an entry.
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to release checked out items
	 */
	public void releaseCheckedOutEntries(String repositoryKey, String entryPath,
			String adminPassword) throws NdRepositoryServerException {
		manager
				.releaseCheckedOutEntries(repositoryKey, entryPath,
						adminPassword);
	}

	/**
	 * Releases checked out entries belonging to a user. The password may be
	 * required.
	 * 
	 * @param repositoryKey
	 *            the {@link NdRepositoryInfo#getRepositoryKey() repository key}.
	 * @param userId
	 *            the user id that owns the entries.
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to release checked out items
	 */
	public void releaseCheckedOutEntriesByUser(String repositoryKey,
			String userId, String adminPassword)
			throws NdRepositoryServerException {
		manager.releaseCheckedOutEntriesByUser(repositoryKey, userId,
				adminPassword);
	}

	/**
	 * Unlocks the entries of a repository. The password may be required.
	 * 
	 * @param repositoryKey
	 *            the {@link NdRepositoryInfo#getRepositoryKey() repository key}.
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to unlock entries.
	 */
	public void unlockEntries(String repositoryKey, String adminPassword)
			throws NdRepositoryServerException {
		manager.unlockEntries(repositoryKey, adminPassword);
	}

	/**
	 * Unlocks the entry of a repository. The password may be required.
	 * 
	 * @param repositoryKey
	 *            the {@link NdRepositoryInfo#getRepositoryKey() repository key}.
	 * @param entryPath
	 *            the full path name of an entry.
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to unlock entries.
	 */
	public void unlockEntries(String repositoryKey, String entryPath,
			String adminPassword) throws NdRepositoryServerException {
		manager.unlockEntries(repositoryKey, entryPath, adminPassword);
	}

	/**
	 * Unlocks the entries of a user from a repository. The password may be
	 * required.
	 * 
	 * @param repositoryKey
	 *            the {@link NdRepositoryInfo#getRepositoryKey() repository key}.
	 * @param userId
	 *            the user id
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to unlock entries.
	 */
	public void unlockEntriesByUser(String repositoryKey, String userId,
			String adminPassword) throws NdRepositoryServerException {
		manager.unlockEntriesByUser(repositoryKey, userId, adminPassword);
	}

	/**
	 * Unlocks the entries of a session. The password may be required.
	 * 
	 * @param sessionId
	 *            the session id
	 * @param adminPassword
	 *            a password matching to that of repository server admin.
	 * @throws NdRepositoryServerException
	 *             if it fails to unlock entries.
	 */
	public void unlockEntriesBySession(String sessionId, String adminPassword)
			throws NdRepositoryServerException {
		manager.unlockEntriesBySession(sessionId, adminPassword);
	}

	/**
	 * The main method to run this adminTool as a command line
	 * interface.
	 */
	public static void main(String[] args) throws Exception {
		// The no-argument constructor is used so that parseArgs can fill in the fields before the
		// manager is built.
		NdRmiRepositoryServerAdmin admin = new NdRmiRepositoryServerAdmin();
		admin.parseArgs(args);
		admin.execute();
	}

}
