/*
 * Plain wrapper for a non-enumeration external class, built by BomRegistry with its registry.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;

public class BomClass extends BomClassWrapper {
   BomClass(BomRegistry bomRegistry, NdExternalClass externalClass) {
      super(bomRegistry, externalClass);
   }
}
