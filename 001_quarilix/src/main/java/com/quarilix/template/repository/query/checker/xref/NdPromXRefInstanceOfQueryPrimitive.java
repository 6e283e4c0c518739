package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * Determines if the argument is an instance of the target class. Return true if the argument is an
 * instance of the target class or if the argument is an instance of a class that is a subclass of
 * the target class.
 */
public class NdPromXRefInstanceOfQueryPrimitive
  extends NdPromAbstractXRefQueryPrimitive
{

  /**
   * 
   * @param argument -
   *           The class that is the subclass, if any, of the second class parameter.
   * @param target -
   *           The class that is the superclass, if any, of the first class parameter.
   * 
   * @return true if the first class parameter is the second class parameter, a subclass of it,
   *         or the second class parameter is the object class; false otherwise.
   * @throws NdRomQueryException
   */
  private boolean isSubclassOf(NdPromClass argument, NdPromClass target)
    throws NdRomQueryException
  {
    boolean result = false;

    // The locals are crossed: argumentName holds the target's name, and targetName holds the
    // argument's. Classes are compared by name, not by identity.
    String argumentName = target.getName();
    String targetName = argument.getName();
    if (targetName.equals(argumentName))
    {
      result = true;
    }
    else if (argumentName.equals(OBJECT_LOWER))
    {
      result = true;
    }
    else if (argumentName.equals(OBJECT_UPPER))
    {
      result = true;
    }
    else
    {
      // Otherwise the argument's superclass chain is climbed. It stops at a null superclass or at
      // one that is not an NdPromClass. Example: with A extends B extends C, isSubclassOf(A, C)
      // tests A, then B, then C, and returns true.
      NdExternalClass superclass = argument.getSuperclass();
      if (superclass != null && superclass instanceof NdPromClass &&
        isSubclassOf((NdPromClass) superclass, target))
      {
        result = true;
      }
    }
    return result;
  }

  /**
   * Matches when the instance's type name equals the class name or the class is named "object" or
   * "Object". It also matches when that type resolves to a subclass of the class.
   */
  private boolean isInstanceOf(NdPromSrlNamedObject potentialInstance,
    NdPromClass instanceType) throws NdRomQueryException
  {
    boolean result = false;

    String targetName = instanceType.getName();
    String instanceTypeName = 
      getLookup().getTypeName( potentialInstance.getSrlGenericType() );

    if (instanceTypeName.equals(targetName))
    {
      result = true;
    }
    else if (targetName.equals(OBJECT_LOWER))
    {
      result = true;
    }
    else if (targetName.equals(OBJECT_UPPER))
    {
      result = true;
    }
    else
    {
      // A type name that resolves to nothing or to a non-class yields false.
      Object object = lookupElement(instanceTypeName);
      if (object != null && object instanceof NdPromClass &&
        isSubclassOf((NdPromClass) object, instanceType))
      {
        result = true;
      }
    }
    return result;
  }

  @Override
  protected boolean executeInternal() throws NdRomQueryException
  {
    // Only an NdPromClass target with an SRL named object argument can match.
    boolean result = false;

    Object target = getTarget();
    if (target instanceof NdPromClass)
    {
      NdPromClass instanceType = (NdPromClass) target;

      Object potentialInstance = getArgument();
      if (potentialInstance instanceof NdPromSrlNamedObject)
      {
        if( isInstanceOf(
          (NdPromSrlNamedObject) potentialInstance, instanceType ) )
        {
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public boolean isApplicable(Object potentialTarget)
  {
    return NdPromQueryUtil.instanceOfClassNotEnumeration(potentialTarget);
  }

  private final static String OBJECT_LOWER = "object";
  private final static String OBJECT_UPPER = "Object";

  @Override
  public boolean checkMatch(Object object, Object potentialArgument)
    throws NdRomQueryException
  {
    // Always false. The result comes from executeInternal alone.
    return false;
  }
}
