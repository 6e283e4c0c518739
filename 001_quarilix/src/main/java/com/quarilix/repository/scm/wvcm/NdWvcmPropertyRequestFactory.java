package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.config.NdRepositoryConfigFactoryBase;

/**
 * A factory for property readers.
 */
public class NdWvcmPropertyRequestFactory
   extends NdRepositoryConfigFactoryBase
{

   public NdWvcmPropertyRequestFactory()
   {
      // Defaults to NdWvcmPropertyReader, created by class name. Another class name may substitute
      // any NdWvcmPropertyRequest implementation.
      this("com.quarilix.repository.scm.wvcm.NdWvcmPropertyReader");
   }

   /**
    * Constructor for the factory.
    *
    * @param className Name of the class to instantiate
    */
   public NdWvcmPropertyRequestFactory(String className)
   {
      super(className);
   }

   /**
    * Constructor for the factory.
    *
    * @param className Name of the class to instantiate
    * @param args Constructor arguments
    */
   public NdWvcmPropertyRequestFactory(String className, Object[] args)
   {
      super(className, args);
   }

   /**
    * Get a new service implementation.
    *
    * @return The requested service.
    */
   public NdWvcmPropertyRequest newPropertyRequest()
   {
      // The configured class must implement NdWvcmPropertyRequest, or this cast throws
      // ClassCastException.
      return (NdWvcmPropertyRequest) newInstance();
   }

}
