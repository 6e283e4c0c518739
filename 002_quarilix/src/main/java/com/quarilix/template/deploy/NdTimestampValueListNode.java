package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Modifiable Java wrapper node around an {@link NdTimestampList
 * NdTimestampList}.
 **/
public class NdTimestampValueListNode
  extends NdTimestampValueListNodeBase
{

  /**
   * Constructs an NdTimestampValueListNode node from an
   * NdInstantiationList instance.
   *
   * @param list the NdInstantiationList instance to access as an
   * NdValuedInstanceList.
   *
   * @param checkTypes flag indicating whether to check the type of
   * the supplied {@link NdInstantiationList NdInstantiationList}
   * instance.
   **/
  public NdTimestampValueListNode(NdInstantiationList list,
                                 boolean checkTypes)
  {
    // checkType runs before the base constructor stores the list, so a mismatched list is rejected
    // before this node wraps it. Passing false for checkTypes skips that check.
    super(
      (NdInstantiationList)
      NdInstanceNode.checkType(nodeType5, list, checkTypes)
    );
  }

  /**
   * Constructs an NdTimestampValueListNode node from an
   * NdInstantiationList instance.
   *
   * @param list the NdInstantiationList instance to access as a
   * NdTimestamp list.
   **/
  public NdTimestampValueListNode(NdInstantiationList list) {
    // Type checking is always on here.
    this(list, true);
  }

  /**
   * Constructs an NdTimestampValueListNode node from another
   * NdInstanceNode instance.
   * Throws {@link NdWrongInstantiationTypeException
   * NdWrongInstantiationTypeException} if the supplied instance is
   * not of a compatible type, i.e. does not support NdInstantiationList.
   *
   * @param node the NdInstanceNode instance to copy
   **/
  public NdTimestampValueListNode(NdInstanceNode node) {
    // The base constructor calls setBLAZE_DelegateNode, which dispatches to this class's override.
    // The delegate is therefore checked against nodeType5 as well.
    super(node);
  }

  public NdTimestampValueListNode() {
  }

  /**
   * Sets the instance this node wraps.
   *
   * <p/>Throws {@link NdWrongInstantiationTypeException
   * NdWrongInstantiationTypeException} if the delegate instance is of
   * the wrong type.
   *
   * @param node the node holding the instance to wrap.
   **/
  public void setBLAZE_DelegateNode(NdInstanceNode node) {
    // This check uses this class's descriptor. The base override then checks against its own
    // descriptor, so a delegate must pass both.
    NdInstanceNode.checkType(nodeType5, node.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(node);
  }

  public NdTimestampValueNode add() {
    // The new element goes at the end of the underlying list, not the end of the view.
    // wrapInstance skips the type check.
    return wrapInstance(
      (NdValuedInstance)
      NdObjectModifiableListNode.appendNewElement(getInstantiationList())
    );
  }

  public NdTimestampValueNode addAt(int index) {
    // index is a position in the current view. getListIndex maps it to a position in the
    // underlying list before the insert.
    return wrapInstance(
      (NdValuedInstance)
      NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(),
                         getView().getListIndex(index))
    );
  }
  
  public NdInstanceNodeType getBLAZE_NodeType() {
    return nodeType5;
  }

  public String getPARAM_Add() {
    return "blaze_op_add";
  }

  public String getPARAM_AddAt() {
    return "blaze_op_addAt";
  }

  /**
   * Type descriptor of the node
   */
  final static NdInstanceNodeType nodeType5 =
    new NdInstanceNodeType(
      "com.quarilix.template.deploy.NdTimestampValueListNode",
      new String[] {
        "com.quarilix.template.deploy.NdObjectValueListNode",
        "com.quarilix.template.deploy.NdObjectModifiableListNode"
      },
      NdTimestampValueNode.nodeType,
      false
    );
}
