/*
 * Exposes an instantiation list of dates as a typed, modifiable list node whose items are
 * NdDateValueNode wrappers. The checked constructor and setBLAZE_DelegateNode both run the list
 * through checkType with dateListNodeType before the superclass takes it. The one-argument list
 * constructor always asks for verification, and the no-argument constructor sets no list. add
 * appends a new element and addAt inserts one at the list position the view maps the given index
 * to; each returns the new element wrapped.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdDateValueListNode extends NdDateValueListNodeBase
{
public NdDateValueListNode(NdInstantiationList inInstantiationList, boolean inVerifyTypes)
    {
    super((NdInstantiationList)NdInstanceNode.checkType(dateListNodeType, inInstantiationList, inVerifyTypes));
    }

public NdDateValueListNode(NdInstantiationList inInstantiationList)
    {this(inInstantiationList, true);}

public NdDateValueListNode(NdInstanceNode inInstanceNode)
    {super(inInstanceNode);}

public NdDateValueListNode()
    {}

public void setBLAZE_DelegateNode(NdInstanceNode inInstanceNode)
    {
    // Verification is always requested here, before the superclass replaces the delegate.
    NdInstanceNode.checkType(dateListNodeType, inInstanceNode.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(inInstanceNode);
    }

public NdDateValueNode add()
    {return wrapInstance((NdValuedInstance)NdObjectModifiableListNode.appendNewElement(getInstantiationList()));}

public NdDateValueNode addAt(int inIndex)
    {return wrapInstance((NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(),
                                                                                    getView().getListIndex(inIndex)));}
public NdInstanceNodeType getBLAZE_NodeType()
    {return dateListNodeType;}

/**
 * Request parameter names for the add operations, the same strings the boolean list node uses.
 */
public String getPARAM_Add()
    {return "blaze_op_add";}

public String getPARAM_AddAt()
    {return "blaze_op_addAt";}

/**
 * The descriptor holds this class's name, the generic list types it stands for, the date element
 * type and a false flag.
 */
static final NdInstanceNodeType dateListNodeType = new NdInstanceNodeType("com.quarilix.template.deploy.NdDateValueListNode",
                                                                             new String[] {"com.quarilix.template.deploy.NdObjectValueListNode",
                                                                                           "com.quarilix.template.deploy.NdObjectModifiableListNode"},
                                                                             NdDateValueNode.nodeType,
                                                                             false);
}
