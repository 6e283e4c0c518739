package com.quarilix.template.repository.util;

import com.quarilix.engines.rules.NdRuleAgentExtensibleClassLoadingContext;
import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.objects.base.EngineInfo;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.migration.NdUpgradeTo6xRepository;
import com.quarilix.util.NdAdvancedCommandLineUtil;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextClassLoader;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdStringsLoader;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses the arguments for representing a command line that should reference a project 
 * in a repository.  The required arguments for the 
 * command line include a repository connection argument and a project name and directory; 
 * or, the -project argument eliminates the need for a repository connection and 
 * the project name and directory.  
 */

public class ProjectCommandLine extends NdAdvancedCommandLineUtil {
	
	public static final String REPOSITORY_CONNECTION_ARG = "-repositoryConnection";
	public static final String PROJECT_DIRECTORY_ARG = "-projectDirectory";
	public static final String PROJECT_NAME_ARG = "-projectName";
	public static final String PERSIST_CREDENTIALS_ARG = "-persistCredentials";

	private static final String PROJECT_ARG = "-project";
	protected static final String [] allowedArgNames =
	{
		REPOSITORY_CONNECTION_ARG,
		PROJECT_DIRECTORY_ARG,
		PROJECT_NAME_ARG,
		PROJECT_ARG
	};
	
	private boolean resolved;
    private static Class jndiContextClass;
	static 
	{
		try
		{
			jndiContextClass = Class.forName( "javax.naming.Context" );
		}
		catch ( Exception e )
		{
			jndiContextClass = null;
		}
	}
	private Hashtable connectionParams;
	private String projectDirectory;
	private String projectName;
	private boolean hashtableSupplied; // connection params were passed to the constructor
	private boolean credentialsPersist;
	private Hashtable missingSubArgs;
	
	private void putSubArg( String argName, String subArgName, String connectionKey )
	{		
		putSubArgValue( argName, subArgName, connectionKey, false );
	}
	
	private void putSubArgValue( String argName, String subArgName, String connectionKey, boolean track )
	{
		if ( hasSubArg( argName, subArgName ) )
		{
			connectionParams.put( connectionKey, getSubArgValue( argName, subArgName ) );
		}
		else if ( "user".equals( subArgName ) )
		{
			// default the user to the system user name
			String userName;
			// A blank or absent user name counts as missing. Only tracked lookups record it.
			if ((userName = NdSystemProperties.getSystemProperty("user.name")) != null && userName.length() > 0) {
				connectionParams.put(connectionKey, userName);
			} else if (track) {
				// log that the value was missing
				Vector missingArgs = (Vector) missingSubArgs.get(argName);
				if (missingArgs == null) {
					missingArgs = new Vector();
					missingSubArgs.put(argName, missingArgs);
				}
				missingArgs.addElement(subArgName);
			}
		}
		else if ( track )
		{
			// log that the value was missing
			Vector missingArgs = (Vector) missingSubArgs.get( argName );
			if ( missingArgs == null )
			{
				missingArgs = new Vector();
				missingSubArgs.put( argName, missingArgs );
			}
			missingArgs.addElement( subArgName );
		}
	}

	private void loadConnectionFromArg( String arg )
	{
		// Names are compared in lower case, so "-Project" and "-project" take the same branch.
		String project = PROJECT_ARG.toLowerCase();
		String argLower = arg.toLowerCase();
		// A driver or table sub-argument selects a JDBC connection. The -project argument never
		// does, even if it carries such sub-arguments.
		if ( !project.equals(argLower) && ( hasSubArg( arg, "driver")
			|| hasSubArg( arg, "table") ) )
		{
			connectionParams.put("com_quarilix_repository_connectionclass", NdJdbcRepositoryConnection.class.getName() );
			
			// jdbc
			putSubArgValue( arg, "accessor", 
				"com_quarilix_repository_jdbc_accessor", true );
			putSubArgValue( arg, "driver", 
				"com_quarilix_repository_jdbc_driver", true );
			putSubArgValue( arg, "repositoryName", 
				"com_quarilix_repository_repositoryname", true );
			putSubArgValue( arg, "user", 
				"com_quarilix_repository_username", true );
			putSubArgValue( arg, "password", 
				"com_quarilix_repository_password", true );
			putSubArgValue( arg, "url", 
				"com_quarilix_repository_jdbc_url", true );
			putSubArgValue( arg, "table", 
				"com_quarilix_repository_jdbc_table", true );
		}		
		else if ( !project.equals(argLower) && hasSubArg( arg, "url" ) )
		{
			if ( jndiContextClass == null ) {
				throw new IllegalArgumentException( 
					NdStrings.getString( "LdapNotSupportedOnVM" ) );
			}
			
			connectionParams.put("com_quarilix_repository_connectionclass", NdJndiLdapRepositoryConnection.class.getName() );

			// ldap
			putSubArgValue( arg, "contextFactory",
				"com_quarilix_repository_initialcontext_factory", false );
			putSubArgValue( arg, "repositoryName",
				"com_quarilix_repository_repositoryname", true );
			putSubArgValue( arg, "user",
				"com_quarilix_repository_username", true );
			putSubArgValue( arg, "password",
				"com_quarilix_repository_password", true );
			putSubArgValue( arg, "url",
				"com_quarilix_repository_jndi_url", true );
        }
		else
		{
			// Both a file repository connection and -project end up here and get the file
			// connection class.
			connectionParams.put( "com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName() );

			if ( PROJECT_ARG.toLowerCase().equals(arg.toLowerCase())) {
				// The argument value may come back as a Hashtable keyed by the lower-cased
				// argument name. A Vector means the argument was given more than once.
				Object value = getArgValue( arg );
				if ( value instanceof Hashtable )
				{
					value = ((Hashtable) value).get( arg.toLowerCase() );
				}
				
				if ( value instanceof String )
				{
					String stringValue = (String) value;
					String repositoryFolder = null;
					// A relative path is resolved against the current working directory before the
					// config file is searched for.
					File file = new File( stringValue.replace( '/', File.separatorChar) );
					if ( !file.isAbsolute() )
					{
						file = new File( file.getAbsolutePath() );
					}
					String parentPath = file.getPath();
					// Walks up from the given path until a folder holding the repository config
					// file is found. At the file system root getParent() returns null, which ends
					// the loop with repositoryFolder still null.
					while ( parentPath != null )
					{
						File testPath = new File( parentPath, "com_quarilix_repository_config.cfg" );
						if ( testPath.exists() )
						{
							repositoryFolder = parentPath;
							break;
						}
						else
						{
							// go up a level
							parentPath = new File( testPath.getParent() ).getParent();
						}
					}
					
					if ( repositoryFolder == null )
					{
						throw new IllegalArgumentException(NdStrings.formatTwo( "ProjectFileNotInFileRepository", 
							PROJECT_ARG, stringValue ) );
					}
					
					connectionParams.put( "com_quarilix_repository_repositoryfolder", repositoryFolder );
					
					// compute project name and project directory
					if ( stringValue.endsWith( "/" ) || stringValue.endsWith( "\\" ) )
					{
						// the whole path below the repository is the project directory
						String fullPathProjectName = file.getPath();
						if ( repositoryFolder.length() < fullPathProjectName.length() )
						{
							// Example: with repository "C:\repo" and path "C:\repo\a\b\" this
							// gives "\a\b", later "/a/b". The project name is left unset in this
							// branch.
							projectDirectory = fullPathProjectName.substring( repositoryFolder.length() );
						}
						else
						{
							projectDirectory = "";
						}
					}
					else
					{
						// Example: with repository "C:\repo" and path "C:\repo\a\b\Proj" this
						// gives name "Proj" and directory "\a\b", later "/a/b".
						projectName = file.getName();
						String projectDir = file.getParent();
						if ( repositoryFolder.length() < projectDir.length() )
						{
							projectDirectory = projectDir.substring( repositoryFolder.length() );
						}
						else
						{
							projectDirectory = "";
						}
					}
					projectDirectory = projectDirectory.replace( '\\', '/' );
				}
				else if ( value instanceof Vector )
				{
					throw new IllegalArgumentException(NdStrings.formatTwo( "ArgumentNotSingleValued", String.valueOf(value), arg ) );
				}
				else
				{
					throw new IllegalArgumentException(NdStrings.formatTwo( "IllegalValueForArgument", String.valueOf(value), arg ) );
				}
			}
			else
			{
				// file
				putSubArgValue( arg, "repositoryFolder", 
					"com_quarilix_repository_repositoryfolder", true );
			}
			
			// both file & -project
			putSubArg( arg, "user", 
				"com_quarilix_repository_username" );
			putSubArg( arg, "password", 
				"com_quarilix_repository_password" );
		}
		
	}	
	
	/**
	 * Parsing is lazy and done once per instance. If a step throws, resolved stays false and the
	 * next call parses again.
	 */
	private synchronized void ensureArgsProcessed()
	{
		if ( !resolved )
		{
			// -project takes precedence. With it, -repositoryConnection, -projectDirectory and
			// -projectName are never read.
			if ( hasArg( PROJECT_ARG ) )
			{
				loadConnectionFromArg( PROJECT_ARG );
			}		
			else if ( hashtableSupplied || hasArg( REPOSITORY_CONNECTION_ARG ) )
			{
				if ( hasArg( REPOSITORY_CONNECTION_ARG ) )
				{
					loadConnectionFromArg( REPOSITORY_CONNECTION_ARG );	
				}
				if ( hasArg( PROJECT_DIRECTORY_ARG ) )
				{
					projectDirectory = getSingleArgValue( PROJECT_DIRECTORY_ARG );
				}			
				if ( hasArg( PROJECT_NAME_ARG ) )
				{
					projectName = getSingleArgValue( PROJECT_NAME_ARG );
				}
			}
			resolved = true;
		}
	}
	
    /**
     * If the first argument is not a flag and is an existing file that does not end with ".adv" 
     * then a project argument will be prepended to the arguments unless there is one already specified.
     * This allows the project to be specified as the first argument without the -project.
     */
	private static String[] prependProjectArg( String [] args )
	{
		// Both separator styles are accepted on input. The value is switched to backslashes for
		// the path work here, and the derived directory is switched back to forward slashes at the
		// end.
		if ( args == null || args.length <= 0 || args[0].startsWith("-") || !new File( args[0] ).exists() 
		        || args[0].endsWith(".adv"))
		{
			return args;
		}
		
		boolean prepend = true;
		String projectArg = PROJECT_ARG.toLowerCase();
		String repositoryArg = REPOSITORY_CONNECTION_ARG.toLowerCase();
		// Any -project or -repositoryConnection anywhere in the arguments stops the prepend,
		// matched without regard to case.
		for ( int i = 0; i < args.length; ++i )
		{
			String name = args[i].toLowerCase();
			if ( projectArg.equals( name ) || repositoryArg.equals( name ) )
			{
				prepend = false;
				break;
			}
		}
		String [] result;
		if ( prepend )
		{
			// Example: {"C:\repo\Proj", "-export"} becomes {"-project", "C:\repo\Proj",
			// "-export"}.
			result = new String[args.length + 1];
			result[0] = PROJECT_ARG;
			System.arraycopy( args, 0, result, 1, args.length );
		}
		else
		{
			result = args;
		}
		return result;
	}
	
	protected ProjectCommandLine()
	{
		super( new String[0] );
	}
	protected ProjectCommandLine( String [] args )
	{
		this( args, null );
	}
	protected ProjectCommandLine( String [] args, Hashtable connectionParams )
	{
		super( prependProjectArg( args ) );
		// A supplied table is used directly, not copied. Parsed parameters are written into the
		// caller's table.
		if ( connectionParams == null )
		{
			this.connectionParams = new Hashtable();
		}
		else
		{
			this.connectionParams = connectionParams;
			hashtableSupplied = true;
		}
		missingSubArgs = new Hashtable();
	}

	/**
	 * Describes the missing connection sub-arguments and the connection params usage,
	 * or returns null if no sub-arguments are missing.
	 */
	public String getConnectionUsageText()
	{
		String additionalUsageText = null;
		if ( hasConnectionParams() )
		{
			String connectionClass = (String) connectionParams.get("com_quarilix_repository_connectionclass");
			String connectionName;
            if (NdJdbcRepositoryConnection.class.getName().equals(connectionClass)) {
				connectionName = NdStrings.getString("JDBCRepository");
			} else {
				connectionName = NdStrings.getString("FileRepository");
			}
			StringBuffer buf = new StringBuffer(NdStrings.formatOne("InvalidCommandLine", connectionName));
			// Each line lists one argument with its missing sub-arguments, in the form
			// "name=<Value>".
			Enumeration argNames = missingSubArgs.keys();
			while (argNames.hasMoreElements()) {
				String argName = (String) argNames.nextElement();
				Vector missingValues = (Vector) missingSubArgs.get(argName);
				String missingMessage = "\n" + argName + " ";
				Enumeration values = missingValues.elements();
				while (values.hasMoreElements()) {
					String value = (String) values.nextElement();
					missingMessage += value + '=' + "<"	+ NdStrings.getString("Value") + ">"; 
				}
				buf.append(missingMessage);
			}

			NdStringsLoader sl 
				= new NdStringsLoader(NdUpgradeTo6xRepository.class);
			
			buf.append("\n\n");
			/* FilePath */
			buf.append(sl.format("FileRepositoryConnectionParams", "") + ":\n");
			buf.append("\trepositoryFolder, user, password\n");

			/* JDBC */
			buf.append(sl.format("JDBCRepositoryConnectionParams", "")+	":\n");
			buf.append("\taccessor, repositoryName, url, user, password, driver, table\n");

			/* LDAP */
			buf.append(sl.format("LDAPRepositoryConnectionParams", "")+ ":\n");
			buf.append("\tcontextFactory, repositoryName, url, user, password\n");

			additionalUsageText = buf.toString();
		}
		return additionalUsageText;
	}

	/**
	 * Throws when the argument is absent, and also when its value is not a single String.
	 */
	public String getSingleArgValue( String name )
	{
		Object value = getArgValue( name );
		if ( value == null )
		{
			throw new IllegalArgumentException(NdStrings.formatOne( "ArgumentNotFound", name ) );
		}
		else if ( value instanceof String )
		{
			return (String) value;
		}
		else
		{
			throw new IllegalArgumentException(NdStrings.formatTwo( "ArgumentNotSingleValued", String.valueOf(value), name ) );
		}
	}
	
	/**
	 * Get the project directory for -projectDirectory argument
	 * or the equivalent argument used in the repository connection.
	 */
	public final String getProjectDirectory()
	{
		ensureArgsProcessed();
		return projectDirectory;
	}
	/**
	 * Get the project name for the -projectName argument
	 * or the equivalent argument used in the repository connection.
	 */
	public final String getProjectName()
	{
		ensureArgsProcessed();
		return projectName;
	}
	
	public final boolean hasRepositoryConnection()
	{
		return hashtableSupplied || hasArg( REPOSITORY_CONNECTION_ARG ) || hasArg( PROJECT_ARG );
	}
	public final boolean hasProjectArgs()
	{
		// && binds tighter than ||, so either -project alone or both directory and name are
		// enough.
		return hasArg( PROJECT_ARG ) ||	hasArg( PROJECT_DIRECTORY_ARG ) && hasArg( PROJECT_NAME_ARG );
	}
	public final boolean shouldPersistCredentials()
	{
		return hasArg( PERSIST_CREDENTIALS_ARG );
	}
	/**
	 * Returns true only when a tracked sub-argument was recorded missing, not when parameters are
	 * present.
	 */
	public final boolean hasConnectionParams()
	{
		try
		{
			ensureArgsProcessed();
		}
		catch ( IllegalArgumentException e )
		{
			// invalid arguments are ignored here; only missing sub-arguments are reported
		}
		return missingSubArgs.size() > 0;
	}

	public final Hashtable getConnectionParams()
	{
		ensureArgsProcessed();
		return connectionParams;
	}
	
	// protected methods
	protected String [] getAllowedArgNames()
	{
		return allowedArgNames;
	}
	
	/**
	 * Open the specified repository project.
	 * 
	 * @param connectionParams params for repository connection
	 * @param repositoryPath folder for directory that contains the project
	 * @param projectName name of project to open
	 * @param classLoadingContext context for loading and resolving classes.
	 * 
	 * @return the opened project
	 * 
	 * @exception NdRomException, IllegalArgumentException if the project cannot be opened
	 */
	public static NdPromProject openProject( 
		Hashtable connectionParams, String repositoryPath, String projectName, NdClassLoadingContext classLoadingContext ) 
		throws NdRomException
	{
		return openProjectWithEngine(connectionParams, repositoryPath, projectName, classLoadingContext, null);
	}
	
	/**
	 * Open the specified repository project.
	 * 
	 * @param connectionParams params for repository connection
	 * @param repositoryPath folder for directory that contains the project
	 * @param projectName name of project to open
	 * @param classLoadingContext context for loading and resolving classes.
	 * @param engineInfo the engine info to set on the project being opened
	 * 
	 * @return the opened project
	 * 
	 * @exception NdRomException, IllegalArgumentException if the project cannot be opened
	 */
	public static NdPromProject openProjectWithEngine( 
		Hashtable connectionParams, String repositoryPath, String projectName, 
		NdClassLoadingContext classLoadingContext,
		EngineInfo engineInfo ) 
		throws NdRomException
	{
		// On any runtime or repository failure the connection manager is disconnected and shut
		// down before rethrowing. On success it stays connected for the returned project.
		NdRomConnectionManager connectionManager = null;
		try
		{
			connectionManager = NdRomFactory.newRepositoryConnectionManager(
					NdRomFactory.newWorkspaceConnection(connectionParams, classLoadingContext));
			connectionManager.connect();
			NdRomConnectionContext connectionContext = connectionManager.getConnectionContext();
			
			// drill down to the current project
			NdRomEntry entry = connectionContext.getRoot().lookupEntry( NdLocationFactory.createLocation( repositoryPath ) );
			// The path must resolve to a directory, and the name inside it to a project. Anything
			// else is reported as an IllegalArgumentException.
			if ( !( entry instanceof NdRomDirectory ) )
			{
				throw new IllegalArgumentException( NdStrings.formatOne( "ErrorNotARepositoryDirectory", repositoryPath ) );
			}
			entry = ((NdRomDirectory) entry).lookupEntry( NdLocationFactory.createLocation( projectName) );
			if ( !( entry instanceof NdRomProject ) )
			{
				throw new IllegalArgumentException( NdStrings.formatOne( "ErrorNotAProject", projectName ) );
			}
			NdPromProject currentProject = connectionContext.getProjectFactory().createProject( (NdRomProject) entry );
			// Without engine info, the project keeps whatever set-operation engine info its
			// provider context already has.
			if (engineInfo != null) {
				currentProject.getTemplateManager().getProviderContext().
					setSetOperationEngineInfo(new RuleEngineSetOperationInfo(engineInfo));
			}
			// Without .NET support, a rule-agent context is built around the caller's context and
			// extended with the project's extra classpath entries. A null caller context gives a
			// null client loader.
			if (!NdDotNETLib.isDotNETSupportEnabled())
			{
				// set up class loading context for rule agent
				NdClassLoadingContextClassLoader clientClassLoader;
				if ( classLoadingContext != null )
				{
					clientClassLoader = NdClassLoadingContextClassLoader.createInstance( classLoadingContext);
				}
				else
				{
					clientClassLoader = null;
				}
				NdExtensibleClassLoadingContext clContext 
					= new NdRuleAgentExtensibleClassLoadingContext( clientClassLoader );
				
				try
				{
					if ( currentProject instanceof NdPromRulesProject )
					{
						String [] additionalClasspathEntries 
							= NdPromProjectUtil.getAllAdditionalClasspathEntries( 
								((NdPromRulesProject) currentProject).getProjectAttributes() );
						if ( additionalClasspathEntries.length > 0 )
						{
							clContext.addClasspathEntries( additionalClasspathEntries );
						}
					}
				}
				catch ( IOException e )
				{
					// Failures reading classpath entries are rethrown as NdRomException, so the
					// cleanup below still runs.
					throw new NdRomException( e );
				}
				currentProject.getTemplateManager().getProviderContext().setClassLoadingContext(clContext);
			}
			else
			{
				// With .NET support, a null context leaves the project's existing class loading
				// context in place.
				if (classLoadingContext != null) {
					currentProject.getTemplateManager().getProviderContext().setClassLoadingContext(classLoadingContext);
				}
			}
			// on success the connection stays open for the returned project
			return currentProject;
		}
		catch ( RuntimeException e )
		{
			if ( connectionManager != null )
			{
				connectionManager.disconnect();
				connectionManager.shutdown();
			}
			throw e;
		}
		catch (NdRomException e)
		{
			if ( connectionManager != null )
			{
				connectionManager.disconnect();
				connectionManager.shutdown();
			}
			throw e;
		}
	}

}
