/*
 * Joins the SRL and flow composed-of primitives, both with this one as parent; its own checkMatch
 * returns false for every pair.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefComposedOfQueryPrimitive extends NdPromXRefCompositeQueryPrimitive {
   public NdPromXRefComposedOfQueryPrimitive() {
   }

   protected void initialize() {
      this.setSubSrlQueryPrimitive(new NdPromXRefSRLComposedOfQueryPrimitive(this));
      this.setSubFlowQueryPrimitive(new NdPromXRefFlowComposedOfQueryPrimitive(this));
   }

   public boolean checkMatch(Object target, Object arg) throws NdRomQueryException {
      boolean isComposedOf = false;
      return isComposedOf;
   }
}
