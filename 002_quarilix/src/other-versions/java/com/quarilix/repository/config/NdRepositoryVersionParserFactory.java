/*
 * Creates version result parser objects from the class name and arguments kept in NdFactoryBase.
 * Each constructor only forwards to its base counterpart.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdFactoryBase;

public class NdRepositoryVersionParserFactory extends NdFactoryBase {
   public NdRepositoryVersionParserFactory() {
   }

   public NdRepositoryVersionParserFactory(String className) {
      super(className);
   }

   public NdRepositoryVersionParserFactory(String className, Object[] javaMethodArg) {
      super(className, javaMethodArg);
   }

   public NdRepositoryVersionParserFactory(NdRepositoryVersionParserFactory proto) {
      super(proto);
   }

   /**
    * Returns newInstance's result for the current settings, one call at a time per factory.
    */
   public synchronized Object newRepositoryVersionResultParser() {
      return this.newInstance();
   }
}
