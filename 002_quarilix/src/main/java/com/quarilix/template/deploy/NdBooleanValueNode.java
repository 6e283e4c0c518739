/*
 * Presents one valued template instance as a boolean node. All storage and conversion go to an
 * NdObjectValueNode delegate, and this class translates between Boolean objects and primitive
 * booleans. The typed constructors or setBLAZE_DelegateNode set the delegate. The no-argument
 * constructor leaves it null, and only getBLAZE_NodeName and toString check for that. The list and
 * selection nodes in this package use the static conversions too.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class NdBooleanValueNode extends NdValueNode
{
/**
 * Returns the shared Boolean constants, never new objects.
 */
static Object booleanToObject(boolean anObject)
    {
        if( anObject ) return Boolean.TRUE;
        return Boolean.FALSE;
    }

/**
 * Only an object equal to Boolean.TRUE gives true; null, Boolean.FALSE and any non-Boolean value
 * such as the string "true" give false.
 */
static boolean objectToBoolean(Object anObject)
    {
        if( Boolean.TRUE.equals(anObject) ) return true;
        return false;
    }

public NdBooleanValueNode(NdValuedInstance inValuedInstance, boolean inVerifyNodeType)
    {
    // The check happens here, so the delegate is built with verification off.
    NdInstanceNode.checkType(nodeType, inValuedInstance, inVerifyNodeType);
    delegate = new NdObjectValueNode(inValuedInstance, false);
    }

public NdBooleanValueNode(NdValuedInstance inValuedInstance)
    {this(inValuedInstance, true);}

public NdBooleanValueNode(NdInstanceNode inNode)
    {setBLAZE_DelegateNode(inNode);}

public NdBooleanValueNode()
    {}

/**
 * Unlike the typed constructor, this path always verifies the node's instantiation element before
 * wrapping it.
 */
public void setBLAZE_DelegateNode(NdInstanceNode inNode)
    {
    delegate = new NdObjectValueNode((NdValuedInstance)NdInstanceNode
            .checkType(nodeType, inNode.toInstantiationElement(), true), false);
    }

public String getBLAZE_NodeName()
    {
    String aNodeName = null;
    if (delegate != null)
        aNodeName = delegate.getBLAZE_NodeName();
    return aNodeName;
    }

public boolean getValue()
    {return objectToBoolean(delegate.getValue());}

public void setValue(boolean inValue)
    {delegate.setValue(booleanToObject(inValue));}

/**
 * The delegate's display values are cast to String.
 */
public String getDisplayValue()
    {return (String)delegate.getDisplayValue();}

public void setDisplayValue(String inDisplayValue)
    {delegate.setDisplayValue(inDisplayValue);}

public boolean getDefaultValue()
    {return objectToBoolean(delegate.getDefaultValue());}

public String getDefaultDisplayValue()
    {return (String)delegate.getDefaultDisplayValue();}

public String[] getAllowedDisplayValues()
    {return (String[])delegate.getAllowedDisplayValues();}

/**
 * Each allowed value goes through objectToBoolean, so any entry other than Boolean.TRUE becomes
 * false.
 */
public boolean[] getAllowedValues()
    {
    Object[] anAllowedValues = delegate.getAllowedValues();
    int aLength = anAllowedValues.length;
    boolean[] aBooleanArray = new boolean[aLength];
    for (int I = 0; I < aLength; ++I)
        aBooleanArray[I] = objectToBoolean(anAllowedValues[I]);
    return aBooleanArray;
    }

public String convertValueToString(boolean inValue)
    {return delegate.convertValueToString(booleanToObject(inValue));}

public boolean convertStringToValue(String inDisplayValue)
    {return objectToBoolean(delegate.convertStringToValue(inDisplayValue));}

/**
 * Returns null instead of touching a missing delegate.
 */
public String toString()
    {
    String aString = null;
    if (delegate != null)
        aString = getDisplayValue();
    return aString;
    }

public NdInstanceNodeType getBLAZE_NodeType()
    {return nodeType;}

protected NdInstantiationElement toInstantiationElement()
    {return delegate.toInstantiationElement();}

private NdObjectValueNode delegate;

/**
 * The descriptor names this class and the generic value node type it stands for.
 */
static final NdInstanceNodeType nodeType = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdBooleanValueNode",
        new String[] {"com.quarilix.template.deploy.NdObjectValueNode"});
}
