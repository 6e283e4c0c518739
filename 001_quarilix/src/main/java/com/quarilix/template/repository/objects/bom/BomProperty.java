/*
 * Wraps an external property, passing its constraints through and wrapping its write method via
 * the registry; associated content and the SRL flag are fixed at null and false.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.template.repository.objects.AbstractPromEntity;

public class BomProperty extends BomPropertyBase implements NdPromProperty {
   BomProperty(BomRegistry bomRegistry, NdExternalProperty externalProperty) {
      super(bomRegistry, externalProperty);
   }

   public NdExternalMethod getWriteMethod() {
      NdExternalMethod externalWriteMethod = ((NdExternalProperty)this.getMember()).getWriteMethod();
      // Checked before wrapping because the method cache is a Hashtable, which rejects null keys;
      // a property without a write method therefore yields null.
      return externalWriteMethod != null ? this.getRegistry().wrapMethod(externalWriteMethod) : null;
   }

   public AbstractPromEntity getAssociatedContent() {
      return null;
   }

   public boolean isSrlProperty() {
      return false;
   }

   public NdExternalPropertyConstraint[] getPropertyConstraints() {
      return ((NdExternalProperty)this.getMember()).getPropertyConstraints();
   }

}
