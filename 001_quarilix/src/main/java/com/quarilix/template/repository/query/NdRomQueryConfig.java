/*
 * Service configuration that adds a single NdRomQueryFactory to the inherited settings; the setter
 * stores the given factory itself, and it is null until set.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdRomServiceConfig;

public class NdRomQueryConfig extends NdRomServiceConfig {
   private NdRomQueryFactory romQueryFactory;

   public NdRomQueryFactory getRomQueryFactory() {
      return this.romQueryFactory;
   }

   public void setRomQueryFactory(NdRomQueryFactory factory) {
      this.romQueryFactory = factory;
   }
}
