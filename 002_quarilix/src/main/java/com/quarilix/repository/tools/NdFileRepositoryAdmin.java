/*
 * Command-line administration of a file repository: parsing the arguments fills the option fields
 * and a shared property table, then one requested action runs. parseArguments checks each option
 * value and loads the repository configuration named by a -create or -changeConfiguration path. It
 * then treats the repository as CVS only if that configuration's version manager is the CM kind,
 * and applies defaults, required settings and conflict checks. execute must run after
 * parseArguments, because it reads the flags, the property table and the loaded configuration.
 * Every usage or validation failure ends the process with System.exit(-1), so execute only runs on
 * accepted input.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.config.legacy.NdBaseRepositoryConfig;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.legacy.NdRepositoryCmVersionManagerConfig;
import com.quarilix.repository.config.legacy.NdRepositoryConfig;
import com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileRepositoryConfig;

import java.util.Hashtable;

/**
 * This command-line tool is used to create a file repository, change or get its configuration,
 * and list or cancel checkouts.
 **/

public class NdFileRepositoryAdmin {


  private static void printUsage() {

    // Setting the ShowCVS system property to true (case ignored) adds a second usage form listing
    // the CVS-only options. Either form ends the process with exit code -1, so every caller of
    // printUsage stops there.
    if (System.getProperty("ShowCVS") != null && System.getProperty("ShowCVS").equalsIgnoreCase("true")) {
      System.out.println("\nUsage1: (For non-CVS versioning target repository) ");
      System.out.println("\t java NdFileRepositoryAdmin\n\t\t -baselocation <workspace location>\n\t\t -name <repository name>");
      System.out.println("\t\t -create [<repository config path>] || \n\t\t  -changeConfiguration <repository config path> || \n\t\t    -getConfiguration <output file path> ||\n\t\t      -listCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>] || \n\t\t        -cancelCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>]\n\t\t[-f]  :  skip the drop version history confirmation prompt");

      System.out.println("\nUsage2: (For the CVS versioning target repository) ");
      System.out.println("\t java NdFileRepositoryAdmin\n\t\t -name <repository name>");
      System.out.println("\t\t -user <repository user id>\n\t\t [-password <repository user password>]");
      System.out.println("\t\t -host <host name>\n\t\t [-port <port>]\n\t\t [-connectionType <type>]\n\t\t -path <path to the repository>");
      System.out.println("\t\t [-vendor <vendor tag>]\n\t\t [-release <release tag>]");
      System.out.println("\t\t [-comment <module creation comment>]");
      System.out.println("\t\t -create <repository config path>");

      System.exit(-1);
      return;
    }

    System.out.println("\nUsage:");
    System.out.println("\t java NdFileRepositoryAdmin\n\t\t -baselocation <workspace location>\n\t\t -name <repository name>");
    System.out.println("\t\t -create [<repository config path>] || \n\t\t  -changeConfiguration <repository config path> || \n\t\t    -getConfiguration <output file path> ||\n\t\t      -listCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>] || \n\t\t        -cancelCheckouts [[entityName] [path [/entityName]]] [-checkedOutUser <userId>]\n\t\t[-f]  :  skip the drop version history confirmation prompt");
    System.exit(-1);
  }


  /**
   * Like the other helpers that call printUsage, this prints a reason first and then terminates
   * through printUsage.
   */
  private static void printMissingRepositoryName() {
    System.out.println("usage message: A repository name must be provided to use this tool.");
    printUsage();
  }

  private static void printMissingAction() {
    System.out.println("usage message: One of \"-create\", \"-changeConfiguration\" or \"-getConfiguration\" or \"-listCheckouts\" or \"-cancelCheckouts\" must be provided.");
    printUsage();
  }

  private static void printConflictingActions() {
    System.out.println("usage message: Only one of \"-create\", \"-changeConfiguration\" or \"-getConfiguration\" could be specified.");
    printUsage();
  }

  /**
   * Exits at once without the usage text, because the arguments were valid but the configuration
   * file was not.
   */
  private static void printNoFileRepositoryConfig() {
    System.out.println("***Failed to load repository configuration: No file repository configuration could be loaded.");
    System.exit(-1);
  }

  private static void printConfigLoadError(String err) {
    System.out.println(new StringBuffer("***Failed to load repository configuration: ").append(err).toString());
    System.exit(-1);
  }

  private static void printCvsConfigNotSupported() {
    System.out.println("***Error: <-getConfiguration> and <-changeConfiguration> are not supported for a CVS versioning repository.");
    System.exit(-1);
  }

  private static void printCvsRequiredSettingsMissing() {
    System.out.println("***Error: <-user> and <-host> and <-path> must be provided to a CVS versioning target repository.");
    System.exit(-1);
  }

  /**
   * Only a warning: parsing goes on after the base location property has been removed.
   */
  private static void warnBaseLocationIgnored() {
    System.out.println("***Warning: <-baselocation> setting is ignored to a CVS versioning target repository.");
  }


  private static void printBaseLocationRequired() {
    System.out.println("***Error: <-baselocation> must be provided to a non-CVS versioning target repository.");
    printUsage();
  }

  private static void warnNonCvsIgnoredSettings() {
    System.out.println("***Warning: to a non-CVS versioning target repository, the settings of <-user>, <-password>, <-host>, <-port>, <-path>, <-vendor>, <-release> and <-comment> will be ignored.");
  }

  private static void warnNonCvsIgnoredPartialSettings() {
    System.out.println("***Warning: to a non-CVS versioning target repository, the settings of <-host>, <-port>, <-path>, <-vendor>, <-release> and <-comment> will be ignored.");

  }

  /**
   * The arguments are:<br>
   * baselocation: required for a non-CVS versioning repository<br>
   * name: required<br>
   * user: defaults to the user name of the operating system<br>
   * Exactly one action (create, changeConfiguration, getConfiguration, listCheckouts, cancelCheckouts) is required.<br>
   *
   * @param args The arguments
   */
  private void parseArguments(String[] args) {
    // printUsage never returns, so a null or empty array stops here and the copy below can use
    // args.length.
    if (args == null || args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-h")) {
      printUsage();
    }
    // one extra null slot so that reading the value after the last option yields null
    String[] argsCopy = new String[args.length + 1];
    System.arraycopy(args, 0, argsCopy, 0, args.length);

    // Each value-taking option moves i past its value. A missing value reads the extra null slot,
    // and a value starting with "-" is taken to be the next option. Both end in the usage text, so
    // "-name -user bob" fails instead of naming the repository "-user". Option names are matched
    // without regard to case.
    for (int i = 0; i < args.length; i++) {
      if (argsCopy[i].equalsIgnoreCase("-baselocation")) {
        baseLocation = argsCopy[++i];
        if (baseLocation == null || baseLocation.startsWith("-")) {
          System.out.println("Error: A valide base location must be provided.");
          printUsage();
        }
        properties.put("com.quarilix.repository.file.baselocation", baseLocation);
      } else if (argsCopy[i].equalsIgnoreCase("-name")) {
        repositoryName = argsCopy[++i];
        if (repositoryName == null || repositoryName.startsWith("-")) {
          System.out.println("Error: A valide repository name must be provided.");
          printUsage();
        }
        properties.put("com.quarilix.repository.base.repositoryname", repositoryName);
      } else if (argsCopy[i].equalsIgnoreCase("-user")) {
        user = argsCopy[++i];
        if (user == null || user.startsWith("-")) {
          System.out.println("Error: A valide repository user must be provided.");
          printUsage();
        }
        properties.put("file.repository.user.id", user);
      } else if (argsCopy[i].equalsIgnoreCase("-connectiontype")) {
        connectionType = argsCopy[++i];
        if (connectionType == null || connectionType.startsWith("-")) {
          System.out.println("Error: A valide repository connection type must be provided.");
          printUsage();
        }
        properties.put("cm.connection.type", connectionType);
      } else if (argsCopy[i].equalsIgnoreCase("-host")) {
        host = argsCopy[++i];
        if (host == null || host.startsWith("-")) {
          System.out.println("Error: A valide repository host must be provided.");
          printUsage();
        }
        properties.put("cm.connection.host", host);
      } else if (argsCopy[i].equalsIgnoreCase("-port")) {
        port = argsCopy[++i];
        if (port == null || port.startsWith("-")) {
          System.out.println("Error: A valide repository port must be provided.");
          printUsage();
        }
        properties.put("cm.connection.port", port);
      } else if (argsCopy[i].equalsIgnoreCase("-password")) {
        password = argsCopy[++i];
        if (password == null || password.startsWith("-")) {
          System.out.println("Error: A valide repository password must be provided.");
          printUsage();
        }
        properties.put("file.repository.user.password", password);
      } else if (argsCopy[i].equalsIgnoreCase("-path")) {
        path = argsCopy[++i];
        if (path == null || path.startsWith("-")) {
          System.out.println("Error: A valide repository path must be provided.");
          printUsage();
        }
        properties.put("cm.connection.path", path);
      } else if (argsCopy[i].equalsIgnoreCase("-vendortag")) {
        vendorTag = argsCopy[++i];

        if (vendorTag == null || vendorTag.startsWith("-")) {
          System.out.println("Error: A valide repository vendor tag must be provided.");
          printUsage();
        }
        properties.put("cm.import.verdortag", vendorTag);
      } else if (argsCopy[i].equalsIgnoreCase("-releasetag")) {
        releaseTag = argsCopy[++i];

        if (releaseTag == null || releaseTag.startsWith("-")) {
          System.out.println("Error: A valide release tag must be provided.");
          printUsage();
        }
        properties.put("cm.import.releasetag", releaseTag);
      } else if (argsCopy[i].equalsIgnoreCase("-comment")) {
        comment = argsCopy[++i];
        if (comment == null || comment.startsWith("-")) {
          System.out.println("Error: A valide comment must be provided.");
          printUsage();
        }
        properties.put("cm.creation.comment", comment);
      } else if (argsCopy[i].equalsIgnoreCase("-create")) {
        // The config path is optional here, so the next argument is only looked at: it is consumed
        // only if it exists and does not start with "-". For "-create -name r", configPath stays
        // null and i is not advanced, so "-name" is parsed next.
        createRequested = true;
        configPath = argsCopy[i + 1];
        if (configPath != null) {
          if (configPath.startsWith("-")) {
            configPath = null;
          } else {
            i++;
            properties.put("com.quarilix.repository.config.path", configPath);
          }
        }
      } else if (argsCopy[i].equalsIgnoreCase("-changeConfiguration")) {
        // Unlike -create, the path is required. The same key also receives the -getConfiguration
        // output path, but the conflict check below rejects that pair.
        configPath = argsCopy[++i];

        if (configPath == null || configPath.startsWith("-")) {
          System.out.println("Error: A valide repository configuration path must be provided.");
          printUsage();
        }
        properties.put("com.quarilix.repository.config.path", configPath);
        changeConfigRequested = true;
      } else if (argsCopy[i].equalsIgnoreCase("-getConfiguration")) {
        // The output path goes into outputConfigPath, not configPath, so it is never loaded as a
        // configuration below.
        outputConfigPath = argsCopy[++i];

        if (outputConfigPath == null || outputConfigPath.startsWith("-")) {
          System.out.println("Error: A valide repository configuration path must be provided.");

          printUsage();
        }
        properties.put("com.quarilix.repository.config.path", outputConfigPath);
        getConfigRequested = true;
      } else if (argsCopy[i].equalsIgnoreCase("-listCheckouts")) {
        // The entry path is optional in the same way as the -create path. -listCheckouts and
        // -cancelCheckouts share checkoutEntryPath and its property key.
        listCheckoutsRequested = true;
        checkoutEntryPath = argsCopy[i + 1];

        if (checkoutEntryPath != null) {
          if (checkoutEntryPath.startsWith("-")) {
            checkoutEntryPath = null;
          } else {
            i++;
            properties.put("com.quarilix.checkedout.entry.path", checkoutEntryPath);
          }
        }
      } else if (argsCopy[i].equalsIgnoreCase("-cancelCheckouts")) {
        cancelCheckoutsRequested = true;
        checkoutEntryPath = argsCopy[i + 1];

        if (checkoutEntryPath != null) {
          if (checkoutEntryPath.startsWith("-")) {
            checkoutEntryPath = null;
          } else {
            i++;
            properties.put("com.quarilix.checkedout.entry.path", checkoutEntryPath);
          }
        }
      } else if (argsCopy[i].equalsIgnoreCase("-checkedOutUser")) {
        // This reads ahead without ++i, then advances i after validation. The net effect is the
        // same consumption of one value as the other options.
        checkedOutUserId = argsCopy[i + 1];

        if (checkedOutUserId == null || checkedOutUserId.startsWith("-")) {
          System.out.println("Error: A valide entry checked out user must be provided.");

          printUsage();
        }

        i++;
        properties.put("com.quarilix.checkedout.user.id", checkedOutUserId);
      } else if (argsCopy[i].equalsIgnoreCase("-f")) {
        skipConfirmation = true;
      } else {
        System.out.println(new StringBuffer("unknown: ").append(argsCopy[i]).toString());
        printUsage();
      }
    }
    // -name is the only option required no matter which action was asked for.
    if (repositoryName == null) {
      printMissingRepositoryName();
    }
    NdRepositoryConfig repositoryConfig = null;
    // A configuration is only loaded when -create was given a path or -changeConfiguration was
    // used. Otherwise isCvsRepository stays false and the non-CVS rules below apply.
    if (configPath != null && configPath.length() > 0) {
      try {
        baseRepositoryConfig = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(configPath);
        if (baseRepositoryConfig != null) {
          // A configuration whose repository part is not an NdFileRepositoryConfig raises
          // ClassCastException. That exception is caught below and reported as a load error with
          // its message.
          repositoryConfig = (NdFileRepositoryConfig) baseRepositoryConfig.getRepositoryConfig();
          if (repositoryConfig == null) {
            printNoFileRepositoryConfig();
          } else {
            NdRepositoryVersionManagerConfig rvmConfig = repositoryConfig.getRepositoryVersionManagerConfig();
            // The CM version-manager configuration type is what marks a repository as CVS. It
            // decides which option set is required below.
            if (rvmConfig != null && rvmConfig instanceof NdRepositoryCmVersionManagerConfig) {
              isCvsRepository = true;
            }
          }
        } else {
          printConfigLoadError("Null base repository configuration is found.");
        }
      } catch (Exception e) {
        printConfigLoadError(e.getMessage());
      }
    }

    // For a CVS repository, -user, -host and -path are mandatory. Connection type, vendor tag,
    // release tag and comment fall back to the class defaults when not given. Any -baselocation
    // entry is dropped from the properties with a warning.
    if (isCvsRepository) {
      if (getConfigRequested || changeConfigRequested) {
        printCvsConfigNotSupported();
      }
      if (user == null || host == null || path == null) {
        printCvsRequiredSettingsMissing();
      }

      if (connectionType == null) properties.put("cm.connection.type", DEFAULT_CONNECTION_TYPE);
      if (vendorTag == null) properties.put("cm.import.verdortag", DEFAULT_VENDOR_TAG);
      if (releaseTag == null) properties.put("cm.import.releasetag", DEFAULT_RELEASE_TAG);
      if (comment == null) properties.put("cm.creation.comment", DEFAULT_COMMENT);
      if (baseLocation != null) {
        properties.remove("com.quarilix.repository.file.baselocation");
        warnBaseLocationIgnored();
      }
    } else {
      // Without a CVS configuration a base location is required. The CVS-only settings are only
      // warned about for -create and -getConfiguration, and they stay in the property table.
      if (baseLocation == null) printBaseLocationRequired();
      if (createRequested || getConfigRequested) {
        if (user == null && password == null && host == null && port == null &&
          vendorTag == null && releaseTag == null && comment == null && path == null) {
          if (host != null || port != null || vendorTag != null ||
            releaseTag != null || comment != null || path != null) {
            warnNonCvsIgnoredPartialSettings();
          }
        } else {
          // This warning is reached when at least one of user, password, host, port, vendor tag,
          // release tag, comment or path was given.
          warnNonCvsIgnoredSettings();
        }
      }
    }


    // printMissingAction already exits through printUsage, so the printUsage call after it is
    // never reached.
    if (!createRequested && !getConfigRequested && !changeConfigRequested
      && !listCheckoutsRequested && !cancelCheckoutsRequested) {
      printMissingAction();
      printUsage();
    }

    // Pairs of actions are rejected here. -listCheckouts together with -cancelCheckouts is not
    // among them; execute then runs only the listing, because it checks that flag first.
    if ((createRequested && changeConfigRequested)
      || (createRequested && getConfigRequested)
      || (getConfigRequested && changeConfigRequested)
      || (createRequested && listCheckoutsRequested)
      || (createRequested && cancelCheckoutsRequested)
      || (getConfigRequested && cancelCheckoutsRequested)
      || (changeConfigRequested && listCheckoutsRequested)
      || (changeConfigRequested && cancelCheckoutsRequested)
      || (getConfigRequested && listCheckoutsRequested)) {
      printConflictingActions();
      printUsage();
    }
    // This only takes effect for non-CVS runs, since a CVS run without -user has already exited
    // above. The operating-system login name becomes the repository user id.
    if (user == null) properties.put("file.repository.user.id", System.getProperty("user.name"));
  }

  /**
   * Exactly one NdRepositoryUtil call is made, chosen in the order change, get, create, list,
   * cancel, with the first set flag winning. Every call gets the property table built during
   * parsing. Changing the configuration also gets the loaded configuration and the -f flag for
   * skipping the drop-history prompt. Creating also gets the loaded configuration, which is null
   * when -create had no path.
   */
  void execute() throws Exception {
    NdRepositoryUtil repositoryUtil = new NdRepositoryUtil();

    if (changeConfigRequested) {
      repositoryUtil.changeFileRepositoryConfig(properties, baseRepositoryConfig, skipConfirmation);
      return;
    }

    if (getConfigRequested) {
      repositoryUtil.getFileRepositoryConfig(properties);
      return;
    }

    if (createRequested) {
      repositoryUtil.createFileRepository(properties, baseRepositoryConfig);
      return;
    }

    if (listCheckoutsRequested) {
      repositoryUtil.listFileCheckouts(properties);
      return;
    }

    if (cancelCheckoutsRequested) {
      repositoryUtil.cancelFileCheckouts(properties);
      return;
    }
  }

  /**
   * Exceptions from parsing or execution are only printed as a stack trace. Failures caught during
   * validation have already ended the process with exit code -1.
   */
  public static void main(String[] args) {
    try {
      NdFileRepositoryAdmin repAdm = new NdFileRepositoryAdmin();

      repAdm.parseArguments(args);
      repAdm.execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Each option's raw value is kept here for the cross-checks after the loop, in addition to being
   * written into the property table.
   */
  private String baseLocation;
  private String repositoryName;
  private String user;
  private String configPath;
  private String outputConfigPath;
  private String connectionType;
  private String host;
  private String port;
  private String password;
  private String path;
  private String vendorTag;
  private String releaseTag;
  private String comment;
  private String checkedOutUserId;
  private String checkoutEntryPath;
  /**
   * This table holds the string keys handed to NdRepositoryUtil. Option values, CVS defaults and
   * the default user id all go here, and a later duplicate option overwrites the earlier entry.
   */
  private Hashtable properties = new Hashtable();
  /**
   * This stays null unless a configuration path was loaded during parsing.
   */
  private NdBaseRepositoryConfig baseRepositoryConfig;
  /**
   * These flags start false and are each set by one action option. parseArguments ensures at least
   * one is set before execute picks among them.
   */
  private boolean createRequested = false;
  private boolean changeConfigRequested = false;
  private boolean getConfigRequested = false;
  private boolean listCheckoutsRequested = false;
  private boolean cancelCheckoutsRequested = false;
  /**
   * This is set only when a loaded configuration has a CM version manager.
   */
  private boolean isCvsRepository = false;
  private boolean skipConfirmation = false;
  /**
   * These values are applied only to CVS repositories, and only when the matching option was not
   * given.
   */
  private static final String DEFAULT_CONNECTION_TYPE = "pserver";
  private static final String DEFAULT_VENDOR_TAG = "Vendor";
  private static final String DEFAULT_RELEASE_TAG = "Release";
  private static final String DEFAULT_COMMENT = "Create a new repository module";

}
