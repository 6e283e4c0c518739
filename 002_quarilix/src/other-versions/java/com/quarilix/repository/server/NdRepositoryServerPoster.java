package com.quarilix.repository.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Naming;

/**
 * Repository Server Poster for admin Job.
 */
public class NdRepositoryServerPoster {

		/**
		 * Defaults to the launcher's default poster binding name, so it matches a server started
		 * without a configured poster name.
		 */
		private static String posterName = NdRepositoryServer.DEFAULT_REPOSITORY_SERVER_POSTER_NAME;
		private static String host = "localhost";
		/**
		 * Kept as a string because it is only appended to the registry URL.
		 */
		private static String port = "1099";

		private static void parseArguments(String[] args) {
			// Each option takes the next token as its value; any unrecognised token prints a
			// message and exits with status -1.
			for(int i=0;i<args.length; i++) { 
			 if (args[i].equalsIgnoreCase("-posterName"))
		      {
		    	  posterName = args[++i];
		      }
			 else if (args[i].equalsIgnoreCase("-host"))
		      {
		    	  host = args[++i];
		      }
			 else if (args[i].equalsIgnoreCase("-port"))
		      {
		    	  port = args[++i];
		      }			 
	     	 else
	     	 {
		    	System.out.println("unknown: " + args[i]);
		    	printUsageAndExit();
	     	 }
			 
			} 
		}

		private static void printUsageAndExit() {
			printLine("usage: java NdRepositoryServerPoster\n"
			+ "\t\t -posterName <server poster name>\n"
			+ "\t\t [-host <host>]: The repository control server host.\n"
			+ "\t\t [-port <port>]: The repository control server port.\n\t\t ");
			System.exit(-1);
		}

		private static void printMenu() {
			printLine("======Innovator Repository Server Poster Command-Line Tool======\n"
				+ "\tPlease input an option of (1 - 3), where\n"
				+ "\t\t 1: Repository List and Locking Info.\n"
				+ "\t\t 2: Client List.\n"
				+ "\t\t 3: Exit.\n"
				+ "\t\t");
			print("Your input: ");
		}

		private static void printLine(String s) {
			 System.out.println(s);
		}

		private static void print(String s) {
		   System.out.print(s);
		}

		private static String buildRegistryUrl() { 
			StringBuffer buffer = new StringBuffer();
			buffer.append("rmi://");
			
			if (host != null)
			{
				buffer.append(host);
			}
			else
			{
				buffer.append("localhost");
			}
			   
			// A null port leaves out the colon and number, so the URL carries no explicit port.
			if (port != null)
			{
				buffer.append(":");
				buffer.append(port);
			}
			
			buffer.append("/");
			
			buffer.append(posterName);
			return buffer.toString();
			
		}

		public static void main(String args[]) {
			parseArguments(args);
 			try{
				// If no poster is bound at the URL, the lookup throws and control goes straight to
				// the outer catch without showing the menu.
				NdRepositoryAccessorPoster accessorPoster =(NdRepositoryAccessorPoster)Naming.lookup(buildRegistryUrl()); 
 				 		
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
				
		 		while (true)
		 		{
		 	      switch(key) {
					case(1):
						String[] allRepositoryKeys = accessorPoster.listRepositories();
						printLine("\n------Repository List And Locking Infomation-----");
						for (int i = 0; i< allRepositoryKeys.length; i++)
						{
							printLine(allRepositoryKeys[i]);

						}
						printLine("------------end of list------------\n");
						break;
					case(2):
						String[] userIds = accessorPoster.listUsers();
						printLine("\n------Repository Client List-----");
						for (int i = 0; i< userIds.length; i++)
						{
							printLine(userIds[i]);
						}
						printLine("------------end of list------------\n");
						break;
			
					// System.exit ends the process here, so control never falls through to the
					// default label.
					case(3):
						printLine("Exit.");
						System.exit(1);
					default:
				}
				printMenu();
		 		try {
    		 				BufferedReader in = new BufferedReader(
    		 				new InputStreamReader( System.in ));
    		 				String line = in.readLine();
    		 				// A null line means standard input has ended, so the loop stops and
    		 				// main returns.
    		 				if (line == null)
    		 					break;
    		 				// The key is not reset before parsing, so a blank line or text that is
    		 				// not a number keeps the previous value and the last option runs
    		 				// again.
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
		
}
