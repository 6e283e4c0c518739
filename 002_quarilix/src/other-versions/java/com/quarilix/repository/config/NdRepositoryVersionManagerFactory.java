/*
 * Builds version manager objects through the configurable base factory, giving each new instance
 * the repository and its config ahead of the configured arguments.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepository;

public class NdRepositoryVersionManagerFactory extends NdRepositoryConfigFactoryBase {
   public NdRepositoryVersionManagerFactory() {
   }

   public NdRepositoryVersionManagerFactory(String className) {
      super(className);
   }

   public NdRepositoryVersionManagerFactory(String className, Object[] javaMethodArg) {
      super(className, javaMethodArg);
   }

   public NdRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory proto) {
      super(proto);
   }

   /**
    * Requires getJavaMethodArg to return non-null, otherwise reading length throws before any
    * state changes. Example: configured arguments [a, b] become [repository, rpconfig, a, b] for
    * newInstance, then [a, b] is put back.
    */
   public synchronized Object newRepositoryVersionManager(NdRepository repository, NdRepositoryVersionManagerConfig rpconfig) {
      // Prepend the repository and config to the configured arguments for this one instantiation.
      Object[] origJavaMethodArg = this.getJavaMethodArg();
      Object[] newJavaMethodArg = new Object[origJavaMethodArg.length + 2];
      newJavaMethodArg[0] = repository;
      newJavaMethodArg[1] = rpconfig;
      System.arraycopy(origJavaMethodArg, 0, newJavaMethodArg, 2, origJavaMethodArg.length);
      this.setJavaMethodArg(newJavaMethodArg);
      Object rpm = null;

      Object arg;
      try {
         arg = this.newInstance();
      } finally {
         // Restoring in finally leaves the stored arguments unchanged even when newInstance
         // throws. The synchronized method keeps two calls on one factory from mixing their
         // swapped arrays.
         this.setJavaMethodArg(origJavaMethodArg);
      }

      return arg;
   }
}
