/*
 * Adapts an external member that is both an indexed property and a value property. Each getter
 * casts the wrapped member back to the matching external interface and delegates to it.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.util.NdBaseObject;

public class IndexedValueProperty
  extends BomProperty
  implements NdPromIndexedProperty, NdPromValueProperty
{
  IndexedValueProperty(BomRegistry registry, NdExternalProperty member)
  {
    super(registry, member);
    // The check covers both interfaces, because the getters below rely on both casts succeeding.
    NdBaseObject.advAssert((member instanceof NdExternalIndexedProperty) && ((member instanceof NdExternalValueProperty)));
  }

  public NdExternalParameter[] getIndices()
  { return ((NdExternalIndexedProperty)getMember()).getIndices(); }

  public int getNumDimensions()
  { return ((NdExternalIndexedProperty)getMember()).getNumDimensions(); }

  public String getAliasedPropertyName()
  { return ((NdExternalValueProperty)getMember()).getAliasedPropertyName(); }
}
