package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;

/**
 * <P>Tag Summary
 * <DIV><P><TABLE WIDTH="100%" BORDER="1" CELLSPACING="0" CELLPADDING="3">
 * <TR><TD><B>Tag</B></TD><TD><B>Description</B></TD></TR>
 * <TR><TD>@quarilix.level</TD><TD>public</TD></TR>
 * <TR><TD>@quarilix.usage</TD><TD> This interface allows us to create different
 * kinds of physical repository storage, but allows uniform access to the them for
 * procedures or ModuleImplementors.</TD></TR>
 * </TABLE></DIV><P>
 */
public interface NdRepository extends NdRepositoryDirectory
{
  /**
   * These keys use dotted package form. The connection keys in NdRepositoryConnection use
   * underscores, so the two sets never share a name.
   */
  public static final String REPOSITORY_NAME_TAG =
                                "com.quarilix.repository.base.repositoryname";
  public static final String REPOSITORY_BEAN_CLASS_TAG =
                                "com.quarilix.repository.base.repositorybeanclass";
  public static final String REPOSITORY_ENTRY_FACTORY_CLASS_TAG =
                                "com.quarilix.repository.base.entryfactoryclass";
  public static final String REPOSITORY_LOCK_MANAGER_CLASS_TAG =
                                "com.quarilix.repository.base.lockmanagerclass";
  public static final String REPOSITORY_EXPLICIT_LOCK_MANAGER_CLASS_TAG =
                                "com.quarilix.repository.base.explicitlockmanagerclass";
  public static final String REPOSITORY_AUTHORIZATION_MANAGER_CLASS_TAG =
                                "com.quarilix.repository.base.authorizationmanagerclass";
  public static final String REPOSITORY_VERSION_MANAGER_CLASS_TAG =
                                "com.quarilix.repository.base.versionmanagerclass";
  public static final String REPOSITORY_FLAG_FILE_TAG =
                                "com.quarilix.repository.base.flag.file";
  public static final String REPOSITORY_CONNECTION_TAG =
                                "com.quarilix.repository.base.connection";
  public static final String REPOSITORY_BEAN_SUFFIX = "Properties";
  /**
   * Folder name of the attic described at FILE_ATTIC_FLAG_FILENAME below.
   */
  public static final String ATTIC_FOLDER = "__Attic";

  // a tag to use as the name of the URL configuration object in the
  // NdContext.
  public static final String REPOSITORY_CONFIG_OBJ =
      "_com_quarilix_repository_config_object";
  /**
   * The name of the file to use for configuration
   */
  public static final String REPOSITORY_CONFIGURATION_FILE =
                               "com_quarilix_repository_config.cfg";
  /**
   * prefix for NdContext object, when there is more than one
   * repository in the application.
   */
  public static final String REPOSITORY_EXT_CONFIG_OBJ =
                               "_ext_config_obj_";
  /**
   * When this config attribute is set the filesource
   * uses it as the directory for the external repository
   * configuration. The value must be in "url" format. e.g.
   *   file:/somedir
   */
  public static final String EXTERNAL_REPOSITORY_CONFIGURATION_TAG =
                               "com_quarilix_external_repository_config";
  /**
   * This key is dotted, unlike the underscore keys REPOSITORY_CONFIG_OBJ and
   * EXTERNAL_REPOSITORY_CONFIGURATION_TAG above it, so lookups must use its exact spelling.
   */
  public static final String REPOSITORY_CONFIGURATION_PATH_TAG =
                               "com.quarilix.repository.config.path";

  /**
   * Key for configuring a content converter; the converter in use is read and replaced through the
   * accessors below.
   */
  public static final String REPOSITORY_ITEM_CONTENT_CONVERTER_TAG =
                                "com.quarilix.repository.item.content.converter";

  /**
   *  Property to set to indicate that the connection should be retrieve from the Version Manager
   *  this attribute is used by the version and config manager, normally set internally
   */
  public static final String CONNECT_FROM_VERSION_MANAGER =
                                "com.quarilix.repository.connection.from.version.manager";

  /**
   * When the file system is use to store QuariLix repository object, the attic folder can grow and
   * become a performance hit when QuariLix is trying to listing the folder content. The attic
   * becomes very useful in the context of versioning or undo operations support. In some cases it
   * may be possible to reduce the impact of the attic on the design session performance.
   * During design session, items move from the attic to the main repository structure and may
   * disappear temporary from the main folder. As an example, by setting a flag in the attic folder,
   * only the items that have been moved to the attic can be listed since QuariLix will not
   * recursively navigate in each directory under the attic directory.
   */
  public static final String FILE_ATTIC_FLAG_FILENAME =
                                ".innovator_attic_repository_attbs";
  /***
   * When QuariLix moves an item from the attic to the main repository folder, a flag is set.
   * It is possible to list only the moved items within a folder.
   */
  public static final String FILE_FLAG_FILENAME = ".innovator_repository_attbs";

  /**
   * These are the values getRepositoryMode returns. MODE_NONE is -1, which keeps it apart from the
   * two access rights, 0 and 1. OFFLINE_MODE and ONLINE_MODE in NdRepositoryConnection reuse 0 and
   * 1 with another meaning, so the two sets must not be mixed.
   */
  public static final int MODE_NONE = -1;
  public static final int MODE_READ_ONLY = 0;
  public static final int MODE_READ_WRITE = 1;

  /**
   * Suffix that can be added to item file names to format the name of the file used to store
   * its item attributes.
   */
  public static final String ATTBS_SUFFIX = ".innovator_attbs";

  /**
   * mode takes one of the MODE_ values above.
   */
  void openConnection(int mode)
  throws NdRepositoryException;

  void closeConnection()
  throws NdRepositoryException;

  /**
   * Returns one of the following mode state flag: MODE_NONE, MODE_READ_ONLY or
   * MODE_READ_WRITE. These flags represent the repository connection state
   * and the repository access right.
   */
  int getRepositoryMode();

  /**
   * Get the repository entry location manager.
   */
  NdRepositoryEntryLocationManager getRepositoryEntryLocationManager();

  /**
   * Get the Repository item content converter
   */
  NdRepositoryItemContentConverter getRepositoryItemContentConverter();

  /**
   * Set the Repository item content converter to be used for this repository
   */
  void setRepositoryItemContentConverter(NdRepositoryItemContentConverter contentConverter);

  /**
   * Get the repository connection.
   */
  NdRepositoryConnection getRepositoryConnection();

  /**
   * Pairs with setRepositoryConfig, which can replace the configuration after instantiation.
   */
  NdRepositoryConfig getRepositoryConfig();
  /**
   * Set the repository configuration after instantiation.
   * @param config the repository configuration to use
   */
  void setRepositoryConfig(NdRepositoryConfig config)
  throws NdRepositoryException;


}
