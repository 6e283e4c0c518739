package com.quarilix.template.repository.config;

import com.quarilix.template.repository.deploy.NdRomExtractorConfig;

/**
 * This object is used to configure the project release manager of the
 * Repository Object Model.
 *
 */
public class NdPromProjectReleaseManagerConfig extends NdRomServiceConfig
{
   private static final String defaultReleaseManagerClassName = "com.quarilix.template.repository.impl.NdDefaultPromProjectReleaseManager";
   private NdPromProjectReleaseManagerFactory promProjectReleaseManagerFactory;
   /**
    * Null until set; neither constructor assigns it.
    */
   private NdRomExtractorConfig romExtractorConfig;

   /**
    * Creates a configuration object with default values. The default
    * release manager class is NdDefaultPromProjectReleaseManager.
    */
   public NdPromProjectReleaseManagerConfig ()
   {
      // Delegates so the default and named cases share one factory setup path.
      this (defaultReleaseManagerClassName);
   }

   /**
    * Creates a configuration object using the name of a project release
    * manager class.
    * 
    * @param className the name of the release manager class to use
    */
   public NdPromProjectReleaseManagerConfig (String className)
   {
      // Every constructed configuration starts with a factory; only the setter can replace it,
      // including with null.
      setPromProjectReleaseManagerFactory (new NdPromProjectReleaseManagerFactory (className));
   }

   /**
    * Returns the release manager factory which this configuration object
    * uses to instantiate release managers.
    */
   public NdPromProjectReleaseManagerFactory getPromProjectReleaseManagerFactory ()
   {
      return promProjectReleaseManagerFactory;
   }

   /**
    * Sets the release manager factory for this configuration object.
    * 
    * @param promProjectReleaseManagerFactory a release manager
    *        factory object
    */
   public void setPromProjectReleaseManagerFactory (NdPromProjectReleaseManagerFactory promProjectReleaseManagerFactory)
   {
      this.promProjectReleaseManagerFactory = promProjectReleaseManagerFactory;
   }

   /**
    * Returns the object model extractor configuration object associated
    * with this configuration object.
    */
   public NdRomExtractorConfig getRomExtractorConfig ()
   {
      return romExtractorConfig;
   }

   /**
    * Sets the object model extractor configuration object for this configuration
    * object.
    * 
    * @param romExtractorConfig
    */
   public void setRomExtractorConfig (NdRomExtractorConfig romExtractorConfig)
   {
      this.romExtractorConfig = romExtractorConfig;
   }
}
