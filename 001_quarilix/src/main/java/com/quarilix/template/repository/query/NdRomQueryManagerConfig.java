/*
 * Configuration for a query manager, holding the factory that builds the manager and an array of
 * query factories. The constructor installs a factory for the default manager class, so a fresh
 * config can create a manager without further setup. The whole-array setter and getter copy the
 * array, so callers never share it. The indexed accessors read and write the stored array in
 * place.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdRomServiceConfig;

public class NdRomQueryManagerConfig extends NdRomServiceConfig {
   public static final String ROM_QUERY_CLASS = "com_quarilix_rom_query_class";
   private String defaultQueryManagerClassName = "com.quarilix.template.repository.query.NdRomDefaultQueryManager";
   private NdRomQueryManagerFactory romQueryManagerFactory;
   private NdRomQueryFactory[] romQueryFactories;
   private static final long serialVersionUID = -4228788151220946563L;

   public NdRomQueryManagerConfig() {
      this.setRomQueryManagerFactory(new NdRomQueryManagerFactory(this.defaultQueryManagerClassName));
   }

   public NdRomQueryManagerFactory getRomQueryManagerFactory() {
      return this.romQueryManagerFactory;
   }

   public void setRomQueryManagerFactory(NdRomQueryManagerFactory factory) {
      this.romQueryManagerFactory = factory;
   }

   public NdRomQueryFactory getRomQueryFactory(int index) {
      // Throws if no array was set or the index is out of range; with 3 factories, index 3 fails.
      return this.romQueryFactories[index];
   }

   public NdRomQueryFactory[] getRomQueryFactory() {
      NdRomQueryFactory[] factories = null;
      if(this.romQueryFactories != null) {
         factories = new NdRomQueryFactory[this.romQueryFactories.length];
         // Copies the array only; the factory objects themselves are shared.
         System.arraycopy(this.romQueryFactories, 0, factories, 0, this.romQueryFactories.length);
      }

      return factories;
   }

   public void setRomQueryFactory(int index, NdRomQueryFactory factory) {
      // Writes into the stored array, so an array with enough slots must already be set.
      this.romQueryFactories[index] = factory;
   }

   public void setRomQueryFactory(NdRomQueryFactory[] factories) {
      if(factories != null) {
         this.romQueryFactories = new NdRomQueryFactory[factories.length];
         System.arraycopy(factories, 0, this.romQueryFactories, 0, factories.length);
      } else {
         this.romQueryFactories = null;
      }

   }
}
