package com.quarilix.template.repository.config;

import com.quarilix.template.repository.deploy.NdRomExtractorConfig;

/**
 * This object is used to configure the project publication manager for the
 * Repository Object Model.
 *
 */
public class NdPromProjectPublicationManagerConfig extends NdRomServiceConfig
{
   /**
    * Keep this value unchanged so previously serialized configurations still deserialize.
    */
   private static final long serialVersionUID = 7354274071268505629L;
   private static final String defaultPublicationManagerClassName = "com.quarilix.template.repository.impl.NdDefaultPromProjectPublicationManager";
   private NdPromProjectPublicationManagerFactory promProjectPublicationManagerFactory;
   /**
    * Null until set; neither constructor assigns it.
    */
   private NdRomExtractorConfig romExtractorConfig;

   /**
    * Creates a default configuration using the default project publication
    * manager class.
    */
   public NdPromProjectPublicationManagerConfig ()
   {
      // Delegates so the default and named cases share one factory setup path.
      this (defaultPublicationManagerClassName);
   }

   /**
    * Creates a configuration using the class name.
    * 
    * @param className the name of the project publication manager class
    */
   public NdPromProjectPublicationManagerConfig (String className)
   {
      // Every constructed configuration starts with a factory; only the setter can replace it,
      // including with null.
      setPromProjectPublicationManagerFactory (new NdPromProjectPublicationManagerFactory (className));
   }

   /**
    * Returns the publication manager factory for this object.
    */
   public NdPromProjectPublicationManagerFactory getPromProjectPublicationManagerFactory ()
   {
      return promProjectPublicationManagerFactory;
   }

   /**
    * Sets the factory for this object. The factory is used to instantiate
    * a publication manager.
    * 
    * @param promProjectPublicationManagerFactory a publication manager factory
    */
   public void setPromProjectPublicationManagerFactory (NdPromProjectPublicationManagerFactory promProjectPublicationManagerFactory)
   {
      this.promProjectPublicationManagerFactory = promProjectPublicationManagerFactory;
   }

   /**
    * Returns the rom extractor config for this configuration object.
    */
   public NdRomExtractorConfig getRomExtractorConfig ()
   {
      return romExtractorConfig;
   }

   /**
    * Sets the object model extractor configuration.
    * 
    * @param romExtractorConfig the object model extractor configuration object
    */
   public void setRomExtractorConfig (NdRomExtractorConfig romExtractorConfig)
   {
      this.romExtractorConfig = romExtractorConfig;
   }
}
