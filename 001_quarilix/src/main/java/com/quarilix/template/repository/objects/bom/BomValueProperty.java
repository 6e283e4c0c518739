/*
 * Value-property wrapper that adds the aliased property name, read from the wrapped
 * NdExternalValueProperty; everything else is inherited from BomProperty.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalValueProperty;

public class BomValueProperty extends BomProperty implements NdPromValueProperty {
   BomValueProperty(BomRegistry bomRegistry, NdExternalValueProperty externalValueProperty) {
      super(bomRegistry, externalValueProperty);
   }

   public String getAliasedPropertyName() {
      return ((NdExternalValueProperty)this.getMember()).getAliasedPropertyName();
   }

}
