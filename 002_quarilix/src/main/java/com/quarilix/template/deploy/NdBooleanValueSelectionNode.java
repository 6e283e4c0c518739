/*
 * Presents a boolean instantiation list as a selection node, where items are found or added by
 * value or by display value. Boolean arguments become Boolean objects through booleanToObject
 * before they reach the list, and the instances found are wrapped as NdBooleanValueNode. The try
 * lookups return null when nothing matches. getItemByValue and getItemByDisplayValue pass their
 * lookup result straight to wrapInstance. Each add method creates an element from the list, places
 * it, and only then sets its value.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdBooleanValueSelectionNode extends NdBooleanValueListNodeBase
{
public NdBooleanValueSelectionNode(NdInstantiationList inInstantiationList, boolean inVerifyTypes)
    {
    super((NdInstantiationList)NdInstanceNode
            .checkType(booleanSelectionNodeType, inInstantiationList, inVerifyTypes));
    }

public NdBooleanValueSelectionNode(NdInstantiationList inInstantiationList)
    {this(inInstantiationList, true);}

public NdBooleanValueSelectionNode(NdInstanceNode inInstanceNode)
    {super(inInstanceNode);}

public NdBooleanValueSelectionNode()
    {}

public void setBLAZE_DelegateNode(NdInstanceNode inInstanceNode)
    {
    // Verification is always requested here, before the superclass replaces the delegate.
    NdInstanceNode.checkType(booleanSelectionNodeType, inInstanceNode.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(inInstanceNode);
    }

public NdInstanceNodeType getBLAZE_NodeType()
    {return booleanSelectionNodeType;}

/**
 * Searches within the current view and returns null, not a node, when no instance holds the value.
 */
public NdBooleanValueNode tryGetItemByValue(boolean inValue)
    {
    NdBooleanValueNode aSelectionElement = null;
    NdValuedInstance anInstance = findByValueInView(NdBooleanValueNode.booleanToObject(inValue));
    if (anInstance != null)
        aSelectionElement = wrapInstance(anInstance);
    return aSelectionElement;
    }

/**
 * Same as the value lookup, but matches on the display string.
 */
public NdBooleanValueNode tryGetItemByDisplayValue(String inDisplayValue)
    {
    NdBooleanValueNode aSelectionElement = null;
    NdValuedInstance anInstance = findByDisplayValueInView(inDisplayValue);
    if (anInstance != null)
        aSelectionElement = wrapInstance(anInstance);
    return aSelectionElement;
    }

/**
 * Unlike tryGetItemByValue, this passes the lookup result to wrapInstance with no null check.
 */
public NdBooleanValueNode getItemByValue(boolean inValue)
    {return wrapInstance(getByValue(NdBooleanValueNode.booleanToObject(inValue)));}

public NdBooleanValueNode getItemByDisplayValue(String inDisplayValue)
    {return wrapInstance(getByDisplayValue(inDisplayValue));}

public NdBooleanValueNode addValue(boolean inValue)
    {
    NdInstantiationList anInstantiationList = getInstantiationList();
    // The list's own factory creates the element, and the element is appended before its value is
    // set, so the value is written to an element already in the list.
    NdValuedInstance anInstance = (NdValuedInstance)NdListNode.createListElement(anInstantiationList);
    anInstantiationList.addElement(anInstance);
    anInstance.setFromJavaObject(NdBooleanValueNode.booleanToObject(inValue));
    return wrapInstance(anInstance);
    }

public NdBooleanValueNode addValueAt(boolean inValue, int inIndex)
    {
    NdInstantiationList anInstantiationList = getInstantiationList();
    NdValuedInstance anInstance = (NdValuedInstance)NdListNode.createListElement(anInstantiationList);
    // inIndex is a view position, which getListIndex maps to the list position used for insertion.
    anInstantiationList.insertElementAt(anInstance, getView().getListIndex(inIndex));
    anInstance.setFromJavaObject(NdBooleanValueNode.booleanToObject(inValue));
    return wrapInstance(anInstance);
    }

public NdBooleanValueNode addDisplayValue(String inDisplayValue)
    {
    NdInstantiationList anInstantiationList = getInstantiationList();
    NdValuedInstance anInstance = (NdValuedInstance)NdListNode.createListElement(anInstantiationList);
    anInstantiationList.addElement(anInstance);
    // The instance parses the display string itself; it is not converted to a boolean first.
    anInstance.setFromDisplayValue(inDisplayValue);
    return wrapInstance(anInstance);
    }

public NdBooleanValueNode addDisplayValueAt(String inDisplayValue, int inIndex)
    {
    NdInstantiationList anInstantiationList = getInstantiationList();
    NdValuedInstance anInstance = (NdValuedInstance)NdListNode.createListElement(anInstantiationList);
    anInstantiationList.insertElementAt(anInstance, getView().getListIndex(inIndex));
    anInstance.setFromDisplayValue(inDisplayValue);
    return wrapInstance(anInstance);
    }

/**
 * These four methods forward to the superclass unchanged, restating the inherited remove parameter
 * and action names on this class.
 */
public String getPARAM_RemoveDisplayValue()
    {return super.getPARAM_RemoveDisplayValue();}

public String getPARAM_RemoveValue()
    {return super.getPARAM_RemoveValue();}

public String getACTION_RemoveValue(String inCommandKey)
    {return super.getACTION_RemoveValue(inCommandKey);}

public String getACTION_RemoveDisplayValue(String inCommandKey)
    {return super.getACTION_RemoveDisplayValue(inCommandKey);}

/**
 * The descriptor names this class, its two generic selection node types and the boolean element
 * type; its final flag is true, whereas the list node type passes false.
 */
static final NdInstanceNodeType booleanSelectionNodeType = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdBooleanValueSelectionNode",
        new String[]{"com.quarilix.template.deploy.NdObjectValueSelectionNode",
                "com.quarilix.template.deploy.NdObjectSelectionNode"},
        NdBooleanValueNode.nodeType, true);
}
