/*
 * Holds LDAP connection settings next to the inherited repository name, class and entry-factory
 * settings, and translates them both ways with a JNDI environment Hashtable. The Hashtable
 * constructor fills the fields through loadFromHashtable, while getJndiArgs builds a table from
 * the fields the first time it is called. equals adds a comparison of the five LDAP fields to the
 * parent's check. readResource and writeResource delegate to the default config loader and writer
 * and rethrow reflection failures as unchecked NdRepositoryRuntimeException.
 */
package com.quarilix.repository.jndi;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * LDAP repository settings that convert to and from a JNDI environment Hashtable keyed by
 * java.naming.* and com.quarilix.repository.* names.
 */
public class NdLdapRepositoryConfig extends NdJndiRepositoryConfig {
  private String ldapUrl;
  private String ldapUser;
  private String ldapUserCredentials;
  private String ldapNamingFactoryInitial;
  private String ldapRepositoryType;
  /**
   * Cached environment table: once it is set, getJndiArgs returns it as is, so setter calls made
   * afterwards are not reflected in it.
   */
  private Hashtable jndiArgs;

  public NdLdapRepositoryConfig() {
    super();
  }

  public NdLdapRepositoryConfig(Hashtable configTable) {
    super();
    // The caller's own table is kept as the cache, so getJndiArgs later returns that same
    // instance, including any keys this class never reads.
    jndiArgs = configTable;
    loadFromHashtable(configTable);
  }

  public String getLdapUrl() {
    return ldapUrl;
  }

  public void setLdapUrl(String s) {
    ldapUrl = s;
  }

  public String getLdapRepositoryType() {
    return ldapRepositoryType;
  }

  public void setLdapRepositoryType(String s) {
    ldapRepositoryType = s;
  }

  public String getLdapUser() {
    return ldapUser;
  }

  public void setLdapUser(String s) {
    ldapUser = s;
  }

  public String getLdapUserCredentials() {
    return ldapUserCredentials;
  }

  public void setLdapUserCredentials(String s) {
    ldapUserCredentials = s;
  }

  public String getLdapNamingFactoryInitial() {
    return ldapNamingFactoryInitial;
  }

  public void setLdapNamingFactoryInitial(String s) {
    ldapNamingFactoryInitial = s;
  }

  /**
   * Builds the table only while jndiArgs is null. The first call therefore fixes its contents, and
   * each later call returns the same object.
   */
  public Hashtable getJndiArgs() throws NdRepositoryException {
    // built once from the config properties, then cached
    if (jndiArgs != null) {
      return jndiArgs;
    }

    // Each value is put only when non-null because Hashtable rejects null values with a
    // NullPointerException. A setting left unset is therefore absent from the table, not mapped to
    // null.
    jndiArgs = new Hashtable();
    try {
      String repositoryName = this.getRepositoryName();
      if (repositoryName != null) {
        jndiArgs.put("com.quarilix.repository.base.repositoryname", repositoryName);
      }
      String repositoryClassName = this.getRepositoryClassName();
      if (repositoryClassName != null) {
        jndiArgs.put("com.quarilix.repository.base.repositoryclass", repositoryClassName);
      }
      String entryFactoryClassName = this.getEntryFactoryClassName();
      if (entryFactoryClassName != null) {
        jndiArgs.put("com.quarilix.repository.base.entryfactoryclass", entryFactoryClassName);
      }
      if (ldapUrl != null) {
        jndiArgs.put("java.naming.provider.url", ldapUrl);
      }
      if (ldapUser != null) {
        jndiArgs.put("java.naming.security.principal", ldapUser);
      }
      if (ldapUserCredentials != null) {
        jndiArgs.put("java.naming.security.credentials", ldapUserCredentials);
      }
      if (ldapRepositoryType != null) {
        jndiArgs.put("com.quarilix.repository.jndi.repositorytype", ldapRepositoryType);
      }
      if (ldapNamingFactoryInitial != null) {
        jndiArgs.put("java.naming.factory.initial", ldapNamingFactoryInitial);
      }

      NdRepositoryVersionManagerConfig versionConfig =
          this.getRepositoryVersionManagerConfig();
      if (versionConfig != null) {
        // This entry holds the version manager config object itself rather than a string, and
        // loadFromHashtable does not read this key back.
        jndiArgs.put("com.quarilix.repository.config.versionManagerConfig", versionConfig);
      }
    } catch (NullPointerException e) {
      throw new NdRepositoryException(e);
    }
    return jndiArgs;
  }

  /**
   * Inherited settings are overwritten only when their key is present, but the five LDAP fields
   * are assigned directly, so a missing key resets that field to null. Each value is cast to
   * String, so a non-String value under one of these keys throws ClassCastException.
   */
  private void loadFromHashtable(Hashtable configTable) {
    String repositoryName = (String) configTable.get("com.quarilix.repository.base.repositoryname");
    if (repositoryName != null) {
      this.setRepositoryName(repositoryName);
    }
    String repositoryClassName =
        (String) configTable.get("com.quarilix.repository.base.repositoryclass");
    if (repositoryClassName != null) {
      this.setRepositoryClassName(repositoryClassName);
    }
    String entryFactoryClassName =
        (String) configTable.get("com.quarilix.repository.base.entryfactoryclass");
    if (entryFactoryClassName != null) {
      this.setEntryFactoryClassName(entryFactoryClassName);
    }
    ldapUrl = (String) configTable.get("java.naming.provider.url");
    ldapUser = (String) configTable.get("java.naming.security.principal");
    ldapUserCredentials = (String) configTable.get("java.naming.security.credentials");
    ldapRepositoryType = (String) configTable.get("com.quarilix.repository.jndi.repositorytype");
    ldapNamingFactoryInitial = (String) configTable.get("java.naming.factory.initial");
  }

  /**
   * Takes an NdRepositoryConfig parameter, so it overloads Object.equals rather than overriding it
   * and is chosen only when the argument's static type is NdRepositoryConfig or narrower.
   */
  public boolean equals(NdRepositoryConfig config) {
    String ldapUrlForConfig1 = null;
    String ldapUserForConfig1 = null;
    String ldapUserCredentialsForConfig1 = null;
    String ldapRepositoryTypeForConfig1 = null;
    String ldapNamingFactoryInitialForConfig1 = null;

    // A null argument or one of another config class fails this test and gives false before any
    // cast.
    if (!(config instanceof NdLdapRepositoryConfig)) {
      return false;
    }
    NdLdapRepositoryConfig ldapConfig = (NdLdapRepositoryConfig) config;
    // The inherited settings must match before the LDAP fields are compared.
    if (!super.equals(config)) {
      return false;
    }

    ldapUrlForConfig1 = ldapConfig.getLdapUrl();
    ldapUserForConfig1 = ldapConfig.getLdapUser();
    ldapUserCredentialsForConfig1 = ldapConfig.getLdapUserCredentials();
    ldapRepositoryTypeForConfig1 = ldapConfig.getLdapRepositoryType();
    ldapNamingFactoryInitialForConfig1 = ldapConfig.getLdapNamingFactoryInitial();

    String ldapUrlForConfig = this.ldapUrl;
    String ldapUserForConfig = this.ldapUser;
    String ldapUserCredentialsForConfig = this.ldapUserCredentials;
    String ldapRepositoryTypeForConfig = this.ldapRepositoryType;
    String ldapNamingFactoryInitialForConfig = this.ldapNamingFactoryInitial;

    if ((ldapUrlForConfig != null && ldapUrlForConfig1 == null)
        || (ldapUrlForConfig == null && ldapUrlForConfig1 != null)) {
      return false;
    }
    if (ldapUrlForConfig != null) {
      if (!ldapUrlForConfig.equals(ldapUrlForConfig1)) {
        return false;
      }
    }
    if ((ldapUserForConfig != null && ldapUserForConfig1 == null)
        || (ldapUserForConfig == null && ldapUserForConfig1 != null)) {
      return false;
    }
    if (ldapUserForConfig != null) {
      if (!ldapUserForConfig.equals(ldapUserForConfig1)) {
        return false;
      }
    }
    if ((ldapUserCredentialsForConfig != null && ldapUserCredentialsForConfig1 == null)
        || (ldapUserCredentialsForConfig == null && ldapUserCredentialsForConfig1 != null)) {
      return false;
    }
    if (ldapUserCredentialsForConfig != null) {
      if (!ldapUserCredentialsForConfig.equals(ldapUserCredentialsForConfig1)) {
        return false;
      }
    }
    if ((ldapRepositoryTypeForConfig != null && ldapRepositoryTypeForConfig1 == null)
        || (ldapRepositoryTypeForConfig == null && ldapRepositoryTypeForConfig1 != null)) {
      return false;
    }
    if (ldapRepositoryTypeForConfig != null) {
      if (!ldapRepositoryTypeForConfig.equals(ldapRepositoryTypeForConfig1)) {
        return false;
      }
    }
    if ((ldapNamingFactoryInitialForConfig != null && ldapNamingFactoryInitialForConfig1 == null)
        || (ldapNamingFactoryInitialForConfig == null && ldapNamingFactoryInitialForConfig1 != null)) {
      return false;
    }
    if (ldapNamingFactoryInitialForConfig != null) {
      if (!ldapNamingFactoryInitialForConfig.equals(ldapNamingFactoryInitialForConfig1)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Fills this object from the resource through the default loader, which is cast to
   * NdDynObjConfigLoader; every checked reflection failure becomes an unchecked
   * NdRepositoryRuntimeException.
   */
  public void readResource(NdDynObjObject rConfig) {
    try {
      NdDynObjConfigLoader loader =
          (NdDynObjConfigLoader) NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
      loader.readResource(this, rConfig);
    } catch (InvocationTargetException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (InstantiationException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (IntrospectionException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  /**
   * Produces a resource from this object through the default writer, which is cast to
   * NdDynObjConfigWriter, with the same unchecked wrapping of reflection failures.
   */
  public NdDynObjObject writeResource() {
    NdDynObjObject rConfig = null;
    try {
      NdDynObjConfigWriter writer =
          (NdDynObjConfigWriter) NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
      rConfig = writer.writeResource(this);
    } catch (InvocationTargetException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (InstantiationException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (IntrospectionException e) {
      throw new NdRepositoryRuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    return rConfig;
  }

  /**
   * Accepts every config name unconditionally.
   */
  public boolean useInConfig(String config) {
    return true;
  }
}
