/*
 * Creates project publication manager instances through the inherited service-factory newInstance.
 * For each call, the publication config and ROM connection context are placed ahead of the
 * factory's configured arguments.
 */
package com.quarilix.template.repository.config;

import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdRomConnectionContext;

/**
 * Creates a new instance of the project publication manager.
 *
 */
public class NdPromProjectPublicationManagerFactory extends NdRomServiceFactory
{
   private static final long serialVersionUID = 6513084596262757613L;

   public NdPromProjectPublicationManagerFactory ()
   {
      super();
   }

   public NdPromProjectPublicationManagerFactory (String className)
   {
      super (className);
   }

   /**
    * Synchronized because the shared argument array is swapped while newInstance runs; without
    * this, concurrent callers could see each other's arguments. For example, configured args {x}
    * become {config, context, x} for the call, and {x} is restored in the finally block even if
    * instantiation throws.
    */
   public synchronized NdPromProjectPublicationManager newPublicationManager (NdPromProjectPublicationManagerConfig publicationManagerConfig, NdRomConnectionContext romConnectionContext)
   {
      Object [] oldArgs = getJavaMethodArg();

      // Pass the config and connection context ahead of the configured arguments.
      Object [] javaMethodArg = new Object [oldArgs.length + 2];

      javaMethodArg [0] = publicationManagerConfig;
      javaMethodArg [1] = romConnectionContext;

      System.arraycopy (oldArgs, 0, javaMethodArg, 2, oldArgs.length);

      setJavaMethodArg (javaMethodArg);

      NdPromProjectPublicationManager publicationManager = null;

      try
      {
         publicationManager = (NdPromProjectPublicationManager) newInstance();
      }
      finally
      {
         setJavaMethodArg (oldArgs);
      }

      return publicationManager;
   }
}
