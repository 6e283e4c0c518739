/*
 * Presents an external enumeration through the class wrapper, reusing its property handling and
 * changing only toString so the name is prefixed with "Enum" instead of "Class".
 */
package com.quarilix.rma;

import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public class RmaEnumerationClass
    extends RmaClassWrapper
    implements NdRmaEnumeration {
  public RmaEnumerationClass(NdExternalEnumeration externalEnumeration,
                             NdPromBomSupport bomSupport) {
    super(externalEnumeration, bomSupport);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Enum " + this.getExternalClass().getName());
    return sb.toString();
  }

}
