/*
 * Joins an SRL calls primitive and a flow calls primitive, both with this one as parent. A
 * reported candidate matches only when it is non-null and equal to the argument.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefCallsQueryPrimitive extends NdPromXRefCompositeQueryPrimitive {
   public NdPromXRefCallsQueryPrimitive() {
   }

   public NdPromXRefCallsQueryPrimitive(NdPromAbstractXRefQueryPrimitive anotherQueryPrimitive) {
      super(anotherQueryPrimitive);
   }

   protected void initialize() {
      this.setSubSrlQueryPrimitive(new NdPromXRefSRLCallsQueryPrimitive(this));
      this.setSubFlowQueryPrimitive(new NdPromXRefFlowCallsQueryPrimitive(this));
   }

   public boolean checkMatch(Object target, Object arg) throws NdRomQueryException {
      boolean isCaller = false;
      if(target != null) {
         if(!NdPromXRefFlowCallsQueryPrimitive.isCalledFlowEntity(target) && !NdPromXRefSRLCallsQueryPrimitive.isCalledSrlEntity(target)) {
         }

         if(target.equals(arg)) {
            isCaller = true;
         }
      }

      return isCaller;
   }
}
