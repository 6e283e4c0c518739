/*
 * Adapts an external property to NdRmaClassProperty, exposing its name and a type name that is
 * resolved through the optional BOM support, or taken from the property's own toString when that
 * support is absent.
 */
package com.quarilix.rma;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public class RmaClassPropertyImpl implements NdRmaClassProperty {
  private NdExternalProperty externalProperty;
  private NdPromBomSupport bomSupport;

  public RmaClassPropertyImpl(
      NdExternalProperty externalProperty, NdPromBomSupport bomSupport) {
    this.externalProperty = externalProperty;
    this.bomSupport = bomSupport;
  }

  public String getName() {
    return externalProperty.getName();
  }

  public NdExternalProperty getExternalProperty() {
    return externalProperty;
  }

  /**
   * When bomSupport is null, or its lookup throws NdRomException, the type falls back to the
   * property's toString. The exception is swallowed, so callers such as toString get a string
   * instead of an error.
   */
  public String getType() {
    String typeName;
    try {
      if (bomSupport != null) {
        typeName = bomSupport.getTypeName(externalProperty.
                                         getPropertyType());
      }
      else {
        typeName = externalProperty.toString();
      }
    } catch (NdRomException romEx) {
      typeName = externalProperty.toString();
    }
    return typeName;
  }

  public String toString() {
    return getName() + " : " + getType();
  }

}
