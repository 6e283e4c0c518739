/*
 * Exposes a template instantiation list of boolean values as a typed, modifiable list node whose
 * items are NdBooleanValueNode wrappers. The checked constructor and setBLAZE_DelegateNode both
 * run the list through checkType with booleanListNodeType before the superclass takes it. The
 * one-argument list constructor always asks for verification, and the no-argument constructor sets
 * no list. add appends a new element and addAt inserts one; each returns the new element wrapped.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdBooleanValueListNode extends NdBooleanValueListNodeBase
{
public NdBooleanValueListNode(NdInstantiationList inInstantiationList, boolean inVerifyTypes)
    {
    // Whether checkType verifies is controlled by inVerifyTypes; the result is what the superclass
    // stores.
    super((NdInstantiationList)NdInstanceNode.checkType(booleanListNodeType, inInstantiationList, inVerifyTypes));
    }

public NdBooleanValueListNode(NdInstantiationList inInstantiationList)
    {this(inInstantiationList, true);}

public NdBooleanValueListNode(NdInstanceNode inInstanceNode)
    {super(inInstanceNode);}

public NdBooleanValueListNode()
    {}

public void setBLAZE_DelegateNode(NdInstanceNode inInstanceNode)
    {
    // Here verification is always requested, and it runs before the superclass replaces the
    // delegate.
    NdInstanceNode.checkType(booleanListNodeType, inInstanceNode.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(inInstanceNode);
    }

public NdBooleanValueNode add()
    {return wrapInstance((NdValuedInstance)NdObjectModifiableListNode.appendNewElement(getInstantiationList()));}

/**
 * inIndex is a position in the current view, and getListIndex maps it to the underlying list
 * position used for insertion.
 */
public NdBooleanValueNode addAt(int inIndex)
    {return wrapInstance((NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(), getView().getListIndex(inIndex)));}

public NdInstanceNodeType getBLAZE_NodeType()
    {return booleanListNodeType;}

/**
 * Request parameter names for the two add operations.
 */
public String getPARAM_Add()
    {return "blaze_op_add";}

public String getPARAM_AddAt()
    {return "blaze_op_addAt";}

/**
 * The descriptor holds this class's name, the two generic node types it stands for, the boolean
 * element type and a false flag, whereas the selection node type passes true.
 */
static final NdInstanceNodeType booleanListNodeType = new NdInstanceNodeType("com.quarilix.template.deploy.NdBooleanValueListNode",
                                                                             new String[] {"com.quarilix.template.deploy.NdObjectValueListNode",
                                                                                           "com.quarilix.template.deploy.NdObjectModifiableListNode"},
                                                                             NdBooleanValueNode.nodeType,
                                                                             false);
}
