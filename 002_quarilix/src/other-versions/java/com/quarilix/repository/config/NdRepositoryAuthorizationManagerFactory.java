package com.quarilix.repository.config;

/**
 * The NdRepositoryAuthorizationManagerFactory represents a specific strategy for
 * creating an NdRepositoryAuthorizationManager object. The user can specify
 * new NdRepositoryAuthorizationManager objects by manipulating the NdBaseRepositoryConfig
 * object, which in turn manages the state of this class, and then using
 * newRepositoryAuthorizationManager() method to create the object.
 */
public class NdRepositoryAuthorizationManagerFactory
    extends NdRepositoryConfigFactoryBase
{
  //
  // The default constructor creates a factory object with no class name set.
  // For more information, see NdFactoryBase.
  public NdRepositoryAuthorizationManagerFactory()
  {
  }

  //
  // The constructor that takes a String instructs the factory to return an object of the specified
  // className. For more information, see NdFactoryBase.
  public NdRepositoryAuthorizationManagerFactory(String className)
  {
    // Extending NdRepositoryConfigFactoryBase gives this factory the readResource and
    // writeResource methods that use the shared configuration loader and writer.
    super(className);
  }

  //
  // The constructor takes in a class name and an array of arguments used to create the object.
  // For more information, see NdFactoryBase.
  public NdRepositoryAuthorizationManagerFactory(String className,
                                                 Object[] constructorArgs)
  {
    super(className,
          constructorArgs);
  }

  //
  // The copy constructor copies the state from the passed in object to the new object.
  // For more information, see NdFactoryBase.
  public NdRepositoryAuthorizationManagerFactory(NdRepositoryAuthorizationManagerFactory fromFactory)
  {
    super(fromFactory);
  }

  //
  // The newRepositoryAuthorizationManager() uses the values set in the class to create the
  // specified NdRepositoryAuthorizationManager object.
  public synchronized Object newRepositoryAuthorizationManager()
  {
    // Each call creates a new object from the class name and constructor arguments held by this
    // factory. Calls on one factory instance are serialized.
    return newInstance();
  }
}
