/*
 * Converts legacy repository configurations and legacy connection-argument tables into the current
 * forms. convertLegacyConfig copies factories and flags and hands the version manager part to
 * convertLegacyVersionManagerConfig. Given a workspace connection, it also opens the storage
 * repository, saves the new config, prunes items flagged deleted, moves the config item to its
 * current name and checks it in. convertLegacyArgs separately maps old argument keys to new ones
 * for each repository class. A static ConfigUpdateHandler shared by all callers can veto saving,
 * and a veto is recorded in that connection's argument table so later conversions on the same
 * connection also skip saving.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.legacy.NdCmRepositoryConnection;
import com.quarilix.repository.config.legacy.NdRepositoryCmVersionManagerConfig;
import com.quarilix.repository.config.legacy.NdRepositoryNativeVersionManagerConfig;
import com.quarilix.repository.file.NdFileCVSServerConnection;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class NdRepositoryConfigSupport {

  /**
   * Marker key stored in a workspace connection's argument table once saving is vetoed; its
   * presence alone, not its value, turns saving off for that connection.
   */
  private static String notSaveConfigurationKey = "not.save.configuration";

  /**
   * Process-wide hook consulted before saving; while it is null nothing is vetoed and only the
   * marker key decides.
   */
  private static ConfigUpdateHandler configUpdateHandler;

  /**
   * Passes null through unchanged, otherwise resolves the path with File.getCanonicalPath; an
   * IOException is rethrown as the unchecked NdRepositoryRuntimeException.
   */
  private static String toCanonicalPath(String strPath) {
    if (strPath == null) {
      return null;
    }
    File file = new File(strPath);
    try {
      return file.getCanonicalPath();
    }
    catch (IOException ee) {
      throw new NdRepositoryRuntimeException(ee);
    }
  }

  /**
   * Walks the repository's top-level entries from an array fetched up front, recursing into
   * directories and checking each item for the deleted flag. The repository itself acts as the
   * directory that owns the top-level items.
   */
  private static void removeDeletedEntries(NdRepository repository) throws NdRepositoryException {
    NdRepositoryEntry[] entries = repository.getRepositoryEntries();
    NdRepositoryEntry entry;
    for (int i = 0; i < entries.length; i++) {
      entry = entries[i];
      // Only the top level also skips the entry named system; deeper levels skip just __Attic.
      if (!entry.getName().equals("system")  && !entry.getName().equals("__Attic")) {
        // Any entry that is not a directory is cast to NdRepositoryItem, so any other entry kind
        // would throw ClassCastException.
        if (entry instanceof NdRepositoryDirectory) {
          removeDeletedEntriesInDirectory((NdRepositoryDirectory)entry);
        }
        else {
          removeItemIfDeleted(repository, (NdRepositoryItem)entry);
        }
      }
    }
  }

  /**
   * Recursive step for subdirectories, with the same directory-or-item split; recursion depth
   * equals directory nesting depth.
   */
  private static void removeDeletedEntriesInDirectory(NdRepositoryDirectory directory) throws NdRepositoryException {
    NdRepositoryEntry[] entries = directory.getRepositoryEntries();
    NdRepositoryEntry entry;
    for (int i = 0; i < entries.length; i++) {
      entry = entries[i];
      if (!entry.getName().equals("__Attic")) {
        if (entry instanceof NdRepositoryDirectory) {
          removeDeletedEntriesInDirectory((NdRepositoryDirectory)entry);
        }
        else {
          removeItemIfDeleted(directory, (NdRepositoryItem)entry);
        }
      }
    }
  }

  /**
   * Removes the item from its directory when an attribute with id innovatorItemDeletedFlag holds
   * com.quarilix.item.flag.deleted or true, ignoring case. For example, TRUE removes the item,
   * while false or a missing attribute keeps it. The break stops the scan after the first removal,
   * so the item is never removed twice.
   */
  private static void removeItemIfDeleted(NdRepositoryDirectory directory, NdRepositoryItem item) throws NdRepositoryException {
    NdRepositoryEntryAttribute[] att = directory.getRepositoryEntryAttributes(item);
    NdRepositoryEntryAttribute attribute;
    for (int j = 0; j < att.length; j++) {
      attribute = att[j];
      // The literal comes first in each equals call, so a null attribute id or value simply fails
      // the test instead of throwing.
      if ("innovatorItemDeletedFlag".equals(attribute.getAttbId())) {
        if ("com.quarilix.item.flag.deleted".equalsIgnoreCase(attribute.getAttbValue()) ||
            "true".equalsIgnoreCase(attribute.getAttbValue())) {
          directory.removeRepositoryItem(item);
          break;
        }
      }
    }
  }

  /**
   * Returns null for a null legacy config; otherwise copies the name, the private-workspace flag
   * and the factory, then picks a versioning connection by legacy type. Native configs get a new
   * native versioning connection. It is backed by the legacy CM connection if there is one, or
   * else by the workspace connection when private workspaces are off. Cm configs reuse the
   * caller's connection when it is already an NdFileCVSServerConnection, otherwise create one, and
   * always switch to the file workspace version manager factory. Any other legacy type throws.
   */
  private static NdRepositoryVersionManagerConfig convertLegacyVersionManagerConfig(NdRepositoryConnection connection,
      com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig legacyConfig) {
      if (legacyConfig == null) {
        return null;
      }
      NdRepositoryVersionManagerConfig config = new NdRepositoryVersionManagerConfig();
      config.setName(legacyConfig.getName());
      config.setPrivateWorkspaceSupported(legacyConfig.isPrivateWorkspaceSupported());
      config.setRepositoryVersionManagerFactory(legacyConfig.getRepositoryVersionManagerFactory());

      NdVersioningRepositoryConnection vrConnection = null;

      if (legacyConfig instanceof NdRepositoryNativeVersionManagerConfig) {
        vrConnection = new NdNativeVersioningRepositoryConnection();

        NdCmRepositoryConnection cmConnection = ((NdRepositoryNativeVersionManagerConfig)legacyConfig).getCmRepositoryConnection();
        if (cmConnection != null) {
          // A file-based CM connection gets its base file path refreshed from the legacy wrapper
          // before it is attached; an IOException becomes unchecked.
          if (cmConnection.getCmConnection() instanceof NdFileRepositoryConnection) {
            try {
              ((NdFileRepositoryConnection)cmConnection.getCmConnection()).updateBaseFilePath(cmConnection.obtainBaseFilePath());
            }
            catch (IOException ee) {
              throw new NdRepositoryRuntimeException(ee);
            }
          }
          ((NdNativeVersioningRepositoryConnection)vrConnection).setRepositoryConnection(cmConnection.getCmConnection());
        }
        else if (!config.isPrivateWorkspaceSupported() && connection instanceof NdWorkspaceConnection) {
          // Reached only with no CM connection, private workspaces off and a workspace connection;
          // in every other case the native versioning connection is left without a repository
          // connection.
          NdWorkspaceConnection wkConnection = (NdWorkspaceConnection) connection;
          ((NdNativeVersioningRepositoryConnection)vrConnection).setRepositoryConnection(wkConnection);
        }
      }
      else if (legacyConfig instanceof NdRepositoryCmVersionManagerConfig) {
        // Reusing the caller's connection when it already has the right type avoids a second
        // server connection object.
        if (connection instanceof NdFileCVSServerConnection) {
          vrConnection = (NdVersioningRepositoryConnection) connection;

        }
        else {
          vrConnection = new NdFileCVSServerConnection();
        }
        // Replaces the factory copied from the legacy config above, so that factory never applies
        // to Cm configs.
        config.setRepositoryVersionManagerFactory(new NdRepositoryVersionManagerFactory("com.quarilix.repository.file.NdFileCVSWorkspaceVersionManager"));
      }
      else {
        throw new NdRepositoryRuntimeException(
          NdStrings.getFormattedString("FoundUnknownConfiguration",
            legacyConfig.getClass().getName()));
      }

      // A null or empty user sets nothing; a real user goes to the versioning connection, and is
      // copied as workspace user only when private workspaces are supported.
      if (legacyConfig.getRepositoryUser() != null && legacyConfig.getRepositoryUser().length() > 0) {
        vrConnection.setUser(legacyConfig.getRepositoryUser());
        if (config.isPrivateWorkspaceSupported()) {
          config.setWorkspaceUser(legacyConfig.getRepositoryUser());
        }
      }

      config.setVersioningRepositoryConnection(vrConnection);
      return config;
  }

  /**
   * Returns null for a null legacy config. The repository class name is set here only for file and
   * JDBC legacy types. Only a workspace connection triggers the storage-repository work below, and
   * its NdRepositoryException failures surface as NdRepositoryRuntimeException. The returned
   * config is the same object whether or not it was saved.
   */
  public static NdRepositoryConfig convertLegacyConfig(NdRepositoryConnection connection,
                                                       com.quarilix.repository.config.legacy.NdRepositoryConfig legacyConfig) {
    if (legacyConfig == null) {
      return null;
    }
    NdRepositoryConfig config = new NdRepositoryConfig();

    if (legacyConfig instanceof NdFileRepositoryConfig) {
      config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
    }
    else if (legacyConfig instanceof NdJdbcRepositoryConfig) {
      config.setRepositoryClassName("com.quarilix.repository.jdbc.NdJdbcRepository");
    }

    config.setEntryFactoryClassName(legacyConfig.getEntryFactoryClassName());
    config.setRepositoryExplicitLockManagerFactory(legacyConfig.getRepositoryExplicitLockManagerFactory());
    config.setRepositoryImplicitLockManagerFactory(legacyConfig.getRepositoryImplicitLockManagerFactory());
    config.setRepositoryAuthorizationManagerFactory(legacyConfig.getRepositoryAuthorizationManagerFactory());

    NdRepositoryVersionManagerConfig versionManagerConfig =
      convertLegacyVersionManagerConfig(connection, legacyConfig.getRepositoryVersionManagerConfig());
    // A legacy config without a version manager part leaves the new config's version manager
    // setting untouched.
    if (versionManagerConfig != null) {
      config.setRepositoryVersionManagerConfig(versionManagerConfig);
    }
    config.setConnectToCMRepository(legacyConfig.getConnectToCMRepository());
    config.setAtticRepository(legacyConfig.isAtticRepository());

    if (connection instanceof NdWorkspaceConnection) {
      NdWorkspaceConnection wkConnection = (NdWorkspaceConnection)connection;
      Hashtable args = wkConnection.getConnectionArgs();

      NdRepository repository = null;

      try {
        repository = NdRepositoryFactory.newStorageRepository(wkConnection);
        repository.openConnection(1);


        // Saving starts allowed only if no earlier call vetoed it on this connection. For example,
        // on the first call the handler returns false and the marker is stored; a second call on
        // the same connection finds the marker and skips both the handler and the save.
        boolean doSaveRepositoryConfig = args.get(notSaveConfigurationKey) == null;
        // Attic repositories skip the handler, so for them only the marker decides.
        if (doSaveRepositoryConfig && !legacyConfig.isAtticRepository()) {
          if (configUpdateHandler != null) {
            doSaveRepositoryConfig = configUpdateHandler.allowSaveConfig(wkConnection, config);
          }
          if (!doSaveRepositoryConfig) {
            args.put(notSaveConfigurationKey, notSaveConfigurationKey);
          }
        }

        if (doSaveRepositoryConfig) {
          // Pruning of flagged-deleted items goes with saving, and runs only for non-attic
          // repositories whose legacy version manager is the native kind.
          repository.setRepositoryConfig(config);
          if (legacyConfig.getRepositoryVersionManagerConfig() instanceof NdRepositoryNativeVersionManagerConfig) {
            if (!legacyConfig.isAtticRepository()) {
              try {
                removeDeletedEntries(repository);
              }
              catch (NdRepositoryException ee) {
                throw new NdRepositoryRuntimeException(ee);
              }
            }
          }
        }

        // For non-attic repositories the config item is looked up by its current name, then
        // migrated from the old name if missing; it stays null when neither name exists.
        if (!legacyConfig.isAtticRepository()) {
          NdRepositoryItem configItem =
            (NdRepositoryItem)repository.lookupRepositoryEntry("com_quarilix_rom_config.cfg");
          if (configItem == null) {
            configItem = migrateRomConfiguration(repository);
          }

          // Records the connection user as the config item's innovatorItemCreationId attribute,
          // but only when both the item and the user exist.
          if (configItem != null && wkConnection.getUser() != null) {
            repository.setRepositoryEntryAttributes(configItem,
              new NdRepositoryEntryAttribute[] {
              new NdRepositoryEntryAttribute("innovatorItemCreationId", wkConnection.getUser())
            });
          }

          // Closing and clearing the reference before check-in stops the finally block from
          // closing the repository a second time.
          repository.closeConnection();
          repository = null;

          // Check-in runs only when saving was allowed and the workspace has a version manager
          // reporting feature 1 as supported.
          if (doSaveRepositoryConfig) {
            // Check in configuration updates
            NdWorkspace workspace =  NdRepositoryFactory.newWorkspace(wkConnection);
            if (workspace.getWorkspaceVersionManager() != null) {
              if (workspace.getWorkspaceVersionManager().isFeatureSupported(1)) {
                workspace.getWorkspaceVersionManager().checkIn(new NdRepositoryEntry[] {configItem}, "Repository Migration");
              }
            }
          }
        }
        else {
          repository.closeConnection();
          repository = null;
        }
      }
      catch (NdRepositoryException ee) {
        throw new NdRepositoryRuntimeException(ee);
      }
      finally {
        // Still non-null only when an exception left the try block before either explicit close.
        if (repository != null) {
          try {
            repository.closeConnection();
          }
          catch (Exception ee) {
            // the original failure is already propagating
          }
        }
      }
    }

    return config;
  }

  /**
   * Builds a fresh Hashtable of new-style keys and only reads the input table. The repository
   * class comes from its explicit key or, when that is missing or empty, is inferred; if inference
   * fails the method throws. Shared keys such as the connection class, repository name and remote
   * settings are written first, then keys specific to the repository class. Optional keys that are
   * absent from the input are not written.
   */
  public static Hashtable convertLegacyArgs(Hashtable connectionArgs) {
    Hashtable config = new Hashtable();

    String connectionClass = (String)connectionArgs.get("com.quarilix.repository.base.repositoryclass");
    if (connectionClass == null || connectionClass.length() == 0) {
      // A base location wins when both it and a JDBC URL are present.
      if (connectionArgs.get("com.quarilix.repository.file.baselocation") != null) {
        connectionClass = "com.quarilix.repository.file.NdFileRepository";
      }
      else if (connectionArgs.get("JDBC.database.url") != null) {
        connectionClass = "com.quarilix.repository.jdbc.NdJdbcRepository";
      }
      else {
          throw new NdRepositoryRuntimeException(NdStrings.getString("RepositoryClassCouldNotBeDetermined"));
      }
    }
    // Each repository class has its connection class beside it under the same name plus
    // "Connection", and that connection class is what this key names.
    config.put("com_quarilix_repository_connectionclass", connectionClass + "Connection");

    String repositoryName = (String)connectionArgs.get("com.quarilix.repository.base.repositoryname");
    config.put("com_quarilix_repository_repositoryname", repositoryName);

    // A remote repository keeps its URL, server name and key under the RMI connection's keys.
    if (connectionArgs.get("com.quarilix.repository.connection.url") != null) {
      config.put("com_quarilix_repository_rmi_url", connectionArgs.get("com.quarilix.repository.connection.url"));
    }
    if (connectionArgs.get("RMI.servername") != null) {
      config.put("com_quarilix_repository_rmi_server", connectionArgs.get("RMI.servername"));
    }
    if (connectionArgs.get("RMI.repository.key") != null) {
      config.put("com_quarilix_repository_repositorykey", connectionArgs.get("RMI.repository.key"));
    }

    // Only the three classes below get extra keys. A JNDI LDAP class can arrive only through the
    // explicit key, because inference yields only the file or JDBC class.
    if (connectionClass.equals("com.quarilix.repository.file.NdFileRepository")) {
      if (connectionArgs.get("file.repository.user.id") != null) {
        config.put("com_quarilix_repository_username", connectionArgs.get("file.repository.user.id"));
      }

      if (connectionArgs.get("file.repository.user.password") != null) {
        config.put("com_quarilix_repository_password", connectionArgs.get("file.repository.user.password"));
      }

      // The folder is the base location, a separator and the repository name, made canonical; for
      // example, base /data and name main give the canonical form of /data/main on a system whose
      // separator is /.
      config.put("com_quarilix_repository_repositoryfolder",
        toCanonicalPath(connectionArgs.get("com.quarilix.repository.file.baselocation") + File.separator + repositoryName));
    }
    else if (connectionClass.equals("com.quarilix.repository.jdbc.NdJdbcRepository")) {
      if (connectionArgs.get("JDBC.accessor.class") != null) {
        config.put("com_quarilix_repository_jdbc_accessor", connectionArgs.get("JDBC.accessor.class"));
      }
      if (connectionArgs.get("JDBC.database.url") != null) {
        config.put("com_quarilix_repository_jdbc_url", connectionArgs.get("JDBC.database.url"));
      }

      if (connectionArgs.get("JDBC.driver") != null) {
        config.put("com_quarilix_repository_jdbc_driver", connectionArgs.get("JDBC.driver"));
      }

      if (connectionArgs.get("JDBC.username") != null) {
        config.put("com_quarilix_repository_username", connectionArgs.get("JDBC.username"));
      }

      if (connectionArgs.get("JDBC.password") != null) {
        config.put("com_quarilix_repository_password", connectionArgs.get("JDBC.password"));
      }

      if (connectionArgs.get("JDBC.repository.table") != null) {
        config.put("com_quarilix_repository_jdbc_table", connectionArgs.get("JDBC.repository.table"));
      }
    }
    else if (connectionClass.equals("com.quarilix.repository.jndi.NdJndiLdapRepository")) {
      // The JNDI environment keys of the legacy table become the LDAP connection's keys.
      if (connectionArgs.get("java.naming.provider.url") != null) {
        config.put("com_quarilix_repository_jndi_url", connectionArgs.get("java.naming.provider.url"));
      }
      if (connectionArgs.get("java.naming.factory.initial") != null) {
        config.put("com_quarilix_repository_initialcontext_factory", connectionArgs.get("java.naming.factory.initial"));
      }
      if (connectionArgs.get("java.naming.security.principal") != null) {
        config.put("com_quarilix_repository_username", connectionArgs.get("java.naming.security.principal"));
      }
      if (connectionArgs.get("java.naming.security.credentials") != null) {
        config.put("com_quarilix_repository_password", connectionArgs.get("java.naming.security.credentials"));
      }
    }

    return config;
  }

  /**
   * Replaces the shared hook for every later conversion; null turns the veto check off.
   */
  public static void setConfigUpdateHandler(ConfigUpdateHandler configUpdateHandler) {
    NdRepositoryConfigSupport.configUpdateHandler = configUpdateHandler;
  }

  /**
   * This will move the configuration attachment/content to a new repository item.
   *
   * @param repository the repository
   */
  public static NdRepositoryItem migrateRomConfiguration(NdRepository repository) {
    // Stays null, and the repository stays unchanged, when no item exists under the old name.
    NdRepositoryItem newConfigItem = null;

    try {
      repository.openConnection(1);

      NdRepositoryItem oldConfigItem = (NdRepositoryItem)repository.lookupRepositoryEntry("_ext_config_obj_com_quarilix_rom_config_cfg");
      if (oldConfigItem != null) {
        // The new item is created and filled with the old item's content before the old item is
        // removed, so a failure before removal leaves the old item in place.
        newConfigItem = repository.createRepositoryItem("com_quarilix_rom_config.cfg");
        repository.addRepositoryItem(newConfigItem, oldConfigItem.getContent(), null);
        repository.removeRepositoryItem(oldConfigItem);
      }
    }
    catch (NdRepositoryException ee) {
      throw new NdRepositoryRuntimeException(ee);
    }

    return newConfigItem;

  }

  /**
   * Decides, for each workspace connection and converted config, whether convertLegacyConfig may
   * save; returning false also records a lasting veto on that connection.
   */
  public interface ConfigUpdateHandler {
    boolean allowSaveConfig(NdWorkspaceConnection connection, NdRepositoryConfig config);
  }
}
