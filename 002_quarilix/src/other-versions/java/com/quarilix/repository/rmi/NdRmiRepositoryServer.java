/*
 * Command-line launcher that starts an RMI registry in this JVM, binds a repository accessor and a
 * poster wrapping it, then runs a text menu on standard input. parseArgs fills the static settings
 * (names, port, factory class names) and returns the options it does not recognise. main must run
 * it first, then instantiates both factories by reflection, builds the accessor from the leftover
 * options, and binds the accessor and poster under their names. The menu asks the poster for
 * repository and client lists, and option 3 unbinds both names and ends the process.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryAccessorPoster;
import com.quarilix.repository.server.NdRepositoryAccessorPosterFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Vector;

public class NdRmiRepositoryServer
{
    /**
     * Prints the option summary and terminates the JVM with status -1, so callers never continue
     * past it.
     */
    private static void printUsage()
    {
        printLine(
                "usage: NdRmiRepositoryServer\n" +
                "\t\t[-rmiServerName <server name>]"
                + "\tspecify a rmi server name\n" +
                "\t\t[-rmiServerPosterName <server poster name>]"
                + "\tspecify a rmi server poster name\n" +
                "\t\t[-port <port>]\tspecify a rmi registry port number\n" +
                "\t\t[-accessFactoryClass <class name>]"
                + "\tspecify a rmi repository accessor factory class\n" +
                "\t\t[-posterFactoryClass <class name>]"
                + " specify a rmi repository accessor poster factory class\n" +
                "\t\t[[-AccessorFlag <Accessor Option Value>]]\n" +
                "\t\t");

        System.exit(-1);
    }
    /**
     * Defaults for the static settings below; 1099 is the standard RMI registry port.
     */
    public static String DEFAULT_RMI_REPOSITORY_SERVER_NAME =
            "NdRmiRepositoryServer";
    public static String DEFAULT_RMI_REPOSITORY_SERVER_POSTER_NAME =
            "NdRmiRepositoryServerPoster";
    public static int DEFAULT_PORT = 1099;
    public static int DEFAULT_TIMEOUT = 30;


    public static String DEFAULT_RMI_ACCESSOR_FACTORY_CLASS =
            "com.quarilix.repository.rmi.NdDefaultRmiAccessorFactoryImpl";

    public static String DEFAULT_RMI_ACCESSOR_POSTER_FACTORY_CLASS =
            "com.quarilix.repository.rmi.NdDefaultRmiAccessorPosterFactoryImpl";


    /**
     * Static settings shared between parseArgs, which overwrites them from the command line, and
     * main, which reads them; they hold these defaults until parseArgs runs.
     */
    private static String serverName = NdRmiRepositoryServer
            .DEFAULT_RMI_REPOSITORY_SERVER_NAME;

    private static String posterName = NdRmiRepositoryServer
            .DEFAULT_RMI_REPOSITORY_SERVER_POSTER_NAME;
    private static int port = NdRmiRepositoryServer.DEFAULT_PORT;

    private static String accessorFactoryClass =
            NdRmiRepositoryServer.DEFAULT_RMI_ACCESSOR_FACTORY_CLASS;

    private static String posterFactoryClass =
            NdRmiRepositoryServer.DEFAULT_RMI_ACCESSOR_POSTER_FACTORY_CLASS;

    /**
     * Consumes the recognised options, matched case-insensitively, and collects every other
     * argument in order into the returned array; returns null when nothing is left over. Example:
     * -port 2000 -x y sets port to 2000 and returns {"-x", "y"}.
     */
    private static String[] parseArgs(String[] args)
    {
        Vector v = null;
        String[] result = null;

        // An absent or empty argument list exits through printUsage, so the loop never sees null
        // args.
        if (args == null || args.length == 0)
        {
            printUsage();
        }

        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("help"))
            {
                printUsage();
            }
            else if (args[i].equalsIgnoreCase("-rmiServerName"))
            {
                // The pre-increment moves i onto the option's value, so the loop's own increment
                // then steps past it.
                serverName = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-rmiServerPosterName"))
            {
                posterName = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-accessFactoryClass"))
            {
                accessorFactoryClass = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-posterFactoryClass"))
            {
                posterFactoryClass = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-port"))
            {
                try
                {
                    // The value is consumed even if it is not a number; in that case port keeps
                    // its earlier value, the default 1099 unless set before.
                    port = Integer.parseInt(args[++i]);
                }
                catch (Exception ex)
                {
                }
            }
            else
            {
                // Unrecognised arguments are passed on to the accessor factory; the Vector is
                // created lazily on the first one.
                if (v == null)
                {
                    v = new Vector();
                }

                v.addElement(args[i]);
            }
        }

        if (v != null && v.size() > 0)
        {
            result = new String[v.size()];
            v.copyInto(result);
        }

        return result;
    }

    /**
     * Order matters: settings are parsed before the factory classes are loaded and before the
     * registry is created on the chosen port. A failure in each loading step is printed, and the
     * method carries on with the next step.
     */
    public static void main(String[] args)
    {
        String[] restArgs = parseArgs(args);

        NdRmiAccessorFactory accessorFactory = null;
        Class accessorFactoryClazz = null;
        try
        {
            // Class.forName followed by newInstance needs the class on the classpath with an
            // accessible no-argument constructor.
            accessorFactoryClazz = Class.forName(accessorFactoryClass);
        }
        catch (ClassNotFoundException ex)
        {
            printException(ex);
        }

        if (accessorFactoryClazz != null)
        {
            try
            {
                accessorFactory = (NdRmiAccessorFactory) accessorFactoryClazz
                        .newInstance();
            }
            catch (InstantiationException ex)
            {
                printException(ex);
            }
            catch (IllegalAccessException ex)
            {
                printException(ex);
            }
        }

        // Same reflective loading for the poster factory, whose poster wraps the accessor for the
        // management menu.
        NdRepositoryAccessorPosterFactory posterFactory = null;
        Class posterFactoryClazz = null;
        try
        {
            posterFactoryClazz = Class.forName(posterFactoryClass);
        }
        catch (ClassNotFoundException ex)
        {
            printException(ex);
        }

        if (posterFactoryClazz != null)
        {
            try
            {
                posterFactory = (NdRepositoryAccessorPosterFactory)
                        posterFactoryClazz.newInstance();
            }
            catch (InstantiationException ex)
            {
                printException(ex);
            }
            catch (IllegalAccessException ex)
            {
                printException(ex);
            }
        }


        Registry registry = null;
        Object repositoryServerObject = null;
        NdRepositoryAccessorPoster repositoryServerPoster = null;

        try
        {
            printLine(NdStrings.get("StartingRmiService") + port);

            // Creates a new registry inside this JVM listening on port rather than looking up an
            // existing one; creation fails if that port is already in use.
            registry = LocateRegistry.createRegistry(port);

            printLine(NdStrings.get("RmiServiceStarted"));
            printLine(NdStrings.get("InitializeRmi"));

            // The leftover command-line options, possibly null, go to the accessor factory, which
            // decides how to build the accessor from them.
            NdRepositoryAccessor repositoryAccessor =
                    accessorFactory.newRmiAccessorInstance(restArgs);

            repositoryServerPoster =
                    posterFactory.newAccessorPoster(repositoryAccessor);

            // rebind replaces any object already bound under the same name instead of failing; the
            // accessor is bound, and Ready printed, before the poster is bound.
            registry.rebind(serverName, repositoryAccessor);

            printLine(NdStrings.get("Ready"));

            registry.rebind(posterName, repositoryServerPoster);
        }
        catch (Exception ex)
        {
            printException(ex);
        }

        // Selection 0 matches no case, so if the first read yields no number the loop just shows
        // the menu again.
        int selection = 0;
        printMenu();
        try
        {
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(System.in));

            String s = br.readLine();

            // An empty first line leaves selection at 0.
            if (s.length() > 0)
            {
                selection = Integer.parseInt(s);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            while (true)
            {
                // Numbers other than 1 to 3 match no case and simply redisplay the menu.
                switch (selection)
                {
                    case 1:
                    {
                        String[] entries = repositoryServerPoster
                                .listRepositories();
                        printLine("\n------Repository List And Locking Infomation-----");
                        for (int i = 0; i < entries.length; i++)
                        {
                            printLine(entries[i]);
                        }
                        printLine("------------end of list------------\n");
                        break;
                    }
                    case 2:
                    {
                        String[] userNames = repositoryServerPoster
                                .listUsers();
                        printLine("\n------Repository Client List-----");
                        for (int i = 0; i < userNames.length; i++)
                        {
                            printLine(userNames[i]);
                        }
                        printLine("------------end of list------------\n");
                        break;
                    }
                    case 3:
                    {
                        printLine("Request server to stop.");
                        try
                        {
                            printLine(NdStrings.get("UnregisterServerObj"));

                            // Both names share one try block, so if the first unbind throws, the
                            // second is skipped and the exception is printed.
                            registry.unbind(serverName);
                            registry.unbind(posterName);
                        }
                        catch (Exception ex)
                        {
                            printException(ex);
                        }

                        // System.exit(0) ends the process here, so case 3 never reaches the menu
                        // code below.
                        System.runFinalization();
                        System.gc();
                        System.exit(0);
                    }
                }

                printMenu();
                try
                {
                    BufferedReader br =
                            new BufferedReader(new InputStreamReader(System.in));

                    String s = br.readLine();

                    // readLine returns null at end of standard input; breaking out lets main
                    // return instead of repeating the last selection forever.
                    if (s == null)
                    {
                        break;
                    }

                    // An empty line repeats the last command; non-numeric input throws
                    // NumberFormatException, which is printed and also leaves selection unchanged,
                    // so after choosing 2 and then typing x, the client list is shown again.
                    if (s.length() > 0)
                    {
                        selection = Integer.parseInt(s);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions from the poster calls end the menu loop; they are reported here and main
            // returns.
            printLine("poster exception: " + ex.getMessage());

            ex.printStackTrace();
        }


    }

    private static void printLine(String message)
    {
        System.out.println(message);
    }

    /**
     * Writes the message to standard output and the stack trace to standard error.
     */
    private static void printException(Exception ex)
    {
        System.out.println("Exception: " + ex.getMessage());
        ex.printStackTrace();
    }

    /**
     * Ends with a prompt that has no newline, so the user types on the same line.
     */
    private static void printMenu()
    {
        printLine("\n======Innovator Repository Server Management Command-Line Tool======\n" +
                "\tPlease input an option of (1 - 3), where\n" +
                "\t\t 1: Repository List and Locking Info.\n" +
                "\t\t 2: Client List.\n" +
                "\t\t 3: Stop Repository Control Server and Exit.\n" +
                "\t\t ");
        print("Your input: ");
    }

    private static void print(String message)
    {
        System.out.print(message);
    }
}
