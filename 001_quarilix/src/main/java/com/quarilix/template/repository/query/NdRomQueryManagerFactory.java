/*
 * Builds query managers through the inherited newInstance, passing the config and connection
 * context ahead of the configured constructor arguments. A static default config, whose factory
 * targets the default manager class, backs newDefaultQueryManager.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.config.NdRomServiceFactory;

public class NdRomQueryManagerFactory extends NdRomServiceFactory {
   private static final long serialVersionUID = 6600551999336550461L;
   private static final String DEFAULT_MANAGER_CLASS_NAME = "com.quarilix.template.repository.query.NdRomDefaultQueryManager";
   private static final NdRomQueryManagerConfig DEFAULT_CONFIG = new NdRomQueryManagerConfig();

   public NdRomQueryManagerFactory() {
   }

   public NdRomQueryManagerFactory(String className) {
      super(className);
   }

   /**
    * Synchronized because it swaps the shared argument array while newInstance runs. The finally
    * block restores it even if creation fails. Example: configured args [x] become [config,
    * context, x].
    */
   public synchronized NdRomQueryManager newRepositoryQueryManager(NdRomQueryManagerConfig config, NdRomConnectionContext context) {
      Object[] originalArgs = this.getJavaMethodArg();
      // config and context are passed as the first two constructor arguments
      Object[] args = new Object[originalArgs.length + 2];
      args[0] = config;
      args[1] = context;
      System.arraycopy(originalArgs, 0, args, 2, originalArgs.length);
      this.setJavaMethodArg(args);
      Object result = null;

      try {
         NdRomQueryManager manager = (NdRomQueryManager)this.newInstance();
         return manager;
      } finally {
         this.setJavaMethodArg(originalArgs);
      }
   }

   public static NdRomQueryManager newDefaultQueryManager(NdRomConnectionContext context) {
      // Every call uses the same DEFAULT_CONFIG and its one factory, so concurrent default
      // creations are serialized on that factory.
      NdRomQueryManagerFactory factory = DEFAULT_CONFIG.getRomQueryManagerFactory();
      return factory.newRepositoryQueryManager(DEFAULT_CONFIG, context);
   }

   static {
      // Runs after DEFAULT_CONFIG is built and replaces the factory its constructor installed with
      // a new one for the same manager class.
      NdRomQueryManagerFactory factory = new NdRomQueryManagerFactory("com.quarilix.template.repository.query.NdRomDefaultQueryManager");
      DEFAULT_CONFIG.setRomQueryManagerFactory(factory);
   }
}
