/*
 * Presents one valued template instance as a date node. Storage, parsing and formatting go to an
 * NdObjectValueNode delegate, whose results are cast to NdDate or String. The typed constructors
 * and setBLAZE_DelegateNode set the delegate. After the no-argument constructor it stays null, and
 * only getBLAZE_NodeName and toString check for that.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class NdDateValueNode extends NdValueNode
{
public NdDateValueNode(NdValuedInstance inValuedInstance, boolean inVerifyNodeType)
    {
    // The check happens here, so the delegate is built with verification off.
    NdInstanceNode.checkType(nodeType, inValuedInstance, inVerifyNodeType);
    delegate = new NdObjectValueNode(inValuedInstance, false);
    }

public NdDateValueNode(NdValuedInstance inValuedInstance)
    {this(inValuedInstance, true);}

public NdDateValueNode(NdInstanceNode inNode)
    {setBLAZE_DelegateNode(inNode);}

public NdDateValueNode()
    {}

public void setBLAZE_DelegateNode(NdInstanceNode inNode)
    {
    // Unlike the typed constructor, this path always verifies the node's instantiation element.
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

public NdDate getValue()
    {return (NdDate)delegate.getValue();}

public void setValue(NdDate inValue)
    {delegate.setValue(inValue);}

public String getDisplayValue()
    {return (String)delegate.getDisplayValue();}

public void setDisplayValue(String inDisplayValue)
    {delegate.setDisplayValue(inDisplayValue);}

public NdDate getDefaultValue()
    {return (NdDate)delegate.getDefaultValue();}

public String getDefaultDisplayValue()
    {return (String)delegate.getDefaultDisplayValue();}

public String[] getAllowedDisplayValues()
    {return (String[])delegate.getAllowedDisplayValues();}

/**
 * The cast requires the delegate to return an array whose runtime type is NdDate[], not a plain
 * Object[].
 */
public NdDate[] getAllowedValues()
    {return (NdDate[])delegate.getAllowedValues();}

public String convertValueToString(NdDate inValue)
    {return delegate.convertValueToString(inValue);}

public NdDate convertStringToValue(String inDisplayValue)
    {return (NdDate)delegate.convertStringToValue(inDisplayValue);}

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
        "com.quarilix.template.deploy.NdDateValueNode",
        new String[] {"com.quarilix.template.deploy.NdObjectValueNode"});
}
