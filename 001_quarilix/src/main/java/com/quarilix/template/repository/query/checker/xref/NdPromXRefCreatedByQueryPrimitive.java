/*
 * Delegates to a creates primitive whose parent is this one. Applies to SRL named objects and to
 * targets accepted by NdPromQueryUtil.instanceOfClassNotEnumeration.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.query.NdPromQueryUtil;

public class NdPromXRefCreatedByQueryPrimitive extends NdPromXRefFlippedDelegateQueryPrimitive {
   protected NdPromAbstractXRefQueryPrimitive createDelegate() {
      return new NdPromXRefCreatesQueryPrimitive(this);
   }

   public boolean isApplicable(Object target) {
      return NdPromQueryUtil.instanceOfClassNotEnumeration(target) || target instanceof NdPromSrlNamedObject;
   }
}
