/*
 * Describes a BOM-side external class: it holds a name, a description and an implementation type
 * descriptor, and answers member lookups by walking the class graph. Properties are found by
 * searching declared members first, then declared interfaces in array order, then the superclass,
 * which recurses the same way. Methods are resolved on the nearest superclass outside this
 * hierarchy. Every creation and mapping call throws NdObjectModelNotBoundException, because this
 * base has no runtime binding. The four flag queries report false by default.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdBoundExternalClass;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;

import java.lang.reflect.InvocationTargetException;

public abstract class BomClassBase
  extends NdExternalClassBase
  implements NdPromClass
{
  /**
   * Set only in the constructor; getName returns it unchanged.
   */
  private String className;
  /**
   * Null until setImplementationType is called, and getImplementationClass returns it as is, so
   * callers may receive null.
   */
  private NdExternalTypeDescriptor implementationType;
  private String description;
  
  /**
   * The constructor is package-private, so only classes in this package can create one; the
   * implementation type is assigned separately afterwards.
   */
  BomClassBase(String name, String description)
  {
    this.className = name;
    this.description = description;
  }
  
  void setDescription(String description)
  {
    this.description = description;
  }
  
  String getDescription()
  {
    return this.description;
  }
  
  /**
   * No methods are declared at this level; callers reach methods through lookupMethod's walk to a
   * class outside the BOM hierarchy.
   */
  public NdExternalMethod[] getDeclaredMethods()
  {
    return new NdExternalMethod[0];
  }
  
  public String getName()
  {
    return this.className;
  }
  
  public NdExternalTypeDescriptor getImplementationClass()
  {
    return this.implementationType;
  }
  
  void setImplementationType(NdExternalTypeDescriptor descriptor)
  {
    this.implementationType = descriptor;
  }
  
  /**
   * Always throws, consistent with the creation and mapping methods below.
   */
  public NdBoundExternalClass getRuntimeBinding()
    throws NdObjectModelNotBoundException
  {
    throw new NdObjectModelNotBoundException();
  }
  
  public boolean isExpert()
  {
    return false;
  }
  
  public boolean isHidden()
  {
    return false;
  }
  
  public boolean isCustomizable()
  {
    return false;
  }
  
  public boolean isInstantiable()
  {
    return false;
  }
  
  public NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] parameterTypes)
    throws NdAmbiguousMethodException, NoSuchMethodException
  {
    // Methods are resolved on the first superclass that is not a BOM class
    NdExternalClass nec;
    // The loop body is empty and all the work is in the update clause. Example: for BOM class A
    // with superclass BOM class B with superclass C, nec steps A, B, then stops at C, and C
    // answers the lookup. If the chain ends in null first, NoSuchMethodException is thrown.
    for (nec = this; (nec != null) && ((nec instanceof BomClassBase)); nec = nec.getSuperclass()) {}
    if (nec != null) {
      return nec.lookupMethod(mapper, name, parameterTypes);
    }
    throw new NoSuchMethodException();
  }
  
  /**
   * The first match wins, so a declared property hides a same-named one on an interface or the
   * superclass. The interface loop stops at the first interface that returns a property. The
   * result is null when nothing in the chain matches.
   */
  public NdExternalProperty lookupProperty(String name)
  {
    NdExternalProperty property = findDeclaredProperty(name);
    if (property == null)
    {
      NdExternalClass[] declaredInterfaces = getDeclaredInterfaces();
      for (int i = 0; i < declaredInterfaces.length; i++)
      {
        property = declaredInterfaces[i].lookupProperty(name);
        if (property != null) {
          break;
        }
      }
    }
    if (property == null)
    {
      NdExternalClass superclass = getSuperclass();
      if (superclass != null) {
        property = superclass.lookupProperty(name);
      }
    }
    return property;
  }
  
  /**
   * Linear scan using String.equals, so matching is case-sensitive and a null name matches
   * nothing. When names repeat, the first one in the array is returned.
   */
  private NdExternalProperty findDeclaredProperty(String name)
  {
    NdExternalProperty property = null;
    NdExternalProperty[] declaredProperties = getDeclaredProperties();
    for (int i = 0; i < declaredProperties.length; i++)
    {
      NdExternalProperty declaredProperty = declaredProperties[i];
      if (declaredProperty.getName().equals(name))
      {
        property = declaredProperty;
        break;
      }
    }
    return property;
  }
  
  /**
   * Same search order as lookupProperty, but over declared static properties and the static
   * lookups of interfaces and the superclass.
   */
  public NdExternalProperty lookupStaticProperty(String name)
  {
    NdExternalProperty property = findDeclaredStaticProperty(name);
    if (property == null)
    {
      NdExternalClass[] declaredInterfaces = getDeclaredInterfaces();
      for (int i = 0; i < declaredInterfaces.length; i++)
      {
        property = declaredInterfaces[i].lookupStaticProperty(name);
        if (property != null) {
          break;
        }
      }
    }
    if (property == null)
    {
      NdExternalClass superclass = getSuperclass();
      if (superclass != null) {
        property = superclass.lookupStaticProperty(name);
      }
    }
    return property;
  }
  
  private NdExternalProperty findDeclaredStaticProperty(String name)
  {
    NdExternalProperty property = null;
    NdExternalProperty[] declaredProperties = getDeclaredStaticProperties();
    for (int i = 0; i < declaredProperties.length; i++)
    {
      NdExternalProperty declaredProperty = declaredProperties[i];
      if (declaredProperty.getName().equals(name))
      {
        property = declaredProperty;
        break;
      }
    }
    return property;
  }
  
  /**
   * Each concrete subclass supplies the BOM support object it works with.
   */
  abstract NdPromBomSupport getBomSupport();
  
  /**
   * Each creation and mapping variant wraps NdObjectModelNotBoundException in an
   * InvocationTargetException, so callers find the unbound cause through getCause.
   */
  public NdExternalObject createInstance(NdExecutionContext context, Object resolver, Object callback)
    throws InvocationTargetException
  {
    throw new InvocationTargetException(new NdObjectModelNotBoundException());
  }
  
  public NdExternalObject mapInstance(NdExecutionContext context, Object source, Object[] trace, Object callback)
    throws InvocationTargetException
  {
    throw new InvocationTargetException(new NdObjectModelNotBoundException());
  }
  
  public NdExternalObject mapInstance(NdExecutionContext context, Object source, Object callback)
    throws InvocationTargetException
  {
    throw new InvocationTargetException(new NdObjectModelNotBoundException());
  }
  
  public NdExternalObject mapTransientInstance(NdExecutionContext context, Object parent, Object[] parentLabels, Object source)
    throws InvocationTargetException
  {
    throw new InvocationTargetException(new NdObjectModelNotBoundException());
  }
  
  public NdExternalObject mapTransientInstance(NdExecutionContext context, Object source, Object callback)
    throws InvocationTargetException
  {
    throw new InvocationTargetException(new NdObjectModelNotBoundException());
  }
  
  /**
   * Does nothing, since no instance can ever be mapped here.
   */
  public void unmapInstance(NdExecutionContext context, Object instance) {}
  
  /**
   * Returns no group at this level. getContainingSrlProjectItems casts this result, so an override
   * that returns a group not of type NdPromSrlProjectItems makes that cast throw
   * ClassCastException.
   */
  public NdPromGroup getContainingGroup()
  {
    return null;
  }
  
  /**
   * With the base getContainingGroup, the cast applies to null and yields null.
   */
  public NdPromSrlProjectItems getContainingSrlProjectItems()
  {
    return (NdPromSrlProjectItems)getContainingGroup();
  }
}
