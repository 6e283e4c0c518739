/*
 * Wraps an external enumeration as a registry class so that its items come back as
 * BomEnumerationItem wrappers; everything else comes from BomClassWrapper.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.objects.base.NdExternalEnumerationItem;
import com.quarilix.objects.base.NdExternalProperty;

public class BomEnumeration extends BomClassWrapper implements NdPromEnumeration {
   BomEnumeration(BomRegistry bomRegistry, NdExternalEnumeration externalEnumeration) {
      super(bomRegistry, externalEnumeration);
   }

   /**
    * Enumeration items get the item wrapper, and any other property falls back to the superclass
    * wrapping.
    */
   BomPropertyBase wrapProperty(NdExternalProperty externalProperty) {
      return externalProperty instanceof NdExternalEnumerationItem
         ? new BomEnumerationItem(this.getBomContext(), (NdExternalEnumerationItem)externalProperty)
         : super.wrapProperty(externalProperty);
   }

}
