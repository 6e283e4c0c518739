/*
 * Looks up a repository server's poster object over RMI and runs a text menu on standard input
 * that prints the server's repository and locking list or its client list. The static host, port
 * and poster name start with defaults, parseArgs overwrites them, and only then does buildUrl read
 * them to form the lookup URL, so main must parse arguments before the lookup. Each chosen option
 * makes one remote call on the poster and prints the returned strings between header and footer
 * lines. The loop repeats until option 3, the end of input, or an exception that reaches the outer
 * handler.
 */
package com.quarilix.repository.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Naming;

/** Command-line tool that lists the repositories and the clients
 *  of a repository server through its RMI poster.
 */
public class NdRepositoryServerPoster {

  /**
   * Defaults used when no matching flag is given; parseArgs replaces them and buildUrl reads them.
   */
  private static String posterName = NdRepositoryServer.DEFAULT_REPOSITORY_SERVER_POSTER_NAME;
  private static String host = "localhost";
  private static String port = "1099";

  /**
   * Each recognised flag takes the next argument as its value and skips over it. Flags match
   * case-insensitively. An unknown argument prints usage, and printUsage exits the JVM with status
   * -1, so no later argument is read.
   */
  private static void parseArgs(String[] args) {

    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("-posterName")) {
        i++;
        posterName = args[i];
      }
      else if (args[i].equalsIgnoreCase("-host")) {
        i++;
        host = args[i];
      }
      else if (args[i].equalsIgnoreCase("-port")) {
        i++;
        port = args[i];
      }
      else {
        System.out.println("unknown: " + args[i]);
        printUsage();
      }
    }
  }

  private static void printUsage() {
    printLine(
      "usage: java NdRepositoryServerPoster\n" +
      "\t\t -posterName <server poster name>\n" +
      "\t\t [-host <host>]: The repository control server host.\n" +
      "\t\t [-port <port>]: The repository control server port.\n" +
      "\t\t ");
    System.exit(-1);
  }

  private static void printMenu() {
    printLine("======Innovator Repository Server Poster Command-Line Tool======\n" +
              "\tPlease input an option of (1 - 3), where\n" +
              "\t\t 1: Repository List and Locking Info.\n" +
              "\t\t 2: Client List.\n" +
              "\t\t 3: Exit.\n" +
              "\t\t");
    printText("Your input: ");
  }

  private static void printLine(String text) {
    System.out.println(text);
  }

  private static void printText(String text) {
    System.out.print(text);
  }

  private static String buildUrl() {

    StringBuffer urlBuffer = new StringBuffer("rmi://");
    if ( host != null)
      urlBuffer.append(host);
    else
      urlBuffer.append("localhost");
      
    if ( port != null) {
      urlBuffer.append(":");
      urlBuffer.append(port);
    }

    urlBuffer.append("/");
    urlBuffer.append(posterName);

    return urlBuffer.toString();
  }

  public static void main(String[] args) {

    parseArgs(args);

    try {

      // A failed lookup or a wrong remote type lands in the outer catch, which prints the message
      // and ends main.
      NdRepositoryAccessorPoster poster = (NdRepositoryAccessorPoster)
                                           Naming.lookup(buildUrl());

      int op = 0;

      printMenu();
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      try {

        // The first choice is read before the loop so the switch at its top can act on it. At end
        // of input readLine returns null, the NullPointerException is caught below, op stays 0,
        // and the read inside the loop then returns.
        String firstLine = br.readLine();

        // An empty line or a non-number leaves op at its earlier value; parse errors are caught
        // and printed.
        if (firstLine.length() > 0)
          op = Integer.parseInt(firstLine);
      } catch(Exception e){
        e.printStackTrace();
      }


      // Left through option 3, the end of standard input, or a remote exception, which ends in
      // the outer catch.
      while (true) {

        // 0 and any unlisted number fall to default and only show the menu again.
        switch (op) {

          case 1 :
            String[] rcpList = poster.listRepositories();
            printLine("\n------Repository List And Locking Infomation-----");
            for (int i = 0; i < rcpList.length; i++)
              printLine(rcpList[i]);
            printLine("------------end of list------------\n");
            break;

          case 2 :
            String[] userList = poster.listUsers();
            printLine("\n------Repository Client List-----");
            for (int i = 0; i < userList.length; i++)
              printLine(userList[i]);
            printLine("------------end of list------------\n");
            break;

          case 3 :
            printLine("Exit.");
            // Exits with status 1, so the break below is never reached.
            System.exit(1);
            break;

          default:
            break;
        }

        printMenu();
        try {
          String firstLine = br.readLine();

          if (firstLine == null)
            return;
          // An empty line keeps the previous op, so pressing Enter repeats the last listing.
          if (firstLine.length() > 0)
            op = Integer.parseInt(firstLine);
        } catch(Exception e){
          e.printStackTrace();
        }

      }

    } catch (Exception e) {
      // Also reached when a remote listing call fails inside the loop, which ends the session.
      printLine("poster exception: " + e.getMessage());
      e.printStackTrace();
    }

  }
}
