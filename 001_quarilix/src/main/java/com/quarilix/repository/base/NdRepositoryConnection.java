package com.quarilix.repository.base;

import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.security.NdSecurableConnection;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.credentials.NdBaseConnection;

/**
 * Represent the information needed to connect to a repository. The
 * following informations are required:
 * <UL>
 *   <LI>Repository connection class that extends
 *       com.quarilix.repository.base.NdRepositoryConnection.
 *   <LI>Repository name.
 *   <LI>Credential to connect to the repositories.
 * </UL>
 *
 * @quarilix.tags
 *
 * @quarilix.level public
 *
 */
public interface NdRepositoryConnection extends NdDynObjConfigurationItem,
                                               NdClassLoadingContextConsumer,
                                               NdBaseConnection,
                                               NdSecurableConnection
{
  /**
   * Underscore keys, kept apart from the dotted keys in NdRepository. Interface fields are public
   * static final even without those modifiers.
   */
  static final String REPOSITORY_CONNECTION_CLASS_TAG =
                             "com_quarilix_repository_connectionclass";
  static final String REPOSITORY_NAME_TAG =
                             "com_quarilix_repository_repositoryname";
  static final String REPOSITORY_CONNECTION_USER_TAG =
                             "com_quarilix_repository_username";
  static final String REPOSITORY_CONNECTION_PASSWORD_TAG =
                             "com_quarilix_repository_password";
  static final String REPOSITORY_CONNECTION_PERSIST_CREDENTIALS_TAG =
                             "com_quarilix_repository_persist_credentials";
  static final String REPOSITORY_CONNECTION_CREDENTIALS_CLASS_TAG =
                             "com_quarilix_repository_credentials_class";
  static final String WORKSPACE_CONNECTION_TAG =
                             "com_quarilix_repository_workspace_connection";
  static final String REPOSITORY_CONNECTION_NAME_TAG =
                            "com_quarilix_repository_connection_name";

  static final String CM_PREFIX = "_@cm_";

  static final String REPOSITORY_CONNECTION_NO_CREDENTIALS_CLASS_NAME =
                             "com.quarilix.repository.base.NO_CREDENTIALS";

  /**
   * Get the repository name associated with this repository connection.
   * @return the repository name
   */
  String getName();

  /**
   * Assign the repository name associated with this repository connection.
   */
  void setRepositoryName(String name);

  /*
   * Assigns the system description part of the repository name.
   */
  void setSystemDescription(String systemDescription);

  void enableLocalRepository(boolean enableLocalRepository);
  /**
   * Should report the value last passed to enableLocalRepository.
   */
  boolean isLocalRepositoryEnabled();

  /**
   * Get the NdClassLoadingContext in use by this connection. The
   * class loading context defines the context for loading the
   * external class of this repository connection.
   */
  NdClassLoadingContext getClassLoadingContext();

  /**
   * Assign the NdCredentialsProvider in use by this repository connection.
   */
  void setCredentialsProvider(NdCredentialsProvider credProvider);

  /**
   * Get the NdCredentialsprovider in use by this repository connection.
   */
  NdCredentialsProvider getCredentialsProvider();

  /**
   * Equality method: returns true only if the two connections are of the same
   * type, have the same name and credentials.
   */
  public boolean equals(NdRepositoryConnection conn);
  /**
   * These reuse 0 and 1, the same numbers as MODE_READ_ONLY and MODE_READ_WRITE in NdRepository,
   * so check which set a value belongs to before comparing.
   */
  int OFFLINE_MODE = 0;
  int ONLINE_MODE = 1;


}
