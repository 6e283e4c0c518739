/*
 * Adds index queries to a BOM property. Both getters cast the wrapped member, so it must be the
 * NdExternalIndexedProperty given to the constructor.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalParameter;

public class BomIndexedProperty
  extends BomProperty
  implements NdPromIndexedProperty
{
  BomIndexedProperty(BomRegistry registry, NdExternalIndexedProperty member)
  {
    super(registry, member);
  }
  
  public NdExternalParameter[] getIndices()
  {
    return ((NdExternalIndexedProperty)getMember()).getIndices();
  }
  
  public int getNumDimensions()
  {
    return ((NdExternalIndexedProperty)getMember()).getNumDimensions();
  }
}
