/*
 * Runs a standalone RMI repository server from the command line. parseArgs fills the static
 * settings, then main loads the accessor factory and poster factory classes by name, creates an
 * RMI registry on the chosen port and binds the accessor and its poster under the two server
 * names. After that, main reads numbered commands from standard input to list repositories, list
 * clients, or unbind both objects and exit. The static fields are shared state, so parseArgs must
 * run before main reads them.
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

/**
 * This class provides methods to create RMI server objects.
 * An application would call this class's static <code>main</code> method.
 */

public class NdRmiRepositoryServer
{
  public static String DEFAULT_RMI_REPOSITORY_SERVER_NAME = "NdRmiRepositoryServer";
  public static String DEFAULT_RMI_REPOSITORY_SERVER_POSTER_NAME = "NdRmiRepositoryServerPoster";
  /**
   * Registry.REGISTRY_PORT is the standard RMI registry port, 1099.
   */
  public static int DEFAULT_PORT = Registry.REGISTRY_PORT;
  public static int DEFAULT_TIMEOUT = 30;
  public static String DEFAULT_RMI_ACCESSOR_FACTORY_CLASS =
    "com.quarilix.repository.rmi.NdDefaultRmiAccessorFactoryImpl";
  public static String DEFAULT_RMI_ACCESSOR_POSTER_FACTORY_CLASS =
    "com.quarilix.repository.rmi.NdDefaultRmiAccessorPosterFactoryImpl";

  /**
   * Never returns to its caller, because it ends the process with status -1 after printing the
   * options.
   */
  private static void printUsage()
  {
    printLine("usage: NdRmiRepositoryServer" +
      "\n\t\t[-rmiServerName <server name>]\tspecify a rmi server name" +
      "\n\t\t[-rmiServerPosterName <server poster name>]\tspecify a rmi server poster name" +
      "\n\t\t[-port <port>]\tspecify a rmi registry port number" +
      "\n\t\t[-accessFactoryClass <class name>]\tspecify a rmi repository accessor factory class" +
      "\n\t\t[-posterFactoryClass <class name>] specify a rmi repository accessor poster factory class" +
      "\n\t\t[[-AccessorFlag <Accessor Option Value>]]" +
      "\n\t\t");
     System.exit(-1);
  }

  /**
   * These start from the public defaults, copied once when the class initializes, so changing a
   * default later does not change them; only parseArgs overwrites them.
   */
  private static String rmiServerName = DEFAULT_RMI_REPOSITORY_SERVER_NAME;
  private static String rmiServerPosterName = DEFAULT_RMI_REPOSITORY_SERVER_POSTER_NAME;
  private static int port = DEFAULT_PORT;
  private static String accessorFactoryClass = DEFAULT_RMI_ACCESSOR_FACTORY_CLASS;
  private static String posterFactoryClass = DEFAULT_RMI_ACCESSOR_POSTER_FACTORY_CLASS;

  /**
   * Walks the arguments once and matches flags without regard to case. Each flag that takes a
   * value takes the next argument by advancing i, so that value is not examined as a flag. Any
   * argument that matches no flag is kept in order and returned for the accessor factory: '-port
   * 2000 -x y' sets port 2000 and returns {"-x", "y"}. With no leftovers it returns null.
   */
  private static String[] parseArgs(String[] args)
  {
    String accessorConfigArgs[] = null;
    Vector vec = null;
    int i;
    // With no arguments at all, usage is printed and the process exits, so a run that uses only
    // defaults still needs at least one argument.
    if (args == null || args.length == 0)
    {
      printUsage();
    }
    for (i = 0; i < args.length; i++)
    {
      if (args[i].equalsIgnoreCase("help"))
        printUsage();
      else if (args[i].equalsIgnoreCase("-rmiServerName"))
        rmiServerName = args[++i];
      else if (args[i].equalsIgnoreCase("-rmiServerPosterName"))
        rmiServerPosterName = args[++i];
      else if (args[i].equalsIgnoreCase("-accessFactoryClass"))
        accessorFactoryClass = args[++i];
      else if (args[i].equalsIgnoreCase("-posterFactoryClass"))
        posterFactoryClass = args[++i];
      else if (args[i].equalsIgnoreCase("-port"))
      {
        try
        {
          // i is advanced before parsing, so a value that does not parse is still consumed and the
          // earlier port stays: '-port abc' keeps 1099.
          port = Integer.parseInt(args[++i]);
        }
        catch (Exception e)
        {
          // Improper port setting; ignore this setting, use the default.
        }
      }
      else
      {
        if (vec == null)
        {
          vec = new Vector();
        }
        vec.addElement(args[i]);
      }
    }
    if (vec != null && vec.size() > 0)
    {
      accessorConfigArgs = new String[vec.size()];
      vec.copyInto(accessorConfigArgs);
    }
    return accessorConfigArgs;
  }


  /**
   * Starts, initiates RMI server main program.
   * @param args                      Program argument.
   */
  public static void main(String[] args)
  {
    // Each factory is loaded and instantiated by name. A failure is only printed and leaves that
    // factory null, and the null factory is then used inside the try block below.
    String accessorConfigArgs[] = parseArgs(args);
    Class accessorFactoryClazz = null;
    NdRmiAccessorFactory accessorFactory = null;
    try
    {
      accessorFactoryClazz = Class.forName(accessorFactoryClass);
    }
    catch (ClassNotFoundException cfn)
    {
      printException(cfn);
    }
    if (accessorFactoryClazz != null)
    {
      try
      {
        accessorFactory = (NdRmiAccessorFactory)accessorFactoryClazz.newInstance();
      }
      catch (InstantiationException e)
      {
        printException(e);
      }
      catch (IllegalAccessException e)
      {
        printException(e);
      }
    }

    Class accessorPosterFactoryClazz = null;
    NdRepositoryAccessorPosterFactory accessorPosterFactory = null;
    try
    {
      accessorPosterFactoryClazz = Class.forName(posterFactoryClass);
    }
    catch (ClassNotFoundException cfn)
    {
      printException(cfn);
    }
    if (accessorPosterFactoryClazz != null)
    {
      try
      {
        accessorPosterFactory = (NdRepositoryAccessorPosterFactory)accessorPosterFactoryClazz.newInstance();
      }
      catch (InstantiationException e)
      {
        printException(e);
      }
      catch (IllegalAccessException e)
      {
        printException(e);
      }
    }

    Registry registry = null;
    NdRepositoryAccessorPoster accessorPoster = null;
    try
    {
      String s = NdStrings.getString("StartingRmiService") + port;
      printLine(s);
      // The registry runs inside this process. The accessor must exist before the poster, which
      // wraps it. Any exception in this block, including one from a null factory, is printed and
      // ends the process with status -1.
      registry = LocateRegistry.createRegistry(port);
      printLine(NdStrings.getString("RmiServiceStarted"));
      printLine(NdStrings.getString("InitializeRmi"));
      NdRepositoryAccessor remoteObj = accessorFactory.newRmiAccessorInstance(accessorConfigArgs);
      accessorPoster = accessorPosterFactory.newAccessorPoster(remoteObj);
      registry.rebind(rmiServerName, remoteObj);
      printLine(NdStrings.getString("Ready"));
      registry.rebind(rmiServerPosterName, accessorPoster);
    }
    catch (Exception e)
    {
      printException(e);
      System.exit(-1);
    }

    // Command 0 matches no case, so an empty first line only reprints the menu.
    int command = 0;
    printMenu();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    try
    {
      String tmpStr = in.readLine();
      if (tmpStr.length() > 0)
      {
        command = Integer.parseInt(tmpStr);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      while (true)
      {
        // Values that match no case, such as 0 or 7, do nothing here and lead straight to the menu
        // again.
        switch (command)
        {
          case 1 :
            {
              String repositoryList[] = accessorPoster.listRepositories();
              printLine("\n------Repository List And Locking Infomation-----");
              for (int i = 0; i < repositoryList.length; i++)
              {
                printLine(repositoryList[i]);
              }
              printLine("------------end of list------------\n");
              break;
            }
          case 2 :
            {
              String userList[] = accessorPoster.listUsers();
              printLine("\n------Repository Client List-----");
              for (int i = 0; i < userList.length; i++)
              {
                printLine(userList[i]);
              }
              printLine("------------end of list------------\n");
              break;
            }
          case 3 :
            {
              printLine("Request server to stop.");
              // A failed unbind is only printed, and the exit below still runs.
              try
              {
                printLine(NdStrings.getString("UnregisterServerObj"));
                registry.unbind(rmiServerName);
                registry.unbind(rmiServerPosterName);
              }
              catch (Exception e)
              {
                printException(e);
              }
              System.runFinalization();
              System.gc();
              System.exit(0);
              break;
            }
        }
        printMenu();
        try
        {
          String tmpStr = in.readLine();
          if (tmpStr == null)
          {
            // End of input: stop reading commands and leave the service running.
            break;
          }
          // An empty line or a non-number leaves command unchanged, so the previous command runs
          // again: after entering 1, pressing Enter lists the repositories a second time.
          if (tmpStr.length() > 0)
          {
            command = Integer.parseInt(tmpStr);
          }
        }
        catch (Exception ee)
        {
          ee.printStackTrace();
        }
      }

    }
    catch (Exception e)
    {
      // An exception from listRepositories or listUsers leaves the loop, and main returns after
      // printing it.
      printLine("poster exception: " + e.getMessage());
      e.printStackTrace();
    }
  }

  private static void printLine(String s)
  {
    System.out.println(s);
  }

  private static void printException(Exception e)
  {
    System.out.println("Exception: " + e.getMessage());
    e.printStackTrace();
  }

  private static void printMenu()
  {
    printLine("\n======Innovator Repository Server Management Command-Line Tool======" +
      "\n\tPlease input an option of (1 - 3), where" +
      "\n\t\t 1: Repository List and Locking Info." +
      "\n\t\t 2: Client List." +
      "\n\t\t 3: Stop Repository Control Server and Exit." +
      "\n\t\t ");
    printText("Your input: ");
  }

  private static void printText(String s)
  {
    System.out.print(s);
  }

}
