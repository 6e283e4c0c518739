/*
 * Command-line launcher that starts the RMI repository server and then runs an interactive admin
 * menu in the same process. main parses arguments into static fields and loads the server
 * configuration from the given path. It then fills in defaults for port and binding names and
 * exits if an accessor is already bound under that name. Next it builds the accessor and its
 * poster through factory classes loaded by reflection and binds both in an RMI registry, creating
 * one on the port if none answers. The menu loop then calls the poster to list repositories and
 * clients, release locks after a password check, or unbind both objects and exit.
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
	 * Manages a server repository. An instance of this class represents a launcher of  RMI repository server
	 */
	public class NdRepositoryServer {

		/**
		 * Binding name used when the configuration gives a null or empty server name.
		 */
		public static String DEFAULT_REPOSITORY_SERVER_NAME  = "NdRepositoryServer";

		public static String DEFAULT_REPOSITORY_SERVER_POSTER_NAME  = "NdRepositoryServerPoster";

		/**
		 * Port used when the configuration reports port 0.
		 */
		public static int DEFAULT_PORT = 1099;

		public static int DEFAULT_TIMEOUT = 30; 

		public static String DEFAULT_ACCESSOR_FACTORY_CLASS = "com.quarilix.repository.rmi.NdDefaultRmiAccessorFactoryImpl";

		public static String DEFAULT_ACCESSOR_POSTER_FACTORY_CLASS = "com.quarilix.repository.rmi.NdDefaultRmiAccessorPosterFactoryImpl";

		/**
		 * The static fields below hold parsed options and resolved settings shared between
		 * parseArguments and main. They are written once during startup and read afterwards.
		 */
		private static String serverName = null;

		private static String serverPosterName = null;

		private static int port = 0;

		private static String accessorFactoryClass = null;

		private static String accessorPosterFactoryClass = null;

		private static String configPath = null;
		
		/**
		 * Set only by -initialStateFile and -initialStateDatabase; both stay false unless the flag
		 * is given, and the configuration is changed only when one is true.
		 */
		private static boolean initialStateFile = false;
		
		private static boolean initialStateDatabase = false;

		private static String password = null;

		public NdRepositoryServer() { 
		}

		/**
		 * Exits with status -1, so any missing or help request stops startup before the
		 * configuration is loaded.
		 */
		private static void printUsageAndExit() {
			printLine("usage: NdRepositoryServer\n"
					+ "\t\t[-serverConfiguration <server configuration file path>]\tspecify a repository server configuration file path\n"
						+ "\t\t[-password]\tset a server password.\n"						
						+ "\t\t[-initialState]\tserver will start from an initial state.\n"						
						+ "\t\t[-help]\tDisplay usage information.\n");

			System.exit(-1);
		}

		/**
		 * The only required option is -serverConfiguration; with no arguments at all, usage is
		 * printed and the process exits. Options are matched without regard to case, and
		 * unrecognised tokens are skipped without any message.
		 */
		private static void parseArguments(String args[]) {
			if (args == null || args.length == 0)
				printUsageAndExit();

			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-help"))
					printUsageAndExit();
				else if (args[i].equalsIgnoreCase("-serverConfiguration"))
				{
					// The pre-increment consumes the following token as the value, so the loop
					// does not look at it again as an option.
					configPath = args[++i];
				}
				else if (args[i].equalsIgnoreCase("-initialStateFile"))
				{
					initialStateFile = true;
				}
				else if (args[i].equalsIgnoreCase("-initialStateDatabase"))
				{	
					initialStateDatabase = true;
				}
				else if (args[i].equalsIgnoreCase("-password"))
				{
					password = args[++i];
				}					
			}

			// Runs after the loop, so a missing configuration path ends the process even if other
			// options were valid.
			if (configPath == null)
			{
				printUsageAndExit();
			}
		}
		
		

		public static void main(String args[]) {
			parseArguments(args);

			NdRepositoryServerConfig config = null;
			NdRepositoryServerConfigLoader repositoryServerConfigLoader =  NdRepositoryServerConfigLoader.getRepositoryServerConfigLoader();
			try {			
				// A load failure is only printed, which leaves config null and skips all the
				// defaulting below.
				config = repositoryServerConfigLoader.load(configPath);
			}
			catch(NdRepositoryException e) {
				printException(e);
			}
			if (config != null)
			{
				// Because this is an else-if, the file flag wins when both initial-state flags are
				// given, and the database flag is not applied.
				if (initialStateFile)
				{
					config.setInitialStateFile(initialStateFile);
				}
				else if (initialStateDatabase)
				{
					config.setInitialStateDatabase(initialStateDatabase);
				}
				
				// A -password value overrides whatever password the configuration file carried;
				// the poster's serverPasswordAuthentication is later given the password typed at
				// the menu.
				if (password != null)
				{
					config.setPassword(password);
				}
				
				port = config.getServerPort();
				
				if (port == 0)
				{
					port = DEFAULT_PORT;
				}

				serverName = config.getServerName();
				
				if (serverName == null || serverName.length() <= 0)
				{
					serverName = DEFAULT_REPOSITORY_SERVER_NAME;				
				}

				serverPosterName = config.getServerPosterName();
				
				if (serverPosterName == null || serverPosterName.length() <= 0)
				{
					serverPosterName = DEFAULT_REPOSITORY_SERVER_POSTER_NAME;				
				}
	
			}						
			
			NdRepositoryAccessor ndRepositoryAccessor = null;
			// Built from the resolved port and name to probe whether another server already holds
			// this binding on this host.
			String registryURL = "rmi://localhost:" +  String.valueOf(port)+ "/" + serverName;
			try {
				// A successful lookup means a live binding exists, so this process exits with
				// status 1 instead of replacing it. Any exception, such as no registry or no
				// binding, is swallowed and startup continues.
				ndRepositoryAccessor = (NdRepositoryAccessor)Naming.lookup(registryURL);
				if (ndRepositoryAccessor != null) {
                                        printLine(NdStrings.formatOne("ServerAlreadyExist", registryURL));
					System.exit(1);
				}
			}
			catch (Exception e) {
			}

			NdRepositoryAccessorFactory accessorFactory = null;
			// A null factory class name from the configuration falls back to the default RMI
			// factory class name.
			accessorFactoryClass = config.getServerAccessorFactory();
			if (accessorFactoryClass == null)
			{
				accessorFactoryClass = DEFAULT_ACCESSOR_FACTORY_CLASS;
			}
			Class clss = null;
		    try
		    {
			  // The factory is loaded by name and created through its public no-argument
			  // constructor, so any configured class must have one and implement
			  // NdRepositoryAccessorFactory. Loading or creation failures are only printed and
			  // leave the factory null.
			  clss = Class.forName( accessorFactoryClass );
			}
			catch (ClassNotFoundException ex)
			{
			  printException(ex);
			}
			if (clss != null)
			{
				try
				{
					accessorFactory = (NdRepositoryAccessorFactory)clss.newInstance();
				}
				catch( InstantiationException ex)
				{
					printException(ex);
				}
				catch( IllegalAccessException ex)
				{
					printException(ex);
				}
		    }
		    
			NdRepositoryAccessorPosterFactory accessorPosterFactory = null;
			accessorPosterFactoryClass = config.getServerAccessorPosterFactory();
			if (accessorPosterFactoryClass == null)
			{
				accessorPosterFactoryClass = DEFAULT_ACCESSOR_POSTER_FACTORY_CLASS;
			}
			Class posterClss = null;
		    try
		    {
		      posterClss = Class.forName(accessorPosterFactoryClass );
			}
			catch (ClassNotFoundException ex)
			{
			  printException(ex);
			}		   
			if (posterClss != null)
		   {			   
				try
				{
					accessorPosterFactory = (NdRepositoryAccessorPosterFactory)posterClss.newInstance();
				}
				catch( InstantiationException ex)
				{
					printException(ex);
				}
				catch( IllegalAccessException ex)
				{
					printException(ex);
				}
		    }

			Registry registry = null;
			NdRepositoryAccessor accessor = null;
			NdRepositoryAccessorPoster accessorPoster = null;
		    try{
		      // The accessor must be created first because the poster factory takes it as input;
		      // the poster's admin operations work against this same accessor.
		      accessor = accessorFactory.newAccessorInstance(config);	
		      accessorPoster = accessorPosterFactory.newAccessorPoster(accessor);
			} catch (Exception ex){
			  printException(ex);
			}

			// Start up the RMI service.
			printLine(NdStrings.get("StartingRmiService") + port);       
			try {   
				// getRegistry only builds a stub without contacting the port, so a missing
				// registry shows up as a ConnectException on the first rebind.
				registry = LocateRegistry.getRegistry(port);    
				try {    
					registry.rebind(serverName, accessor);   
				}  
				catch (ConnectException ce)
				{
					// When no registry is listening, one is created inside this JVM and the
					// accessor is bound again.
					registry = LocateRegistry.createRegistry(port);
					registry.rebind(serverName, accessor); 
				}
				printLine(NdStrings.get("Ready"));
				// The poster is bound only after the accessor, under its own name in the same
				// registry; any failure here ends the process with status 1.
				registry.rebind(serverPosterName, accessorPoster); 
			}
			catch (Exception e) {    
				printException(e);    
				System.exit(1);   
			}  
			printLine(NdStrings.get("RmiServiceStarted"));    
			printLine(NdStrings.get("InitializeRmi"));
			
			// Zero is no menu option, so an empty or unreadable first line falls to the default
			// case and the menu is shown again.
			int key = 0;
                	printMenu();
			try {
    		 		BufferedReader in = new BufferedReader(
    		 		new InputStreamReader( System.in ));
    		 		String line = in.readLine();
    		 		if (line.length() > 0)
    		 		{
 					key = Integer.parseInt(line);
 	 			}
	 		} catch(Exception e) { e.printStackTrace(); }
			
			try
			{
		 	while (true)
		 	{
		   		// Options: 1 lists repositories and locks, 2 lists clients, 3 and 4 release locks
		   		// after a password check, 5 unbinds and exits; other numbers do nothing. Remote
		   		// exceptions from poster calls leave the switch and end the loop through the outer
		   		// catch.
		   		switch(key) {
		   		case(5):
			   		printLine("Request server to stop.");
			   		try{
			   			printLine(NdStrings.get("UnregisterServerObj"));
			   			// Both names are unbound before exit; a failure is printed but does not
			   			// stop the shutdown.
			   			registry.unbind(serverName);
			   			registry.unbind(serverPosterName);
			   		}
			   		catch( Exception e){
			   			printException(e);
			   		}
			   		java.lang.System.runFinalization();
			   		java.lang.System.gc();
			   		System.exit(0);
			   		break;	
					case (1):
						// Each returned string is printed on its own line between the header and
						// the end marker.
						String[] allRepositoryKeys = accessorPoster.listRepositories();
						printLine("\n------Repository List And Locking Infomation-----");
						for (int i = 0; i< allRepositoryKeys.length; i++)
						{
							printLine(allRepositoryKeys[i]);

						}
						printLine("------------end of list------------\n");
						break;
					case (2):
						String[] userIds = null;
						userIds = accessorPoster.listUsers();
						printLine("\n------Repository Client List-----");
						for (int i = 0; i< userIds.length; i++)
						{
							printLine(userIds[i]);

						}
						printLine("------------end of list------------\n");
						break;			
					case(3):		
						// Starts empty so that a blank or failed read leaves isExisted false and
						// reports the key as not found.
						String repositoryKey = "";
						boolean isExisted = false;
						printLine("\nPlease enter the repository key:");
						try {
	    		 		BufferedReader in = new BufferedReader(
	    		 			new InputStreamReader( System.in ));
	    		 			repositoryKey = in.readLine();
	    		 		// The key is trimmed only when it is non-empty, and the existence check
	    		 		// uses the trimmed key, so "  repoA " is checked and released as "repoA".
	    		 		if (repositoryKey.length() > 0)
	    		 			{
 	 							repositoryKey = repositoryKey.trim();
 								isExisted = accessorPoster.isRepositoryExisted(repositoryKey);
 	 						}
	 						} catch(Exception e) { e.printStackTrace(); }
						// The password is asked for only after the key is known to exist; locks
						// are released only when serverPasswordAuthentication returns true, and a
						// blank password counts as a failed check.
						if (isExisted) 
						{
							printLine("\nPlease enter server password:");
							boolean passwordAuthentication = false;
							try {
	    		 		BufferedReader in = new BufferedReader(
	    		 			new InputStreamReader( System.in ));
	    		 			String inputPassword = in.readLine();
	    		 		if (inputPassword.length() > 0)
	    		 			{
 	 							passwordAuthentication = accessorPoster.serverPasswordAuthentication(inputPassword.trim());
 	 						}
	 						} catch(Exception e) { e.printStackTrace(); }
							if (passwordAuthentication)
							{
								accessorPoster.releaseLocksByRepositoryKey(repositoryKey);
								printLine("***All locks with repository key \"" + repositoryKey + "\" have been released.\n");	

							}
							else
							{
								printLine("***Wrong repository server password.\n");
							}
						}
						else
						{
							printLine("***The repository key \"" + repositoryKey + "\" is not existed in the repository server.\n");
						}	
						break;		
					case(4):		
						// Same flow as option 3, but keyed by client user id and releasing through
						// releaseLocksByUserId.
						String userId = "";
						boolean isExistedUser = false;
						printLine("\nPlease enter the user Id:");
						try {
	    		 		BufferedReader in = new BufferedReader(
	    		 			new InputStreamReader( System.in ));
	    		 			userId = in.readLine();
	    		 		if (userId.length() > 0)
	    		 			{
 	 							userId = userId.trim();
 								isExistedUser = accessorPoster.isUserExisted(userId);
 	 						}
	 						} catch(Exception e) { e.printStackTrace(); }
						if (isExistedUser)
						{
							printLine("\nPlease enter server password:");
							boolean passwordAuthentication = false;
							try {
	    		 		BufferedReader in = new BufferedReader(
	    		 			new InputStreamReader( System.in ));
	    		 			String inputPassword = in.readLine();
	    		 		if (inputPassword.length() > 0)
	    		 			{
 	 							passwordAuthentication = accessorPoster.serverPasswordAuthentication(inputPassword.trim());
 	 						}
	 						} catch(Exception e) { e.printStackTrace(); }
							if (passwordAuthentication)
							{
								accessorPoster.releaseLocksByUserId(userId);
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
					default:		 		
		 		}
		 		printMenu();
		 		try {
    		 			BufferedReader in = new BufferedReader(
    		 				new InputStreamReader( System.in ));
    		 			String line = in.readLine();
    		 			// A null line means standard input has ended, so the loop stops and main
    		 			// returns.
    		 			if (line == null)
    		 				break;
    		 			// The key is reset before parsing, so a blank line or text that is not a
    		 			// number, whose exception is only printed, leaves 0 and just shows the
    		 			// menu again.
    		 			key = 0;
    		 			if (line.length() > 0)	
    		 				{			
 	 							key = Integer.parseInt(line);
 	 						}
	 					} 
	 					catch(Exception e) {e.printStackTrace();}
			 	}
		 	}
		 	catch (Exception ex2)
			{
				printLine("poster exception: " + ex2.getMessage());
				ex2.printStackTrace();
			}		 
		}

		private static void printLine(String s) {
			 System.out.println(s);
		}

		/**
		 * Prints the message and stack trace but never exits, so callers decide whether startup
		 * may continue.
		 */
		private static void printException(Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}

		/**
		 * The numbers listed here must match the cases handled in main's switch.
		 */
		private static void printMenu() {
			printLine("\n======Innovator Repository Server Management Command-Line Tool======\n"
				+ "\tPlease input an option of (1 - 5), where\n"
				+ "\t\t 1: Repository List and Locking Info.\n"
				+ "\t\t 2: Client List.\n"
				+ "\t\t 3: Release locks by repository key.\n"
				+ "\t\t 4: Release locks by client user Id.\n"
				+ "\t\t 5: Stop Repository Control Server and Exit.\n" + "\t\t ");
			print("Your input: ");
		}

		private static void print(String s) {
			System.out.print(s);
		}
}
