/*
 * Presents an external property as a BOM member. Most queries pass straight through to the wrapped
 * NdExternalProperty. The read method is re-wrapped through the registry. The type name is
 * produced by the registry's BOM support, or by a local resolver bound to the same registry when
 * no support is set.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;

abstract class BomPropertyBase
  extends BomMember
  implements NdExternalProperty, NdPromProperty
{
  BomPropertyBase(BomRegistry registry, NdExternalProperty member)
  {
    super(registry, member);
  }
  
  public boolean isBound()
  {
    return ((NdExternalProperty)getMember()).isBound();
  }
  
  public boolean isFinal()
  {
    return ((NdExternalProperty)getMember()).isFinal();
  }
  
  public boolean isCacheable()
  {
    return ((NdExternalProperty)getMember()).isCacheable();
  }
  
  public boolean isObjectAssignmentByValue(Object value)
  {
    return ((NdExternalProperty)getMember()).isObjectAssignmentByValue(value);
  }
  
  public boolean isSetOperationProperty()
  {
    return ((NdExternalProperty)getMember()).isSetOperationProperty();
  }
  
  public NdExternalTypeDescriptor getPropertyType()
  {
    return ((NdExternalProperty)getMember()).getPropertyType();
  }
  
  /**
   * A null read method stays null; any other is wrapped by the registry, so callers see
   * registry-wrapped method objects.
   */
  public NdExternalMethod getReadMethod()
  {
    NdExternalMethod method = ((NdExternalProperty)getMember()).getReadMethod();
    return method != null ? getRegistry().wrapMethod(method) : null;
  }
  
  public String getComment()
  {
    return getShortDescription();
  }
  
  /**
   * Resolution failures become an unchecked NdRomRuntimeException that names the property, because
   * this getter declares no checked exception.
   */
  public String getPropertyTypeName()
  {
    try
    {
      NdExternalTypeDescriptor type = getPropertyType();
      NdPromBomSupport support = getRegistry().getSupport();
      if (support != null) {
        return support.getTypeName(type);
      }
      return new TypeNameResolver().formatTypeName(type, false);
    }
    catch (NdRomException e)
    {
      throw new NdRomRuntimeException(NdStrings.formatOne("CouldNotLocateTypeForProperty", getName()), e);
    }
  }
  
  /**
   * An inner class, so getClassResolver can hand the resolver the enclosing property's registry.
   */
  private class TypeNameResolver
    extends BomTypeDescriptorResolver
  {
    BomRegistry getClassResolver()
    {
      return BomPropertyBase.this.getRegistry();
    }
  }
}
