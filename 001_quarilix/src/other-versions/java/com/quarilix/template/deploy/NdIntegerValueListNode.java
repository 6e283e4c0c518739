/*
 * Presents an instantiation list of integer values as a typed list node whose items are
 * NdIntegerValueNode wrappers. Constructors and setBLAZE_DelegateNode check the list against the
 * static nodeType, which has NdIntegerValueNode's type as component and is not a selection; add
 * and addAt create elements in the underlying list and wrap them through the base class's
 * wrapItem.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdIntegerValueListNode extends NdIntegerValueListNodeBase
{

  public NdIntegerValueListNode(NdInstantiationList ListObject, boolean TypeChecking) {
    // checkType runs against the static nodeType before the list reaches the base constructor;
    // TypeChecking is passed through to it.
    super((NdInstantiationList)checkType(nodeType,ListObject,TypeChecking));
  }


  public NdIntegerValueListNode(NdInstantiationList ListObject) {
    this(ListObject,true);
  }

  public NdIntegerValueListNode(NdInstanceNode objectName) {
    super(objectName);
  }

  public NdIntegerValueListNode() {
    super();
  }

  /* Delegation support   */

  public void setBLAZE_DelegateNode(NdInstanceNode obj) {
    // The delegate's element is checked against this list type before the base class stores the
    // delegate.
    checkType(nodeType,obj.toInstantiationElement(),true);
    super.setBLAZE_DelegateNode(obj);
  }

   /* Update methods */


  public NdIntegerValueNode add() {
   NdValuedInstance elmt=
      (NdValuedInstance)NdObjectModifiableListNode.addElement(getInstantiationList());
   return wrapItem(elmt);
    }

  public NdIntegerValueNode addAt(int index) {
   // The caller's index is a view position, so it is mapped to the underlying list index before
   // the element is inserted.
   NdValuedInstance elmt=(NdValuedInstance)NdObjectModifiableListNode.addElementAt(getInstantiationList(),
                                                                                   getView().getListIndex(index));
   return wrapItem(elmt);
    }


  // Get the type of object
  public NdInstanceNodeType getBLAZE_NodeType()
  {
    return nodeType;
  }
  /* Constants */


  public String getPARAM_Add() {
    return "blaze_op_add";
    }

  public String getPARAM_AddAt() {
    return "blaze_op_addAt";
    }

  /* Type definition */


  final static NdInstanceNodeType nodeType = new NdInstanceNodeType("com.quarilix.template.deploy.NdIntegerValueListNode"
, new String[]{"com.quarilix.template.deploy.NdObjectValueListNode",
"com.quarilix.template.deploy.NdObjectModifiableListNode",    },NdIntegerValueNode.nodeType,false);
}
