/*
 * Shared base for date list nodes: NdDate values pass straight through to the instantiation list's
 * conversions with casts, and list elements are wrapped as NdDateValueNode items.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public abstract class NdDateValueListNodeBase extends NdValueListNodeBase
{
protected NdDateValueListNodeBase(NdInstantiationList inInstantiationList)
    {super(inInstantiationList);}

protected NdDateValueListNodeBase(NdInstanceNode inInstanceNode)
    {super(inInstanceNode);}

protected NdDateValueListNodeBase()
    {}

public String[] getAllowedDisplayValues()
    {return (String[])(getInstantiationList().getAllowedDisplayValues());}

/**
 * The cast requires the list to return an array whose runtime type is NdDate[] or a subtype, not
 * only an Object[] holding dates.
 */
public NdDate[] getAllowedValues()
    {return (NdDate[])(getInstantiationList().getAllowedJavaValues());}

public String convertValueToString(NdDate inValue)
    {return getInstantiationList().convertJavaObjectToString(inValue);}

public NdDate convertStringToValue(String inDisplayValue)
    {return (NdDate)(getInstantiationList().convertStringToJavaObject(inDisplayValue));}

/**
 * Wraps without verification, since elements come from this node's own list.
 */
NdDateValueNode wrapInstance(NdValuedInstance inValuedInstance)
    {return new NdDateValueNode(inValuedInstance, false);}

/**
 * inIndex is a view position, translated to the list index before lookup.
 */
public NdDateValueNode getItem(int inIndex)
    {return wrapInstance((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(inIndex)));}

public void remove(NdDateValueNode inNode)
    {super.removeNode(inNode);}

/**
 * The descriptor for this base class has the same parents, element type and flag as
 * dateListNodeType.
 */
static final NdInstanceNodeType dateListNodeBaseType = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdDateValueListNodeBase",
        new String[] {"com.quarilix.template.deploy.NdObjectValueListNode",
                      "com.quarilix.template.deploy.NdObjectModifiableListNode"},
        NdDateValueNode.nodeType, false);
}
