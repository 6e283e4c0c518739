/*
 * Starts the repository server from the command line and then acts as its text console. main
 * parses switches into static fields, loads the server config and applies command-line overrides
 * to it, and stops if a server is already bound at the target RMI address. It then builds the
 * accessor and its management poster through factory classes named in the config, binds both in an
 * RMI registry, and loops on a numbered menu read from standard input that calls the poster to
 * list or release locks. parseArgs must run first because the rest of main reads the static fields
 * it sets.
 */
package com.quarilix.repository.server;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.server.config.NdRepositoryServerConfig;
import com.quarilix.repository.server.config.NdRepositoryServerConfigLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * The repository server management.
 * 
 */
public class NdRepositoryServer {
	/**
	 * These are fallbacks used when the config supplies nothing. The port stays a string until it
	 * is parsed for the registry.
	 */
	public static String DEFAULT_REPOSITORY_SERVER_NAME = "NdRepositoryServer";
	public static String DEFAULT_REPOSITORY_SERVER_POSTER_NAME = "NdRepositoryServerPoster";
	public static String DEFAULT_PORT = "1099";
	public static int DEFAULT_TIMEOUT = 30;
	
	/**
	 * Fully qualified class names, loaded by reflection when the config names no factory class.
	 */
	public static String DEFAULT_ACCESSOR_FACTORY_CLASS = "com.quarilix.repository.rmi.NdDefaultRmiAccessorFactoryImpl";
	public static String DEFAULT_ACCESSOR_POSTER_FACTORY_CLASS = "com.quarilix.repository.rmi.NdDefaultRmiAccessorPosterFactoryImpl";

	/**
	 * Resolved after config loading and then used for the running-server probe, for both bindings
	 * and for the unbinding at shutdown.
	 */
	private static String serverName;
	private static String serverPosterName;
	private static String serverPort;

	private static String accessorFactoryClassName;
	private static String accessorPosterFactoryClassName;

	private static String configFilePath;
	
	/**
	 * Exits the JVM, so a call to this method never returns; parseArgs relies on that to stop on
	 * -help or on a missing configuration path.
	 */
	private static void printUsage()
	{
		printLine(
			"usage: NdRepositoryServer\n" +
			"\t\t[-serverConfiguration <server configuration file path>]\tspecify a repository server configuration file path\n" +
			"\t\t[-password]\tset a server password.\n" +
			"\t\t[-initialState]\tserver will start from an initial state.\n" +
			"\t\t[-help]\tDisplay usage information.\n");
		System.exit(-1);
	}
	
	/**
	 * Command-line overrides copied onto the loaded config in main; when both flags are false and
	 * password is null, the config is left as loaded.
	 */
	private static boolean initialStateFile = false;
	private static boolean initialStateDatabase = false;
	private static String password;

	/**
	 * Scans args once from left to right, matching switches case-insensitively. Switches that
	 * carry a value read the next element and skip past it by advancing i, unknown words are
	 * ignored, and a repeated switch overwrites the earlier one. For example,
	 * "-serverConfiguration a.xml -PASSWORD x" sets configFilePath to a.xml and password to x.
	 */
	private static void parseArgs(String[] args)
	{
		// Passing too few arguments is an error, as that means no action.
		if (args == null || args.length == 0)
			printUsage();

		// Loop through and parse out switch arguments
		for (int i = 0; i < args.length; i++) {
			// -help - just dump help and exit
			if (args[i].equalsIgnoreCase("-help"))
				printUsage();
			// -serverConfiguration <configFileName> - real server config file.
			else if (args[i].equalsIgnoreCase("-serverConfiguration"))
				configFilePath = args[++i];
			else if (args[i].equalsIgnoreCase("-initialStateFile"))
				initialStateFile = true;
			else if (args[i].equalsIgnoreCase("-initialStateDatabase"))
				initialStateDatabase = true;
			else if (args[i].equalsIgnoreCase("-password"))
				password = args[++i];
		}
		
	    //these following variables are required
	    if (configFilePath == null)
		    printUsage();
	}

	/**
	 * Run as a RMI server. When you are done with the server, choose option 5 to stop it.
	 * 
	 * @param args
	 */

	public static void main(String[] args) 
	{
		parseArgs(args);
		
		NdRepositoryServerConfig config = null;
		NdRepositoryServerConfigLoader repositoryServerConfigLoader = NdRepositoryServerConfigLoader.getRepositoryServerConfigLoader();
		try
		{
			// A load failure is only printed, which leaves config null and skips the override and
			// name-resolution block below.
			config = repositoryServerConfigLoader.load(configFilePath);
		}
		catch (NdRepositoryException e)
		{
			handleException(e);
		}

		if (config != null)
		{
			// The else-if gives -initialStateFile precedence: when both switches are given, only
			// setInitialStateFile(true) is called.
			if (initialStateFile)
			{
				config.setInitialStateFile(initialStateFile);
			}
			else if (initialStateDatabase)
			{
				config.setInitialStateDatabase(initialStateDatabase);
			}
			
			if (password != null)
			{
				config.setPassword(password);
			}

			//Retrieve port and name after override with command input
			serverPort = String.valueOf(config.getServerPort());
			if (serverPort == null)
				serverPort = DEFAULT_PORT;

			serverName = config.getServerName();
			// An empty name counts as missing, so a configured name of "" becomes
			// NdRepositoryServer; the poster name follows the same rule.
			if (serverName == null || serverName.length() <= 0)
				serverName = DEFAULT_REPOSITORY_SERVER_NAME;
				
			serverPosterName = config.getServerPosterName();
			if (serverPosterName == null || serverPosterName.length() <= 0)
				serverPosterName = DEFAULT_REPOSITORY_SERVER_POSTER_NAME;
		}

		int serverPortNum = Integer.valueOf(serverPort).intValue();
		
	    //if server is already running, prompt message and exit.
		String uri = "rmi://localhost:" + serverPort + "/" + serverName;
		try
		{
			NdRepositoryAccessor tryServer = null;
			tryServer = (NdRepositoryAccessor)Naming.lookup(uri);
			if (tryServer != null)
			{
				printLine(NdStrings.formatString("ServerAlreadyExist", uri));
				System.exit(1);
			}
		} 
		catch (Exception e)
		{
			//do nothing
		}

		
		NdRepositoryAccessorFactory accessorFactory = null;
		// The factory class is loaded by name and created through its no-argument constructor, so
		// a configured replacement needs an accessible one. Failures here are printed and do not
		// stop main. The poster factory below follows the same steps.
		accessorFactoryClassName = config.getServerAccessorFactory();
		if (accessorFactoryClassName == null)
			accessorFactoryClassName = DEFAULT_ACCESSOR_FACTORY_CLASS;
		Class accessorFactoryClass = null;
		try
		{
			accessorFactoryClass = Class.forName(accessorFactoryClassName);
		} catch (ClassNotFoundException e)
		{
			handleException(e);
		}
		if (accessorFactoryClass != null)
		{
			try
			{
				accessorFactory = (NdRepositoryAccessorFactory)accessorFactoryClass.newInstance();
			} catch (InstantiationException e)
			{
				handleException(e);
			} catch (IllegalAccessException e)
			{
				handleException(e);
			}
		}

		NdRepositoryAccessorPosterFactory accessorPosterFactory = null;
		accessorPosterFactoryClassName = config.getServerAccessorPosterFactory();
		if (accessorPosterFactoryClassName == null)
			accessorPosterFactoryClassName = DEFAULT_ACCESSOR_POSTER_FACTORY_CLASS;
		Class accessorPosterFactoryClass = null;
		try
		{
			accessorPosterFactoryClass = Class.forName(accessorPosterFactoryClassName);
		} catch (ClassNotFoundException e)
		{
			handleException(e);
		}
		if (accessorPosterFactoryClass != null)
		{
			try
			{
				accessorPosterFactory = (NdRepositoryAccessorPosterFactory)accessorPosterFactoryClass.newInstance();
			} catch (InstantiationException e)
			{
				handleException(e);
			} catch (IllegalAccessException e)
			{
				handleException(e);
			}
		}

		Registry registry = null;
		NdRepositoryAccessor server = null;
		NdRepositoryAccessorPoster serverPoster = null;
		
		
		
		try
		{
			// The order matters because the poster is built from the accessor just created.
			server = accessorFactory.newAccessorInstance(config);
			serverPoster = accessorPosterFactory.newAccessorPoster(server);
		} catch (Exception e1)
		{
			handleException(e1);
		}

		printLine(NdStrings.getString("StartingRmiService") + serverPort);

		try
		{
			// getRegistry does not contact the port, so a missing registry first surfaces as a
			// ConnectException from rebind. The code then creates a registry on that port in this
			// JVM and retries; rebind replaces anything already bound under the name.
			registry = LocateRegistry.getRegistry(serverPortNum);
			try
			{
				registry.rebind(serverName, server);
			}
			catch (ConnectException ce)
			{
				registry = LocateRegistry.createRegistry(serverPortNum);
				registry.rebind(serverName, server);
			}
			printLine(NdStrings.getString("Ready"));
			registry.rebind(serverPosterName, serverPoster);
		} 
		catch (Exception e)
		{
			// handleException does not exit, so the explicit exit with status 1 stops startup
			// after any failed binding step.
			handleException(e);
			System.exit(1);
		}

		printLine(NdStrings.getString("RmiServiceStarted"));

		printLine(NdStrings.getString("InitializeRmi"));


		// The first choice is read before the loop and every later one at its end. An empty line,
		// or a non-numeric one that makes parseInt throw, leaves response at 0, which reaches the
		// default case and simply redraws the menu.
		int response = 0;
		printMenu();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		try
		{
			String input = in.readLine();
			if (input.length() > 0) {
				response = Integer.parseInt(input);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Poster calls inside the switch have no per-case catch, so a RemoteException from any
			// of them jumps to the outer catch, ends the loop and returns from main.
			while (true) {
				switch (response) {
					case 1 :
		
						String[] reposList = serverPoster.listRepositories();
						printLine("\n------Repository List And Locking Infomation-----");
						for (int i = 0; i < reposList.length; i++) {
							printLine(reposList[i]);
						}
						printLine("------------end of list------------\n");
						break;
						
					case 2 :
		
						String[] userList = serverPoster.listUsers();
						printLine("\n------Repository Client List-----");
						for (int i = 0; i < userList.length; i++) {
							printLine(userList[i]);
						}
						printLine("------------end of list------------\n");
						break;
						
					case 3 :
						String reposKey = "";
						boolean reposExisted = false;
						printLine("\nPlease enter the repository key:");
						try
						{
							reposKey = in.readLine();
							// The key is trimmed only after the emptiness check. Input made only
							// of spaces is therefore sent to isRepositoryExisted as "", while an
							// empty line skips the remote check and is reported as not existing.
							if (reposKey.length() > 0)
							{
								reposKey = reposKey.trim();
								reposExisted = serverPoster.isRepositoryExisted(reposKey);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (reposExisted)
						{
							//enter server password
							printLine("\nPlease enter server password:");
							boolean authentic = false;
							try
							{
								String enteredPassword = in.readLine();
								// Locks are released only when the key exists and the server
								// accepts the password; an empty password line skips the remote
								// check and is reported as wrong.
								if (enteredPassword.length() > 0)
								{
									enteredPassword = enteredPassword.trim();
									authentic = serverPoster.serverPasswordAuthentication(enteredPassword);
								}
							}
							catch (Exception e2)
							{
								e2.printStackTrace();
							}
							if (authentic)
							{
								serverPoster.releaseLocksByRepositoryKey(reposKey);
								printLine("***All locks with repository key \"" + reposKey + "\" have been released.\n");
							}
							else
							{
								printLine("***Wrong repository server password.\n");
							}
						}
						else
						{
							printLine("***The repository key \"" + reposKey + "\" is not existed in the repository server.\n");
						}
						break;
						
					case 4 :
						String userId = "";
						boolean userExisted = false;
						// Follows the same existence, then password, then release sequence as
						// option 3, keyed by user id.
						printLine("\nPlease enter the user Id:");
						try
						{
							userId = in.readLine();
							if (userId.length() > 0)
							{
								userId = userId.trim();
								userExisted = serverPoster.isUserExisted(userId);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (userExisted)
						{
							//enter server password
							printLine("\nPlease enter server password:");
							boolean authentic = false;
							try
							{
								String enteredPassword = in.readLine();
								if (enteredPassword.length() > 0)
								{
									enteredPassword = enteredPassword.trim();
									authentic = serverPoster.serverPasswordAuthentication(enteredPassword);
								}
							}
							catch (Exception e2)
							{
								e2.printStackTrace();
							}

							if (authentic)
							{
								serverPoster.releaseLocksByUserId(userId);
								printLine("***All locks with User Id\"" + userId + "\" have been released.\n");
							}
							else
							{
								printLine("***Wrong repository server password.\n");
							}
						}
						else
						{
							printLine("***The user Id \"" + userId+ "\" could nor be found in the repository server.\n");
						}
						break;
						
					case 5 :
						printLine("Request server to stop.");
						try {
							printLine(NdStrings.getString("UnregisterServerObj"));
							// Both unbinds share one try, so a failure on the first one skips the
							// second; either way the process then exits with status 0.
							registry.unbind(serverName);
							registry.unbind(serverPosterName);
						} catch (Exception e) {
							handleException(e);
						}
						
			            System.runFinalization();
	                    System.gc();
	                    System.exit(0);
						break;
		
					default :
						break;
				}
				printMenu();
				try
				{
					String input = in.readLine();
					// A null line means standard input has ended; the loop stops and main returns.
					if (input == null) {
						break;
					}
					// The reset keeps a bad line from repeating the previous command. For example,
					// after choosing 1, typing x prints a NumberFormatException trace and redraws
					// the menu instead of listing repositories again.
					response = 0;
					if (input.length() > 0) {
						response = Integer.parseInt(input);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			printLine("poster exception: " + e.getMessage());
			e.printStackTrace();
		}	
	}

	private static void printLine(String info) {
		System.out.println(info);
	}

	/**
	 * Only reports the error: the message goes to standard output and the stack trace to standard
	 * error. It never exits or rethrows, so callers carry on past it.
	 */
	private static void handleException(Exception e) {
		System.out.println("Exception: " + e.getMessage());
		e.printStackTrace();
	}

	private static void printMenu() 
	{
		printLine("\n======Innovator Repository Server Management Command-Line Tool======\n" 
		+ "\tPlease input an option of (1 - 5), where\n" 
		+ "\t\t 1: Repository List and Locking Info.\n"
		+ "\t\t 2: Client List.\n" 
		+ "\t\t 3: Release locks by repository key.\n"
		+ "\t\t 4: Release locks by client user Id.\n"
		+ "\t\t 5: Stop Repository Control Server and Exit.\n" 
		+ "\t\t ");
		// Printed without a trailing newline, so the user types the choice on the same line.
		printPrompt("Your input: ");
	}

	private static void printPrompt(String info) {
		System.out.print(info);
	}
}
