package com.quarilix.repository.config;

import com.quarilix.dynobj.NdFactoryBase;

/**
 * The NdRepositoryExplicitLockManagerFactory represents a specific strategy for
 * creating an NdRepositoryExplicitLockManager object. The user can specify
 * new NdRepositoryExplicitLockManager objects by manipulating the
 * NdBaseRepositoryConfig object, which in turn manages the state of this class,
 * and then using the newRepositoryExplicitLockManager() method to create
 * the object.
 */
public class NdRepositoryExplicitLockManagerFactory
    extends NdFactoryBase
{
  //
  // The default constructor creates a factory object with no class name set.
  // For more information, see NdFactoryBase.
  public NdRepositoryExplicitLockManagerFactory()
  {
  }

  //
  // The constructor that takes a String instructs the factory to return an object of the specified
  // className. For more information, see NdFactoryBase.
  public NdRepositoryExplicitLockManagerFactory(String className)
  {
    // This extends NdFactoryBase directly, so it does not inherit the readResource and
    // writeResource of NdRepositoryConfigFactoryBase that NdRepositoryAuthorizationManagerFactory
    // has.
    super(className);
  }

  //
  // The constructor takes in a class name and an array of arguments used to create the object.
  // For more information, see NdFactoryBase.
  public NdRepositoryExplicitLockManagerFactory(String className,
                                                Object[] constructorArgs)
  {
    super(className,
          constructorArgs);
  }

  //
  // The copy constructor copies the state from the passed in object to the new object.
  // For more information, see NdFactoryBase.
  public NdRepositoryExplicitLockManagerFactory(NdRepositoryExplicitLockManagerFactory fromFactory)
  {
    super(fromFactory);
  }

  //
  // The newRepositoryExplicitLockManager() uses the values set in the class to create the
  // specified NdRepositoryExplicitLockManager object.
  public synchronized Object newRepositoryExplicitLockManager()
  {
    // Each call creates a new object from the class name and constructor arguments held by this
    // factory. Calls on one factory instance are serialized.
    return newInstance();
  }
}
