/*
 * Turns command-line flags into a Hashtable of repository settings and runs one administrative
 * action on a JDBC-backed repository. main builds one instance, calls parseArguments and then
 * execute. parseArguments fills the fields and the properties map, checks that the required
 * settings and an action are present, and rejects the listed pairs of actions. execute then hands
 * the shared properties map to NdRepositoryUtil for the first action flag it finds set. Usage
 * errors end the JVM with status -1 through System.exit, so parsing never returns with a missing
 * required setting.
 */
package com.quarilix.repository.tools;

import java.util.Hashtable;

public class NdJdbcRepositoryAdmin {

    private String vendor;
    private String driver;
    private String url;
    private String user;
    /**
     * Value of -checkedOutUser; it reaches the utility only through the properties map.
     */
    private String checkedOutUser;
    /**
     * Shared by -listCheckouts and -cancelCheckouts, so a later flag's path overwrites an earlier
     * one.
     */
    private String entryPath;
    private String password;
    private String table;
    private String repositoryName;
    /**
     * Shared by -create, -changeConfiguration and -getConfiguration; all three write the same
     * properties key.
     */
    private String configPath;    

    /**
     * Never returns: it always ends with System.exit(-1), and callers depend on that to stop
     * parsing.
     */
    private static void printUsage() {
        System.out.println("usage: NdJdbcRepositoryAdmin\n" +
        "\t\t [-vendor <database vendor>]\n" +
        "\t\t -driver <driver>\n"+
        "\t\t -url <url>\n"+
        "\t\t [-user <user>]\n"+
        "\t\t [-password <password>]\n"+
        "\t\t -table <table name>\n"+
        "\t\t -name <repository name> \n" +
        "\t\t  -create [<repository config path>] || \n"+
        "\t\t  -changeConfiguration <repository config path> || \n"+
        "\t\t    -getConfiguration <output file path> ||\n"+
        "\t\t      -listCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>] || \n" +
        "\t\t        -cancelCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>]\n"+
        "\t\t[-forceTableCreation]  :  force to create a new table with the given table name \n" +
        "\t\t[-f]  :  skip the drop version history confirmation prompt");
        System.exit(-1);
    }
    /**
     * Exits through printUsage after printing the extra message.
     */
    private static void printMissingActionUsage() {
        System.out.println("usage message: One of \"-create\", \"-changeConfiguration\" or \"-getConfiguration\" or \"-listCheckouts\" or \"-cancelCheckouts\" must be provided.");
        printUsage();
    }

    /**
     * Exits without printing the full flag summary.
     */
    private static void printOnlyOneActionUsage() {
        System.out.println("usage message: Only one of \"-create\", \"-changeConfiguration\" or \"-getConfiguration\" or \"-listCheckouts\" or \"-cancelCheckouts\" should be provided.");
        System.exit(-1);
    }


    private static void printInvalidConfigUsage(String actionFlag) {
        System.out.println("usage message: You must specify a valid repository configuration following \"" + actionFlag + "\"");
        System.exit(-1);
    }

    private void parseArguments(String[] argv) {
        if (argv == null || argv.length == 0 || argv[0].equalsIgnoreCase("help") || argv[0].equalsIgnoreCase("-help") || argv[0].equalsIgnoreCase("-h")) {
            printUsage();
        }
        // The extra trailing slot stays null, so a flag that peeks at argv2[i+1] while it is the
        // last argument reads null instead of going out of bounds.
        String[] argv2 = new String[argv.length + 1];
        System.arraycopy(argv, 0, argv2, 0, argv.length);

        // Flags that take a value advance i inside their branch, so the value token is consumed
        // and is not treated as a flag.
        for (int i = 0; i < argv.length; i++) {

            if (argv2[i].equalsIgnoreCase("-driver")) {
                this.driver = argv2[++i];
                this.properties.put("JDBC.driver", this.driver);
            }
            else if (argv2[i].equalsIgnoreCase("-vendor")) {
            	// Stored lowercased and never put into properties; execute passes it separately,
            	// and only the create action uses it.
            	this.vendor = argv2[++i].toLowerCase();
            }
            else if (argv2[i].equalsIgnoreCase("-url")) {
                this.url = argv2[++i];
                this.properties.put("JDBC.database.url", this.url);
            }
            else if (argv2[i].equalsIgnoreCase("-user")) {
                this.user = argv2[++i];
                this.properties.put("JDBC.username", this.user);
            }
            else if (argv2[i].equalsIgnoreCase("-password")) {
                this.password = argv2[++i];
                this.properties.put("JDBC.password", this.password);
            }
            else if (argv2[i].equalsIgnoreCase("-table")) {
                this.table = argv2[++i];
                this.properties.put("JDBC.repository.table", this.table);
            }
            else if (argv2[i].equalsIgnoreCase("-name")) {
                this.repositoryName = argv2[++i];
                this.properties.put("com.quarilix.repository.base.repositoryname" , this.repositoryName );
            }
            else if (argv2[i].equalsIgnoreCase("-create")) {
            	this.createRequested = true;
                // Peeks without advancing because the config path is optional.
                this.configPath = argv2[i+1];
                
                //a following argument that starts with a - is
                //another option, not a config path
                if (this.configPath != null)
                {
                    // Example: "-create -table t" peeks "-table", sets the path to null and leaves
                    // i alone, so the next pass handles -table. "-create cfg" advances i and
                    // stores "cfg".
                    if (this.configPath.startsWith ("-"))
                    {
			        	//make the path null
        			    this.configPath = null;
                    }
                    else
                    {
				        //advance to the config path
				        this.configPath = argv2[++i];
				        this.properties.put("com.quarilix.repository.config.path",this.configPath);
			  	    }
                }
            }            
            else if (argv2[i].equalsIgnoreCase("-changeConfiguration")) {
            	//this is a config file path
            	this.configPath = argv2[++i];
            	// When this flag is last, ++i reads the trailing null slot; an empty string is
            	// rejected as well.
            	if (this.configPath == null || this.configPath.length () == 0)
            	{
            		printInvalidConfigUsage ("-changeConfiguration");
            	}
            	//replace it in the properties
            	this.properties.put("com.quarilix.repository.config.path",this.configPath);
            	// Set only after validation, since printInvalidConfigUsage exits.
            	this.changeConfigRequested = true;
            }
            else if (argv2[i].equalsIgnoreCase("-getConfiguration")) {
            	//this is a config file path
            	this.configPath = argv2[++i];
            	if (this.configPath == null || this.configPath.length () == 0)
            	{
            		printInvalidConfigUsage ("-getConfiguration");
            	}

            	//replace it in the properties
            	this.properties.put("com.quarilix.repository.config.path",this.configPath);
            	this.getConfigRequested = true;
            }
            else if (argv2[i].equalsIgnoreCase("-listCheckouts")) {
            	this.listCheckoutsRequested = true;

                // Same optional-peek rule as -create; with no path the action applies to the whole
                // repository.
                this.entryPath = argv2[i+1];
                
                //a following argument that starts with a - is
                //another option, not an entry path
                if (this.entryPath != null)
                {
                    if (this.entryPath.startsWith ("-"))
                    {
			        	//make the path null
        			    this.entryPath = null;
                    }
                    else
                    {
				        //advance to the entry path
				        this.entryPath = argv2[++i];
				        this.properties.put("com.quarilix.checkedout.entry.path",this.entryPath);
			  	    }
                }
            }
            else if (argv2[i].equalsIgnoreCase("-cancelCheckouts")) {
            	this.cancelCheckoutsRequested = true;

                this.entryPath = argv2[i+1];
                
                //a following argument that starts with a - is
                //another option, not an entry path
                if (this.entryPath != null)
                {
                    if (this.entryPath.startsWith ("-"))
                    {
			        	//make the path null
        			    this.entryPath = null;
                    }
                    else
                    {
				        //advance to the entry path
				        this.entryPath = argv2[++i];
				        this.properties.put("com.quarilix.checkedout.entry.path",this.entryPath);
			  	    }
                }                
            }
            else if (argv2[i].equalsIgnoreCase("-checkedOutUser")) {
                // The value is required: a null (flag last) or a token starting with "-" ends the
                // run before the put.
                this.checkedOutUser = argv2[i+1];
                
                //check to see that a good user id was provided
                if (this.checkedOutUser == null || this.checkedOutUser.startsWith ("-"))
                {
                  	System.out.println ("Error: A valide entry checked out user must be provided.");
                  	//show usage and quit
                  	printUsage ();
                }
                this.properties.put("com.quarilix.checkedout.user.id",this.checkedOutUser);
            	// Skips past the user id, which was read by peeking rather than by ++i.
            	i++; //bump
            }            
            else if (argv2[i].equalsIgnoreCase("-f")) {
            	// Read only by the change-configuration action.
            	this.skipDropConfirmation = true;
            }
            else if (argv2[i].equalsIgnoreCase("-forceTableCreation")) {
            	this.forceTableCreation = true;
            }            
            else {
                // Any unrecognized token, including a stray value after a flag that takes none,
                // ends the run.
                System.out.println("unknown: " + argv2[i]);
                printUsage();
            }
        }

        // Checked after the loop because the flags can come in any order.
        if (this.driver == null || this.url == null || this.table == null || this.repositoryName == null) {
            printUsage();
        }

        // printMissingActionUsage already exits, so the second printUsage call is not reached.
        if (!this.createRequested && !this.getConfigRequested && !this.changeConfigRequested && !this.listCheckoutsRequested && !this.cancelCheckoutsRequested) {
            printMissingActionUsage();
            printUsage();
        }

        // Each listed pair of actions is rejected; for example, -create with -getConfiguration
        // exits here.
        if ((this.createRequested && this.changeConfigRequested)
            || (this.createRequested && this.getConfigRequested) 
            || (this.getConfigRequested && this.changeConfigRequested)
            || (this.createRequested && this.listCheckoutsRequested)
            || (this.createRequested && this.cancelCheckoutsRequested)
            || (this.getConfigRequested && this.cancelCheckoutsRequested)
            || (this.changeConfigRequested && this.listCheckoutsRequested)
            || (this.changeConfigRequested && this.cancelCheckoutsRequested)
            || (this.getConfigRequested && this.listCheckoutsRequested)){

            printOnlyOneActionUsage();
        }

        // Runs after the loop so that an explicit -user always wins; otherwise the OS login name
        // from the user.name system property is used.
        if (this.user == null) {
        	this.properties.put("JDBC.username", System.getProperty("user.name"));
        }
    }

    /**
     * Checks the flags in a fixed order and makes exactly one utility call before returning.
     * Besides the properties map, only vendor, skipDropConfirmation and forceTableCreation are
     * passed to the utility.
     */
    void execute() throws Exception {
    	NdRepositoryUtil util = new NdRepositoryUtil();
        if (this.changeConfigRequested) {
        	util.changeJdbcRepositoryConfig(this.properties, this.skipDropConfirmation);
            return;
        }
        if (this.getConfigRequested) {
        	util.getJdbcRepositoryConfig(this.properties);
            return;
        }
        if (this.createRequested) {
        	util.createJdbcRepositoryEntry(this.vendor, this.properties, this.forceTableCreation);
            return;            
        }
        if (this.listCheckoutsRequested)
        {
            util.listJdbcCheckouts(this.properties);
            return;
        }
        if (this.cancelCheckoutsRequested)
        {
            util.cancelJdbcCheckouts(this.properties);
            return;
        }
    }

    /**
     * Exceptions from parsing or the action are printed and main returns normally, while usage
     * errors end the run earlier through System.exit.
     */
    public static void main(String[] argv) throws Exception {
        try {
            NdJdbcRepositoryAdmin jdbcRepositoryAdmin = new NdJdbcRepositoryAdmin();

            jdbcRepositoryAdmin.parseArguments(argv);

            jdbcRepositoryAdmin.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * All settings collected for NdRepositoryUtil. Hashtable rejects null values, so the
	 * config-path and user puts happen only after their null checks.
	 */
	private Hashtable properties = new Hashtable();
    private boolean createRequested = false;
    private boolean changeConfigRequested = false;
    private boolean getConfigRequested = false;
    private boolean listCheckoutsRequested = false;
    private boolean cancelCheckoutsRequested = false;    
    /**
     * Set by -f.
     */
    private boolean skipDropConfirmation = false;
    /**
     * Set by -forceTableCreation and passed only to createJdbcRepositoryEntry.
     */
    private boolean forceTableCreation = false;
}
