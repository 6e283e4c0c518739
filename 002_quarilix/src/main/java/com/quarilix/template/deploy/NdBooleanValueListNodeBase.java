/*
 * Shared base for boolean list and selection nodes: it converts between the instantiation list's
 * Object values and Java booleans through NdBooleanValueNode's static helpers, and wraps list
 * elements as NdBooleanValueNode items.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public abstract class NdBooleanValueListNodeBase extends NdValueListNodeBase
{
protected NdBooleanValueListNodeBase(NdInstantiationList inInstantiationList)
    {super(inInstantiationList);}

protected NdBooleanValueListNodeBase(NdInstanceNode inInstanceNode)
    {super(inInstanceNode);}

protected NdBooleanValueListNodeBase()
    {}

public String[] getAllowedDisplayValues()
    {return (String[])(getInstantiationList().getAllowedDisplayValues());}

/**
 * An allowed value maps to true only if it equals Boolean.TRUE, so {TRUE, null} becomes {true,
 * false}.
 */
public boolean[] getAllowedValues()
    {
    Object[] anAllowedValues = getInstantiationList().getAllowedJavaValues();
    int aLength = anAllowedValues.length;
    boolean[] aBooleanArray = new boolean[aLength];
    for (int I = 0; I < aLength; ++I)
        aBooleanArray[I] = NdBooleanValueNode.objectToBoolean(anAllowedValues[I]);
    return aBooleanArray;
    }

public String convertValueToString(boolean inValue)
    {return getInstantiationList().convertJavaObjectToString(NdBooleanValueNode.booleanToObject(inValue));}

public boolean convertStringToValue(String inDisplayValue)
    {return NdBooleanValueNode.objectToBoolean(getInstantiationList().convertStringToJavaObject(inDisplayValue));}

/**
 * Wraps without type verification, since elements come from this node's own list.
 */
NdBooleanValueNode wrapInstance(NdValuedInstance inValuedInstance)
    {return new NdBooleanValueNode(inValuedInstance, false);}

/**
 * inIndex is a view position, translated to the list index before lookup.
 */
public NdBooleanValueNode getItem(int inIndex)
    {return wrapInstance((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(inIndex)));}

public void remove(NdBooleanValueNode inNode)
    {super.removeNode(inNode);}
}
