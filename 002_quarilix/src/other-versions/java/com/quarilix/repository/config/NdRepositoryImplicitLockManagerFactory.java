/*
 * Builds implicit lock manager objects from the class name and argument array held by
 * NdFactoryBase. Each constructor only forwards to the matching base constructor, including the
 * copy form that takes a prototype.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdFactoryBase;

public class NdRepositoryImplicitLockManagerFactory extends NdFactoryBase {
   public NdRepositoryImplicitLockManagerFactory() {
   }

   public NdRepositoryImplicitLockManagerFactory(String className) {
      super(className);
   }

   public NdRepositoryImplicitLockManagerFactory(String className, Object[] javaMethodArg) {
      super(className, javaMethodArg);
   }

   public NdRepositoryImplicitLockManagerFactory(NdRepositoryImplicitLockManagerFactory proto) {
      super(proto);
   }

   /**
    * Returns what newInstance builds from the configured settings. Being synchronized, calls on
    * one factory run one at a time.
    */
   public synchronized Object newRepositoryImplicitLockManager() {
      return this.newInstance();
   }
}
