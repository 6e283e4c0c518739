package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;

import java.io.Serializable;

/**
 * The NdRepositoryConfig class is the base of the specific repository type configurations. It
 * provides the general configuration information of a repository.
 */
public abstract class NdRepositoryConfig
    implements Serializable, NdDynObjConfigItem
{
  //
  // The useInConfigEnabled flag defaults to true.
  private boolean useInConfigEnabled = true;

  //
  // The repositoryName variable holds the name of this repository.
  private String repositoryName;

  //
  // The repositoryClassName variable holds the class name of this repository.
  private String repositoryClassName;

  //
  // The entryFactoryClassName variable holds the class name of the entry factory
  // for this repository.
  private String entryFactoryClassName;

  //
  // The repositoryAuthorizationManagerFactory variable specifies a factory
  // that can create NdRepositoryAuthorizationManager objects.
  private NdRepositoryAuthorizationManagerFactory repositoryAuthorizationManagerFactory;

  //
  // The repositoryImplicitLockManagerFactory object specifies a factory
  // that can create NdRepositoryImplicitLockManager objects.
  private NdRepositoryImplicitLockManagerFactory repositoryImplicitLockManagerFactory;

  //
  // The repositoryExplicitLockManagerFactory object specifies a factory
  // that can create NdRepositoryExplicitLockManager objects.
  private NdRepositoryExplicitLockManagerFactory repositoryExplicitLockManagerFactory;

  //
  // The repositoryIdentityKey variable is the text used to identify
  // this repository configuration.
  private String repositoryIdentityKey;

  /**
   * Points at whichever of the native or CM configuration was set last. It has no setter of its
   * own.
   */
  private NdRepositoryVersionManagerConfig repositoryVersionManagerConfig;

  private NdRepositoryNativeVersionManagerConfig repositoryNativeVersionManagerConfig;

  private NdRepositoryCmVersionManagerConfig repositoryCmVersionManagerConfig;

  //
  // The getRepositoryName() method returns the repository name for this repository.
  public String getRepositoryName()
  {
    return repositoryName;
  }

  public void setRepositoryName(String name)
  {
    repositoryName = name;
  }

  //
  // The getRepositoryClassName() method obtains the class name of this repository.
  public String getRepositoryClassName()
  {
    return repositoryClassName;
  }

  public void setRepositoryClassName(String n)
  {
    repositoryClassName = n;
  }

  //
  // The getEntryFactoryClassName() method obtains the class name of the entry factory
  // for this repository.
  public String getEntryFactoryClassName()
  {
    return entryFactoryClassName;
  }

  public void setEntryFactoryClassName(String n)
  {
    entryFactoryClassName = n;
  }

  //
  // The getRepositoryAuthorizationManagerFactory() method obtains the repositoryAuthorizationManagerFactory
  // member for this repository.
  public NdRepositoryAuthorizationManagerFactory getRepositoryAuthorizationManagerFactory()
  {
    return repositoryAuthorizationManagerFactory;
  }

  //
  // The setRepositoryAuthorizationManagerFactory() method sets the repositoryAuthorizationManagerFactory
  // member for this repository.
  public void setRepositoryAuthorizationManagerFactory(NdRepositoryAuthorizationManagerFactory repositoryAuthorizationManagerFactory)
  {
    this.repositoryAuthorizationManagerFactory = repositoryAuthorizationManagerFactory;
  }

  //
  // The getRepositoryExplicitLockManagerFactory() method obtains the repositoryExplicitLockManagerFactory
  // member for this repository.
  public NdRepositoryExplicitLockManagerFactory getRepositoryExplicitLockManagerFactory()
  {
    return repositoryExplicitLockManagerFactory;
  }

  //
  // The setRepositoryExplicitLockManagerFactory() method sets the repositoryExplicitLockManagerFactory
  // member for this repository.
  public void setRepositoryExplicitLockManagerFactory(NdRepositoryExplicitLockManagerFactory repositoryExplicitLockManagerFactory)
  {
    this.repositoryExplicitLockManagerFactory = repositoryExplicitLockManagerFactory;
  }

  //
  // The getRepositoryImplicitLockManagerFactory() method obtains the repositoryImplicitLockManagerFactory
  // member for this repository.
  public NdRepositoryImplicitLockManagerFactory getRepositoryImplicitLockManagerFactory()
  {
    return repositoryImplicitLockManagerFactory;
  }

  //
  // The setRepositoryImplicitLockManagerFactory() method sets the repositoryImplicitLockManagerFactory
  // member for this repository.
  public void setRepositoryImplicitLockManagerFactory(NdRepositoryImplicitLockManagerFactory repositoryImplicitLockManagerFactory)
  {
    this.repositoryImplicitLockManagerFactory = repositoryImplicitLockManagerFactory;
  }

  //
  // The getRepositoryNativeVersionManagerConfig() method returns the repositoryNativeVersionManagerConfig
  // member.
  public NdRepositoryNativeVersionManagerConfig getRepositoryNativeVersionManagerConfig()
  {
    return repositoryNativeVersionManagerConfig;
  }

  //
  // The setRepositoryNativeVersionManagerConfig(NdRepositoryNativeVersionManagerConfig) method sets the
  // repositoryNativeVersionManagerConfig member and makes it the repository version manager configuration.
  public void setRepositoryNativeVersionManagerConfig(NdRepositoryNativeVersionManagerConfig repositoryVersionManagerConfig)
  {
    this.repositoryNativeVersionManagerConfig = repositoryVersionManagerConfig;
    // Setting the native configuration after a CM one makes it the version manager configuration,
    // but getRepositoryCmVersionManagerConfig() still returns the earlier CM one. Passing null
    // clears the shared field.
    this.repositoryVersionManagerConfig = repositoryVersionManagerConfig;
  }

  //
  // The getRepositoryCmVersionManagerConfig() method returns the repositoryCmVersionManagerConfig
  // member.
  public NdRepositoryCmVersionManagerConfig getRepositoryCmVersionManagerConfig()
  {
    return repositoryCmVersionManagerConfig;
  }

  //
  // The setRepositoryCmVersionManagerConfig(NdRepositoryCmVersionManagerConfig) method sets the
  // repositoryCmVersionManagerConfig member and makes it the repository version manager configuration.
  public void setRepositoryCmVersionManagerConfig(NdRepositoryCmVersionManagerConfig repositoryVersionManagerConfig)
  {
    this.repositoryCmVersionManagerConfig = repositoryVersionManagerConfig;
    // Mirror of the native setter: the CM configuration becomes the current one, and a native
    // configuration set earlier stays in its own field.
    this.repositoryVersionManagerConfig = repositoryVersionManagerConfig;
  }

  //
  // The getRepositoryVersionManagerConfig() method returns this repositories version
  // manager configuration.
  public NdRepositoryVersionManagerConfig getRepositoryVersionManagerConfig()
  {
    // Null until one of the two version manager setters has been called with a non-null value.
    return repositoryVersionManagerConfig;
  }

  //
  // The getRepositoryIdentityKey() returns the identifier for this repository configuration.
  public String getRepositoryIdentityKey()
  {
    return repositoryIdentityKey;
  }

  //
  // The setRepositoryIdentityKey method sets the identifier for this repository configuration.
  public void setRepositoryIdentityKey(String identityKey)
  {
    this.repositoryIdentityKey = identityKey;
  }

  //
  // The equals(NdRepositoryConfig) compares whether another configuration has the
  // same repository name and repository class name.
  public boolean equals(NdRepositoryConfig cfg)
  {
    // This overloads equals instead of overriding equals(Object), so it is chosen only when the
    // argument's static type is NdRepositoryConfig. A null cfg throws NullPointerException.
    String repoName = cfg.getRepositoryName();
    String repoClass = cfg.getRepositoryClassName();
    // Null-aware name comparison: two null names match, and null against a non-null name does not.
    // Example: "repoA" against "repoA" passes, and null against "repoA" returns false.
    if (repositoryName != null)
    {
      if (repoName == null)
      {
        return false;
      }
    }
    if (repositoryName == null)
    {
      if (repoName != null)
      {
        return false;
      }
    }
    if (repositoryName != null)
    {
      if (!repositoryName.equals(repoName))
      {
        return false;
      }
    }
    // The class name is compared under the same null rules as the repository name.
    if (repositoryClassName != null)
    {
      if (repoClass == null)
      {
        return false;
      }
    }
    if (repositoryClassName == null)
    {
      if (repoClass != null)
      {
        return false;
      }
    }
    if (repositoryClassName != null)
    {
      if (!repositoryClassName.equals(repoClass))
      {
        return false;
      }
    }
    // Only the name and class name take part. The identity key, entry factory class, factories and
    // version manager configurations are not compared.
    return true;
  }

  //
  // The readResource(NdDynObjObject) method reads the state of this class from a dynamic
  // object.
  public abstract void readResource(NdDynObjObject dynObjObj);

  //
  // The writeResource() method returns the dynamic object representing this class.
  public abstract NdDynObjObject writeResource();

  //
  // The useInConfig indicates whether the value should be included in the configuration.
  public abstract boolean useInConfig(String className);
}
