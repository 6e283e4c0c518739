/*
 * Command-line tool that copies one repository into another of a different storage kind: file,
 * LDAP or JDBC. main runs the steps in a fixed order. parseArguments fills the option fields and
 * checks that every parameter the chosen type needs is present. connectRepositories builds a
 * property table for each side and connects it through the shared NdRepositoryUtil.
 * convertRepository hands both repositories to that utility, and disconnectRepositories closes
 * them. The option fields and the two repository fields are the state these steps share, so each
 * step relies on the one before it having run.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Hashtable;

/**
 * This is a command line to convert repository. Can convert :
 * 1. file2ldap, file2jdbc
 * 2. ldap2jdbc, ldap2file
 * 3. jdbc2ldap, jdbc2file
 *
 * Can not convert :
 * 1. A non-versioning repository to a versioning repository, or a BVS versioning repository to a non-versioning repository.
 * 2. A CVS versioning repository to a versioning repository, or a BVS versioning repository to a CVS versioning repository.
 */
public class NdRepositoryTypeConverter
{
    /**
     * Lower-cased value of -type, such as "ldap2jdbc"; sourceType and targetType hold its two
     * halves, each one of "file", "ldap" or "jdbc".
     */
    private String converterType;
    private String sourceType;
    private String targetType;

    // file repository parameters
    // mandatory
    private String fileLocation;
    // optional
    private String fileUser;

    // ldap repository parameters
    // mandatory
    private String ldapUser;
    private String ldapPassword;
    private String ldapUrl;
    private String ldapName;
    // optional
    private String contextFactory;

    // jdbc repository parameters
    // mandatory
    private String jdbcDriver;
    private String jdbcUrl;
    // optional
    private String jdbcUser;
    private String jdbcPassword;
    private String accessorClass;
    // mandatory
    private String tableName;
    private String jdbcName;

    /**
     * Set by connectRepositories and used by the later steps; each stays null until its side's
     * block has run.
     */
    private NdRepository sourceRepository;
    private NdRepository targetRepository;

    /**
     * Exits with status -1, so no code after a call to this method runs in the caller.
     */
    private static void usageAndExit()
    {
        printUsage();
        System.exit(-1);
    }

    private static void printUsage()
    {
        System.out.println("\nUsage: NdRepositoryTypeConverter " +
                    "-type <type of converter>  (Source repository parameters, target repository parameters)");
        printConverterTypes();
        printFileParameters();
        printLdapParameters();
        printJdbcParameters();
    }

    private static void printConverterTypes()
    {
        System.out.println("\n\ttype should be one of followings:\n\t\t " +
                    "file2ldap, file2jdbc, ldap2file, ldap2jdbc, jdbc2file, jdbc2ldap");
    }

    private static void printFileParameters()
    {
        System.out.println("\n\tFile-based repository parameter:\n\t\t " +
                    "-location <directory of file-based repository>\n\t\t [-fileUser <user id>]");
    }

    private static void printLdapParameters()
    {
        System.out.println("\n\tLdap-based repository parameters:\n\t\t -ldapUser <user>\n\t\t -ldapPassword <password>\n\t\t -ldapUrl <url>\n\t\t -ldapName <name of Ldap repository>\n\t\t [-contextFactory <initial context factory>]");
        System.out.println("\t\tsample user string:\tuid=admin, ou=Administrators, ou=TopologyManagement, o=NetscapeRoot");
        System.out.println("\t\tsample url string:\tldap://ldapserver.example:389/o=repository.example");
    }

    private static void printJdbcParameters()
    {
        System.out.println("\n\tJdbc-based repository parameters:\n\t\t -driver <driver>\n\t\t " +
                    "-jdbcUrl <url>\n\t\t [-jdbcUser <user>]\n\t\t [-jdbcPassword <password>]\n\t\t " +
                    "[-accessor <accessor>]\n\t\t -table <table name>\n\t\t -jdbcName <name of jdbc repository>");
    }

    /**
     * Shared helper that connects both repositories and performs the copy; one instance serves
     * both sides.
     */
    private NdRepositoryUtil repositoryUtil = new NdRepositoryUtil();

    /**
     * Reads flag/value pairs in any order; flag names match case-insensitively, and a repeated
     * flag keeps its last value.
     */
    private void parseArguments(String[] args) throws Exception
    {

        // Every flag takes exactly one value, so an odd count means a value is missing. For
        // example, "-type file2ldap -location" has 3 arguments and is rejected. This check also
        // keeps args[++i] inside the array below.
        if (args == null || args.length == 0 || (args.length % 2) == 1)
            usageAndExit();
        for (int i=0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-type"))
            {
                converterType = args[++i].toLowerCase();
                // The whitelist guarantees a four-letter source, the digit 2, then a four-letter
                // target, which the fixed substring offsets below depend on.
                if ( ! (converterType.equals("file2ldap") || converterType.equals("file2jdbc") ||
                       converterType.equals("ldap2file") || converterType.equals("ldap2jdbc") ||
                       converterType.equals("jdbc2file") || converterType.equals("jdbc2ldap")) )
                    usageAndExit();
                // For "ldap2jdbc", substring(0,4) gives "ldap" and substring(5) gives "jdbc".
                sourceType = converterType.substring(0,4);
                targetType = converterType.substring(5);

            }
            else if (args[i].equalsIgnoreCase("-location"))
                fileLocation = args[++i];
            else if (args[i].equalsIgnoreCase("-fileUser"))
                fileUser = args[++i];
            else if (args[i].equalsIgnoreCase("-ldapUser"))
                ldapUser = args[++i];
            else if (args[i].equalsIgnoreCase("-ldapPassword"))
                ldapPassword = args[++i];
            else if (args[i].equalsIgnoreCase("-ldapUrl"))
                ldapUrl = args[++i];
            else if (args[i].equalsIgnoreCase("-ldapName"))
                ldapName = args[++i];
            else if (args[i].equalsIgnoreCase("-contextFactory"))
                contextFactory = args[++i];
            else if (args[i].equalsIgnoreCase("-driver"))
                jdbcDriver = args[++i];
            else if (args[i].equalsIgnoreCase("-jdbcUrl"))
                jdbcUrl = args[++i];
            else if (args[i].equalsIgnoreCase("-jdbcUser"))
                jdbcUser = args[++i];
            else if (args[i].equalsIgnoreCase("-jdbcPassword"))
                jdbcPassword = args[++i];
            else if (args[i].equalsIgnoreCase("-table"))
                tableName = args[++i];
            else if (args[i].equalsIgnoreCase("-accessor"))
                accessorClass = args[++i];
            else if (args[i].equalsIgnoreCase("-jdbcName"))
                jdbcName = args[++i];
            else {
                // Any unrecognised token ends the run, including a value that lands where a flag
                // is expected.
                System.out.println("unknown: " + args[i]);
                usageAndExit();
            }
        }
        // verify converter arguments
        if (sourceType == null || targetType == null)
            usageAndExit();
        // Every group of missing parameters is printed before exiting, so one run reports all of
        // them instead of stopping at the first.
        boolean missingParameter = false;
        // Only the groups for the two chosen kinds are checked. Parameters for the third kind may
        // be given and are ignored.
        if ((sourceType.equals("file") || targetType.equals("file")) && fileLocation == null)
        {
            printFileParameters();
            missingParameter = true;
        }
        if ((sourceType.equals("ldap") || targetType.equals("ldap")) && (ldapUser == null ||
                            ldapPassword == null || ldapUrl == null || ldapName == null) )
        {
            printLdapParameters();
            missingParameter = true;
        }
        if ((sourceType.equals("jdbc") || targetType.equals("jdbc")) && (jdbcDriver == null ||
                            jdbcUrl == null || tableName == null || jdbcName == null))
        {
            printJdbcParameters();
            missingParameter = true;
        }

        if (missingParameter)
            System.exit(-1);

    }


    private void convertRepository()
        throws NdRepositoryException
    {
        repositoryUtil.convertRepository(sourceRepository, targetRepository);
    }


    /**
     * Builds a property table for each kind named in the type, and the repositoryclass entry
     * selects the implementation. Because the whitelist never names the same kind twice, each kind
     * sets either the source or the target, never both.
     */
    private void connectRepositories()
        throws NdRepositoryException
    {
        if (sourceType.equals("file") || targetType.equals("file")){
            Hashtable env = new Hashtable();
            env.put("com.quarilix.repository.file.baselocation", fileLocation);
            // The file repository is given an empty repository name, unlike the LDAP and JDBC
            // sides, which take a name from the command line.
            env.put("com.quarilix.repository.base.repositoryname", "");
            env.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.file.NdFileRepository");
            // An absent or empty -fileUser falls back to the user.name system property of the
            // running JVM.
            if ((fileUser != null) && (fileUser.length() > 0))
                env.put("file.repository.user.id", fileUser);
            else
                env.put("file.repository.user.id", System.getProperty("user.name"));
            if (sourceType.equals("file"))
                sourceRepository = repositoryUtil.connectRepository(env);
            else
                targetRepository = repositoryUtil.connectRepository(env);
        }
        if (sourceType.equals("ldap") || targetType.equals("ldap")){
            Hashtable env = new Hashtable ();
            env.put(javax.naming.Context.SECURITY_PRINCIPAL, ldapUser);
            env.put(javax.naming.Context.SECURITY_CREDENTIALS,ldapPassword);
            env.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jndi.NdJndiLdapRepository");
            // Without -contextFactory, the JDK's LDAP initial context factory is used.
            if (contextFactory == null)
                 env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            else
                 env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, contextFactory);
            env.put(javax.naming.Context.PROVIDER_URL, ldapUrl);
            env.put("com.quarilix.repository.base.repositoryname", ldapName);
            if (sourceType.equals("ldap"))
                sourceRepository = repositoryUtil.connectRepository(env);
            else
                targetRepository = repositoryUtil.connectRepository(env);
        }
        if (sourceType.equals("jdbc") || targetType.equals("jdbc")){
            Hashtable env = new Hashtable ();
            env.put("JDBC.driver", jdbcDriver);
            env.put("JDBC.database.url", jdbcUrl);
            env.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");
            // The optional JDBC keys are added only when given, so the repository sees no entry at
            // all rather than a null value.
            if (jdbcUser != null)
                env.put("JDBC.username", jdbcUser);
            if (jdbcPassword != null)
                env.put("JDBC.password", jdbcPassword);
            if (accessorClass != null)
                env.put("JDBC.accessor.class", accessorClass);
            env.put("JDBC.repository.table", tableName);
            env.put("com.quarilix.repository.base.repositoryname", jdbcName);
            if (sourceType.equals("jdbc"))
                sourceRepository = repositoryUtil.connectRepository(env);
            else
                targetRepository = repositoryUtil.connectRepository(env);
        }
        // Connections open only after both repositories exist; if either connect call threw,
        // neither is opened. The source gets argument 0 and the target argument 1.
        sourceRepository.openConnection(0);
        targetRepository.openConnection(1);
    }

    /**
     * Source is closed before target. If the source close throws, the target close is not reached.
     */
    private void disconnectRepositories()
        throws NdRepositoryException
    {
        sourceRepository.closeConnection();
        targetRepository.closeConnection();
    }


  /**
     * Main method used to call driver from the command line.
     *
     * @param args converter type (required), ie -type file2ldap;
     *             file-based repository parameters (required if file is one of the converter type);
     *             ldap-based repository parameters (required if ldap is one of the converter type);
     *             jdbc-based repository parameters (required if jdbc is one of the converter type)
     */

    public static void main(String[] args)
    {

        NdRepositoryTypeConverter converter = new NdRepositoryTypeConverter();

        // Any exception from parsing, connecting, converting or closing lands in the catch, which
        // prints its stack trace; steps after the failing one do not run.
        try {
            // parsing arguments
            converter.parseArguments(args);
            // connect source and target repositories
            converter.connectRepositories();
            // Runs only after both connections are open, and disconnect runs only if the
            // conversion returns normally.
            converter.convertRepository();
            converter.disconnectRepositories();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
