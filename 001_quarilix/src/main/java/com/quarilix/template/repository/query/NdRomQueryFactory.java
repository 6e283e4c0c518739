/*
 * Service factory that builds query objects, putting the owning manager in front of its configured
 * constructor arguments.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdRomServiceFactory;

public class NdRomQueryFactory extends NdRomServiceFactory {

   public NdRomQueryFactory() {
   }

   public NdRomQueryFactory(String className) {
      super(className);
   }

   public NdRomQueryFactory(String className, Object[] args) {
      super(className, args);
   }

   public NdRomQueryFactory(NdRomServiceFactory factory) {
      super(factory);
   }

   /**
    * Synchronized because it swaps the factory's shared argument array for the length of
    * newInstance. The finally block restores the original even if creation throws. Example:
    * configured args [a, b] become [manager, a, b] for one call. The configured args must be an
    * array, possibly empty.
    */
   public synchronized NdRomQuery newQuery(NdRomQueryManager manager) {
      Object[] originalArgs = this.getJavaMethodArg();
      // the manager is passed as the first constructor argument
      Object[] args = new Object[originalArgs.length + 1];
      args[0] = manager;
      System.arraycopy(originalArgs, 0, args, 1, originalArgs.length);
      this.setJavaMethodArg(args);
      NdRomQuery query = null;

      try {
         NdRomQuery created = (NdRomQuery)this.newInstance();
         return created;
      } finally {
         this.setJavaMethodArg(originalArgs);
      }
   }
}
