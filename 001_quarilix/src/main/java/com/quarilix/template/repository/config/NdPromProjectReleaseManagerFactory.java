/*
 * Creates project release manager instances via the inherited newInstance, passing the release
 * manager config and ROM connection context before whatever arguments the factory already holds.
 */
package com.quarilix.template.repository.config;

import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdRomConnectionContext;

/**
 * Creates a new instance of the project release manager.
 *
 */
public class NdPromProjectReleaseManagerFactory extends NdRomServiceFactory
{
   public NdPromProjectReleaseManagerFactory ()
   {
      super();
   }

   public NdPromProjectReleaseManagerFactory (String className)
   {
      super (className);
   }

   /**
    * The factory's argument array is replaced for the duration of newInstance, so the method is
    * synchronized. The finally block restores the original array even when instantiation fails.
    * With no configured arguments, the call sees exactly {config, context}.
    */
   public synchronized NdPromProjectReleaseManager newReleaseManager (NdPromProjectReleaseManagerConfig releaseManagerConfig, NdRomConnectionContext romConnectionContext)
   {
      Object [] oldArgs = getJavaMethodArg();

      // Pass the config and connection context ahead of the configured arguments.
      Object [] javaMethodArg = new Object [oldArgs.length + 2];

      javaMethodArg [0] = releaseManagerConfig;
      javaMethodArg [1] = romConnectionContext;

      System.arraycopy (oldArgs, 0, javaMethodArg, 2, oldArgs.length);

      setJavaMethodArg (javaMethodArg);

      NdPromProjectReleaseManager releaseManager = null;

      try
      {
         releaseManager = (NdPromProjectReleaseManager) newInstance();
      }
      finally
      {
         setJavaMethodArg (oldArgs);
      }

      return releaseManager;
   }
}
