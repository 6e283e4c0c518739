/*
 * Wraps an external method for the registry and hands the return type, parameters and runtime
 * binding straight to the wrapped method; BomRegistry.wrapMethod keeps one instance per external
 * method.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdBoundExternalMethod;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdObjectModelNotBoundException;

public class BomMethod extends BomMember implements NdPromMethod {
   BomMethod(BomRegistry bomRegistry, NdExternalMethod externalMethod) {
      super(bomRegistry, externalMethod);
   }

   public NdExternalTypeDescriptor getReturnType() {
      return ((NdExternalMethod)this.getMember()).getReturnType();
   }

   /**
    * NdObjectModelNotBoundException from the wrapped method propagates unchanged.
    */
   public NdBoundExternalMethod getRuntimeBinding() throws NdObjectModelNotBoundException {
      return ((NdExternalMethod)this.getMember()).getRuntimeBinding();
   }

   public NdExternalParameter[] getParameters() {
      return ((NdExternalMethod)this.getMember()).getParameters();
   }
}
