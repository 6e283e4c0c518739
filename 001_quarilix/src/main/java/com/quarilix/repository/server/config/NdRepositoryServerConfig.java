/*
 * Holds the repository server's settings as plain bean properties. These cover naming and network
 * endpoint, timeout and concurrency settings, log targets, where server and initial state are
 * kept, per-kind repository configs, connections and locking and authorization choices. Array
 * properties have both whole-array and indexed accessors, and the indexed ones work only inside an
 * array that was set first. getRepositoryConfig merges the four per-kind config arrays into one
 * array. No setter validates or cross-checks its value.
 */
package com.quarilix.repository.server.config;

import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;
import com.quarilix.repository.url.NdUrlRepositoryConfig;

import java.io.Serializable;
import java.util.Vector;

/**
 * Repository Server configuration data object.
 */

public class NdRepositoryServerConfig implements Serializable {

  /**
   * Defaults to true; the constant names this property.
   */
  private boolean allowUnusedValues = true;
  public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

  private String serverName;
  private String serverPosterName;
  private String serverHost;
  private String protocol;
  private int serverPort;
  private int serverTimeout;
  private String concurrencyModel;
  private String serverAccessorFactory;
  private String serverAccessorPosterFactory;
  private String initialContextFactory;
  /**
   * Each log flag is stored apart from its matching Cnx object below, and nothing here requires
   * the object when the flag is true.
   */
  private boolean fileLog;
  private boolean windowLog;
  private NdRepServerFileLogCnx serverFileLogCnx;
  private NdRepServerWindowLogCnx serverWindowLogCnx;
  /**
   * The state flags and their Cnx objects are likewise independent fields with no consistency
   * check.
   */
  private boolean serverStateFile;
  private boolean serverStateDatabase;
  private boolean initialStateFile;
  private boolean initialStateDatabase;
  private NdRepServerStateFileCnx serverStateFileCnx;
  private NdRepServerStateDatabaseCnx serverStateDatabaseCnx;
  private NdRepInitialStateFileCnx initialStateFileCnx;
  private NdRepInitialStateDatabaseCnx initialStateDatabaseCnx;
  private NdRepConnectionCnx[] connectionCnxs;
  private String password;

  /**
   * The four per-kind arrays that getRepositoryConfig merges, each of which may be null.
   */
  private NdFileRepositoryConfig[] fileRepositoryConfigs;
  private NdJdbcRepositoryConfig[] jdbcRepositoryConfigs;
  private NdUrlRepositoryConfig[] urlRepositoryConfigs;
  private NdLdapRepositoryConfig[] ldapRepositoryConfigs;
  private String lockingMode;
  private String authorizationManager;
  private NdRepositoryItemContentConverterFactory repositoryItemContentConverterFactory;
  private NdBaseRepositoryConnection[] repositoryConnections;

  public NdRepositoryServerConfig() {
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
  
  public String getServerName() {
    return this.serverName;
  }

  public void setServerName(String s) {
    this.serverName = s;
  }

  public String getServerPosterName() {
    return this.serverPosterName;
  }

  public void setServerPosterName(String s) {
    this.serverPosterName = s;
  }

  public int getServerPort() {
    return this.serverPort;
  }

  public void setServerPort(int i) {
    this.serverPort = i;
  }

  public String getServerHost() {
    return this.serverHost;
  }

  public void setServerHost(String s) {
    this.serverHost = s;
  }

  public String getProtocol() {
    return this.protocol;
  }

  public void setProtocol(String proto) {
    this.protocol = proto;
  }
  
  public String getInitialContextFactory() {
    return this.initialContextFactory;
  }
  
  public void setInitialContextFactory(String s) {
    this.initialContextFactory = s;
  }

  public int getServerTimeout() {
    return this.serverTimeout;
  }

  public void setServerTimeout(int i) {
    this.serverTimeout = i;
  }

  public String getServerAccessorFactory() {
    return this.serverAccessorFactory;
  }

  public void setServerAccessorFactory(String s) {
    this.serverAccessorFactory = s;
  }

  public String getServerAccessorPosterFactory() {
    return this.serverAccessorPosterFactory;
  }

  public void setServerAccessorPosterFactory(String s) {
    this.serverAccessorPosterFactory = s;
  }

  public boolean getFileLog() {
    return this.fileLog;
  }

  public void setFileLog(boolean b) {
    this.fileLog = b;
  }

  public boolean getWindowLog() {
    return this.windowLog;
  }

  public void setWindowLog(boolean b) {
    this.windowLog = b;
  }

  public NdRepServerFileLogCnx getServerFileLogCnx() {
    return this.serverFileLogCnx;
  }

  public void setServerFileLogCnx(NdRepServerFileLogCnx zfile) {
    this.serverFileLogCnx = zfile;
  }

  public NdRepServerWindowLogCnx getServerWindowLogCnx() {
    return this.serverWindowLogCnx;
  }

  public void setServerWindowLogCnx(NdRepServerWindowLogCnx zwin) {
    this.serverWindowLogCnx = zwin;
  }

  public boolean getServerStateFile() {
    return this.serverStateFile;
  }

  public void setServerStateFile(boolean b) {
    this.serverStateFile = b;
  }

  public boolean getServerStateDatabase() {
    return this.serverStateDatabase;
  }

  public void setServerStateDatabase(boolean b) {
    this.serverStateDatabase = b;
  }

  public NdRepServerStateFileCnx getServerStateFileCnx() {
    return this.serverStateFileCnx;
  }

  public void setServerStateFileCnx(NdRepServerStateFileCnx zfile) {
    this.serverStateFileCnx = zfile;
  }

  public NdRepServerStateDatabaseCnx getServerStateDatabaseCnx() {
    return this.serverStateDatabaseCnx;
  }

  public void setServerStateDatabaseCnx(NdRepServerStateDatabaseCnx zdata) {
    this.serverStateDatabaseCnx = zdata;
  }

  public boolean getInitialStateFile() {
    return this.initialStateFile;
  }

  public void setInitialStateFile(boolean b) {
    this.initialStateFile = b;
  }

  public boolean getInitialStateDatabase() {
    return this.initialStateDatabase;
  }

  public void setInitialStateDatabase(boolean b) {
    this.initialStateDatabase = b;
  }

  public NdRepInitialStateFileCnx getInitialStateFileCnx() {
    return this.initialStateFileCnx;
  }

  public void setInitialStateFileCnx(NdRepInitialStateFileCnx zcnx) {
    this.initialStateFileCnx = zcnx;
  }

  public NdRepInitialStateDatabaseCnx getInitialStateDatabaseCnx() {
    return this.initialStateDatabaseCnx;
  }

  public void setInitialStateDatabaseCnx(NdRepInitialStateDatabaseCnx zdata) {
    this.initialStateDatabaseCnx = zdata;
  }

  /**
   * The connection array must have been set. A null array throws NullPointerException, and an
   * index outside its length throws ArrayIndexOutOfBoundsException.
   */
  public NdRepConnectionCnx getConnectionCnx(int i) {
    return this.connectionCnxs[i];
  }

  /**
   * This replaces one existing slot and cannot grow the array; use the array setter to change its
   * length.
   */
  public void setConnectionCnx(int i, NdRepConnectionCnx zcnx) {
    this.connectionCnxs[i] =zcnx;
  }

  /**
   * Returns the stored array itself, so element changes made through it are seen by this config.
   */
  public NdRepConnectionCnx[] getConnectionCnx() {
    return this.connectionCnxs;
  }

  /**
   * Keeps the caller's array reference without copying it.
   */
  public void setConnectionCnx(NdRepConnectionCnx[] zcxs) {
    this.connectionCnxs = zcxs;
  }

  /**
   * The file, JDBC, URL, LDAP and repository-connection accessors below follow the same indexed
   * and whole-array rules as the connection Cnx accessors above.
   */
  public NdFileRepositoryConfig getFileRepositoryConfig(int i) {
    return this.fileRepositoryConfigs[i];
  }

  public void setFileRepositoryConfig(int i, NdFileRepositoryConfig zfile) {
    this.fileRepositoryConfigs[i] = zfile;
  }

  public NdFileRepositoryConfig[] getFileRepositoryConfig() {
    return this.fileRepositoryConfigs;
  }

  public void setFileRepositoryConfig(NdFileRepositoryConfig[] zfiles) {
    this.fileRepositoryConfigs = zfiles;
  }

  public NdJdbcRepositoryConfig getJdbcRepositoryConfig(int i) {
    return this.jdbcRepositoryConfigs[i];
  }

  public void setJdbcRepositoryConfig(int i, NdJdbcRepositoryConfig zjdbc) {
    this.jdbcRepositoryConfigs[i] = zjdbc;
  }

  public NdJdbcRepositoryConfig[] getJdbcRepositoryConfig() {
    return this.jdbcRepositoryConfigs;
  }

  public void setJdbcRepositoryConfig(NdJdbcRepositoryConfig[] zjdbcs) {
    this.jdbcRepositoryConfigs = zjdbcs;
  }

  public NdUrlRepositoryConfig getUrlRepositoryConfig(int i) {
    return this.urlRepositoryConfigs[i];
  }

  public void setUrlRepositoryConfig(int i, NdUrlRepositoryConfig zurl) {
    this.urlRepositoryConfigs[i] = zurl;
  }

  public NdUrlRepositoryConfig[] getUrlRepositoryConfig() {
    return this.urlRepositoryConfigs;
  }

  public void setUrlRepositoryConfig(NdUrlRepositoryConfig[] zurls) {
    this.urlRepositoryConfigs = zurls;
  }

  public NdLdapRepositoryConfig getLdapRepositoryConfig(int i) {
    return this.ldapRepositoryConfigs[i];
  }

  public void setLdapRepositoryConfig(int i, NdLdapRepositoryConfig zldap) {
    this.ldapRepositoryConfigs[i] = zldap;
  }

  public NdLdapRepositoryConfig[] getLdapRepositoryConfig() {
    return this.ldapRepositoryConfigs;
  }

  public void setLdapRepositoryConfig(NdLdapRepositoryConfig[] zldaps) {
    this.ldapRepositoryConfigs = zldaps;
  }
  
  /**
   * This returns the same array that the indexed getRepositoryConnection(int) reads from.
   */
  public NdBaseRepositoryConnection[] getRepositoryConnection() {
    return repositoryConnections;
  }
  
  public void setRepositoryConnection(NdBaseRepositoryConnection[] repositoryConnection) {
    this.repositoryConnections = repositoryConnection;
  }

  public NdBaseRepositoryConnection getRepositoryConnection(int i) {
    return this.repositoryConnections[i];
  }

  public void setRepositoryConnection(int i, NdBaseRepositoryConnection zcnx) {
    this.repositoryConnections[i] =zcnx;
  }

  /**
   * Builds a new array on each call, in the order file, JDBC, LDAP, URL. For example, two file
   * configs, a null JDBC array, no LDAP configs and one URL config give three entries: file 0,
   * file 1, url 0.
   */
  public NdRepositoryConfig[] getRepositoryConfig() {
    Vector configs = new Vector();
    // Null or empty arrays are skipped, so any of the four may be missing.
    if (fileRepositoryConfigs != null && fileRepositoryConfigs.length > 0) {
      for (int i=0; i < fileRepositoryConfigs.length; i++) {
        configs.addElement(fileRepositoryConfigs[i]);
      }
    }
    if (jdbcRepositoryConfigs != null && jdbcRepositoryConfigs.length > 0) {
      for (int i=0; i < jdbcRepositoryConfigs.length; i++) {
        configs.addElement(jdbcRepositoryConfigs[i]);
      }
    }
    if (ldapRepositoryConfigs != null && ldapRepositoryConfigs.length > 0) {
      for (int i=0; i < ldapRepositoryConfigs.length; i++) {
        configs.addElement(ldapRepositoryConfigs[i]);
      }
    }
    if (urlRepositoryConfigs != null && urlRepositoryConfigs.length > 0) {
      for (int i=0; i < urlRepositoryConfigs.length; i++) {
        configs.addElement(urlRepositoryConfigs[i]);
      }
    }
    // The result is sized to the merged count, so with no configs at all it is a zero-length
    // array, never null.
    NdRepositoryConfig[] results = new NdRepositoryConfig[configs.size()];
    configs.copyInto(results);
    return results;
  }

  public boolean getAllowUnusedValues() {
    return allowUnusedValues;
  }
  
  public void setAllowUnusedValues(boolean value) {
    this.allowUnusedValues = value;
  }
  
  /**
   * Locking mode, concurrency model and authorization manager are kept as raw strings;
   * interpreting them is left to whatever reads this config.
   */
  public String getLockingMode() {
    return this.lockingMode;
  }
  
  public void setLockingMode(String lockingMode) {
    this.lockingMode = lockingMode;
  }
  
  public String getConcurrencyModel() {
    return this.concurrencyModel;
  }
  
  public void setConcurrencyModel(String concurrencyModel) {
    this.concurrencyModel = concurrencyModel;
  }
  
  public String getAuthorizationManager() {
    return this.authorizationManager;
  }
  
  public void setAuthorizationManager(String authorizationManager) {
    this.authorizationManager = authorizationManager;
  }
  
  /**
   * The factory object is stored and returned as given.
   */
  public NdRepositoryItemContentConverterFactory getRepositoryItemContentConverterFactory() {
    return repositoryItemContentConverterFactory;
  }
  
  public void setRepositoryItemContentConverterFactory(NdRepositoryItemContentConverterFactory factory) {
    repositoryItemContentConverterFactory = factory;
  }
}
