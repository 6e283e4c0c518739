/*
 * Command-line entry point that turns its arguments into a JNDI environment table and then runs
 * one administrative operation on an LDAP-backed repository. main creates an instance,
 * parseArguments fills connectionProperties and the mode flags, and execute reads them and hands
 * the table to NdRepositoryUtil. parseArguments must run first. Every usage error ends the JVM
 * with status -1 through System.exit, so execute is only reached once url, user, password and name
 * are set and at least one mode is chosen.
 */
package com.quarilix.repository.tools;

import java.util.Hashtable;

import javax.naming.Context;

public class NdJndiLdapRepositoryAdmin
{
	/**
	 * Url, user, password and name are also copied into connectionProperties under their JNDI keys
	 * as they are parsed.
	 */
	private String serverUrl;
	private String userName;
	private String password;
	private String repositoryName;
	private String checkedOutUserId;
	private String checkoutEntryPath;
	/**
	 * Stays null unless -contextFactory is given, and execute substitutes the JDK LDAP factory for
	 * null or empty.
	 */
	private String contextFactory;
	private String configPath;

	/**
	 * Prints the help text and then terminates the JVM, so any call here ends the run.
	 */
	private static void printUsage()
	{
		System.out.println("usage: NdJndiLdapRepositoryAdmin\n"
				+ "\t\t -url <url>\n\t\t -user <user>\n\t\t -password <password>\n\t\t -name <repository name>\n"
				+ "\t\t [-contextFactory <initial context factory>] \n"
				+ "\t\t -create [<repository config path>] || \n"
				+ "\t\t  -changeConfiguration <repository config path> || \n"
				+ "\t\t    -getConfiguration <output file path> ||\n"
				+ "\t\t      -listCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>] || \n"
				+ "\t\t        -cancelCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>]\n"
				+ "\t\t[-f]  :  skip the drop version history confirmation prompt");
		System.exit( -1);
	}
	private static void printMissingModeUsage()
	{
		System.out
				.println("usage message: One of \"-create\", \"-changeConfiguration\" or \"-getConfiguration\" or \"-listCheckouts\" or \"-cancelCheckouts\" must be provided.");
		printUsage();
	}
	/**
	 * Exits with status -1 without printing the full help text.
	 */
	private static void printOnlyOneModeUsage()
	{
		System.out
				.println("usage message: Only one of \"-create\", \"-changeConfiguration\" or \"-getConfiguration\" or \"-listCheckouts\" or \"-cancelCheckouts\" should be provided.");
		System.exit( -1);
	}
	private static void printConfigPathUsage(String configPathOption)
	{
		System.out
				.println("usage message: You must specify a valid repository configuration following \""
						+ configPathOption + "\"");
		System.exit( -1);
	}
	private void parseArguments(String[] args)
	{
		// A null args is tested first, so the later reads of args.length cannot throw; printUsage
		// exits, so control never falls through to them.
		if ((args == null) || (args.length == 0) || args[0].equalsIgnoreCase("help")
				|| args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-h"))
		{
			printUsage();
		}
		// one extra slot so that an option given last reads null as its value
		String[] argsCopy = new String[args.length + 1];
		System.arraycopy(args, 0, argsCopy, 0, args.length);
		// Options that take a value advance i themselves, so the value is not read as an option on
		// the next pass. A repeated option overwrites its earlier value and table entry.
		for (int i = 0; i < args.length; i++ )
		{
			if (argsCopy[i].equalsIgnoreCase("-url"))
			{
				serverUrl = argsCopy[ ++ i];
				connectionProperties.put(Context.PROVIDER_URL, serverUrl);
			}
			else if (argsCopy[i].equalsIgnoreCase("-user"))
			{
				userName = argsCopy[ ++ i];
				connectionProperties.put(Context.SECURITY_PRINCIPAL, userName);
			}
			else if (argsCopy[i].equalsIgnoreCase("-password"))
			{
				password = argsCopy[ ++ i];
				connectionProperties.put(Context.SECURITY_CREDENTIALS, password);
			}
			else if (argsCopy[i].equalsIgnoreCase("-name"))
			{
				repositoryName = argsCopy[ ++ i];
				connectionProperties.put("com.quarilix.repository.base.repositoryname", repositoryName);
			}
			else if (argsCopy[i].equalsIgnoreCase("-contextFactory"))
			{
				contextFactory = argsCopy[ ++ i];
			}
			else if (argsCopy[i].equalsIgnoreCase("-create"))
			{
				// The path after -create is optional. A following token that starts with '-' is
				// taken as the next option and left for the next pass, so '-create -f' leaves
				// configPath null and still sets forceDrop.
				createMode = true;
				configPath = argsCopy[i + 1];
				if (configPath != null)
				{
					if (configPath.startsWith("-"))
					{
						configPath = null;
					}
					else
					{
						i++ ;
						connectionProperties.put("com.quarilix.repository.config.path",
								configPath);
					}
				}

			}
			else if (argsCopy[i].equalsIgnoreCase("-changeConfiguration"))
			{
				// Unlike -create, this always consumes the next token, even one starting with '-';
				// only a null value (option given last) or an empty one exits.
				configPath = argsCopy[ ++ i];
				if ((configPath == null) || (configPath.length() == 0))
				{
					printConfigPathUsage("-changeConfiguration");
				}
				connectionProperties.put("com.quarilix.repository.config.path", configPath);
				changeConfigMode = true;
			}
			else if (argsCopy[i].equalsIgnoreCase("-getConfiguration"))
			{
				configPath = argsCopy[ ++ i];
				if ((configPath == null) || (configPath.length() == 0))
				{
					printConfigPathUsage("-getConfiguration");
				}
				connectionProperties.put("com.quarilix.repository.config.path", configPath);
				getConfigMode = true;
			}
			else if (argsCopy[i].equalsIgnoreCase("-listCheckouts"))
			{
				// This uses the same optional-argument rule as -create: the path key is put into
				// the table only when a non-option token follows.
				listCheckoutsMode = true;
				checkoutEntryPath = argsCopy[i + 1];
				if (checkoutEntryPath != null)
				{
					if (checkoutEntryPath.startsWith("-"))
					{
						checkoutEntryPath = null;
					}
					else
					{
						i++ ;
						connectionProperties.put("com.quarilix.checkedout.entry.path",
								checkoutEntryPath);
					}
				}

			}
			else if (argsCopy[i].equalsIgnoreCase("-cancelCheckouts"))
			{
				cancelCheckoutsMode = true;
				checkoutEntryPath = argsCopy[i + 1];
				if (checkoutEntryPath != null)
				{
					if (checkoutEntryPath.startsWith("-"))
					{
						checkoutEntryPath = null;
					}
					else
					{
						i++ ;
						connectionProperties.put("com.quarilix.checkedout.entry.path",
								checkoutEntryPath);
					}
				}

			}
			else if (argsCopy[i].equalsIgnoreCase("-checkedOutUser"))
			{
				// Once -checkedOutUser appears its value is mandatory; a null or '-'-prefixed
				// token exits before i is advanced.
				checkedOutUserId = argsCopy[i + 1];
				if ((checkedOutUserId == null) || checkedOutUserId.startsWith("-"))
				{
					System.out.println("Error: A valide entry checked out user must be provided.");
					printUsage();
				}
				i++ ;
				connectionProperties.put("com.quarilix.checkedout.user.id",
						checkedOutUserId);
			}
			else if (argsCopy[i].equalsIgnoreCase("-f"))
			{
				forceDrop = true;
			}
			else
			{
				System.err.println("unknown: " + argsCopy[i]);
				printUsage();
			}
		}
		// Echoes the parsed connection values to stderr, with the password shown as asterisks, or
		// as null when it was not given.
		System.err.println(" Got " + serverUrl + " || " + userName + " || "
				+ (password == null ? null : "********") + " || " + repositoryName);
		// All four connection values are required whatever the mode.
		if ((serverUrl == null) || (userName == null) || (password == null)
				|| (repositoryName == null))
		{
			printUsage();
		}

		if ((createMode == false) && (getConfigMode == false) && (changeConfigMode == false)
				&& (listCheckoutsMode == false) && (cancelCheckoutsMode == false))
		{
			printMissingModeUsage();
			printUsage();
		}
		// Exits when both modes of any listed pair are set; repeating one option only sets its
		// flag again and is not a conflict.
		if (((createMode == true) && (changeConfigMode == true))
				|| ((createMode == true) && (getConfigMode == true))
				|| ((getConfigMode == true) && (changeConfigMode == true))
				|| ((createMode == true) && (listCheckoutsMode == true))
				|| ((createMode == true) && (cancelCheckoutsMode == true))
				|| ((getConfigMode == true) && (cancelCheckoutsMode == true))
				|| ((changeConfigMode == true) && (listCheckoutsMode == true))
				|| ((changeConfigMode == true) && (cancelCheckoutsMode == true))
				|| ((getConfigMode == true) && (listCheckoutsMode == true)))
		{
			printOnlyOneModeUsage();
		}

	}
	/**
	 * Runs one operation, checked in the order changeConfiguration, getConfiguration, create,
	 * listCheckouts, cancelCheckouts. An empty or missing context factory becomes the JDK LDAP
	 * factory first, and forceDrop reaches only the configuration change.
	 */
	void execute() throws Exception
	{
		NdRepositoryUtil util = new NdRepositoryUtil();
		if ((contextFactory == null) || (contextFactory.length() == 0))
		{
			contextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
		}
		if (changeConfigMode)
		{
			util.changeLdapRepositoryConfig(contextFactory, connectionProperties, forceDrop);
		}
		else if (getConfigMode)
		{
			util.getLdapRepositoryConfig(contextFactory, connectionProperties);
		}
		else if (createMode)
		{
			util.createLdapRepository(contextFactory, connectionProperties);
		}
		else if (listCheckoutsMode)
		{
			util.listLdapCheckouts(connectionProperties);
		}
		else if (cancelCheckoutsMode)
		{
			util.cancelLdapCheckouts(connectionProperties);
		}
	}
	public NdJndiLdapRepositoryAdmin()
	{
		super();
	}
	/**
	 * An exception from parsing or execution is printed with its stack trace and not rethrown, so
	 * main returns normally after such a failure.
	 */
	public static void main(String[] args) throws Exception
	{
		NdJndiLdapRepositoryAdmin admin = new NdJndiLdapRepositoryAdmin();
		try
		{
			admin.parseArguments(args);
			admin.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * This is the JNDI environment handed to NdRepositoryUtil. The config path and checkout keys
	 * appear in it only when their options supplied a value.
	 */
	private Hashtable connectionProperties = new Hashtable();
	private boolean createMode = false;
	private boolean changeConfigMode = false;
	private boolean listCheckoutsMode = false;
	private boolean cancelCheckoutsMode = false;
	private boolean getConfigMode = false;
	/**
	 * This is set by -f, which the usage text describes as skipping the drop-version-history
	 * prompt.
	 */
	private boolean forceDrop = false;
}
