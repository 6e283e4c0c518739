package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * A selection node over a list of real values. Every type check in this class is made against
 * NODE_TYPE.
 */
public class NdRealValueSelectionNode extends
  NdRealValueListNodeBase {
  /** constructs a node from an instantiation list node.
    @param theList the instantiation list
    @param strict if the instantiation list node type must match exactly.
   */
  public NdRealValueSelectionNode(NdInstantiationList theList, boolean strict) {
    // The list is checked against NODE_TYPE before the base class receives it. The cast only
    // restores the list type of the returned element.
    super((NdInstantiationList) NdInstanceNode.checkType(NODE_TYPE, theList, strict));
  }

  /** constructs a node from an instantiation list node.
    @param theList the instantiation list
   */
  public NdRealValueSelectionNode(NdInstantiationList theList) {
    this(theList, true);
  }

  /** constructs a node from a delegate node.
    @param theDelegate the delegate node.
   */
  public NdRealValueSelectionNode(NdInstanceNode theDelegate) {
    super(theDelegate);
  }

  /** constructs a node without a delegate node.
   */
  public NdRealValueSelectionNode() {
    super();
  }

  public void setBLAZE_DelegateNode(NdInstanceNode theDelegate) {
    // The check here is always strict, even when the list constructor was called with strict
    // false. It runs before the delegate is stored, so a mismatched delegate is never set. A null
    // delegate throws NullPointerException.
    NdInstanceNode.checkType(NODE_TYPE, theDelegate.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(theDelegate);
  }

  public NdInstanceNodeType getBLAZE_NodeType() {
    return NODE_TYPE;
  }

  /** returns the item instance containing the real value.
    @param theValue the real value.
    @return the item, or null if no values matching the specified value are found.
   */
  public NdRealValueNode tryGetItemByValue(double theValue) {
    NdRealValueNode node = null;
    // The value is converted the same way addValue stores it, so the lookup compares like with
    // like.
    NdValuedInstance instance = findInstanceByValue(NdRealValueNode.toInstanceValue(theValue));
    if (instance != null) {
      node = toItemNode(instance);
    }
    return node;
  }

  /** returns the first item instance associated with the display value.
    @param theDisplayValue the display value.
    @return the item, or null if no values matching the display value are found.
   */
  public NdRealValueNode tryGetItemByDisplayValue(String theDisplayValue) {
    NdRealValueNode node = null;
    NdValuedInstance instance = findInstanceByDisplayValue(theDisplayValue);
    if (instance != null) {
      node = toItemNode(instance);
    }
    return node;
  }

  /** returns the item instance containing the real value.
    @param theValue the value.
    @throws NdInstantiationRuntimeException if no values matching the specified value are found.
   */
  public NdRealValueNode getItemByValue(double theValue) {
    // Unlike tryGetItemByValue, a missing value throws instead of returning null.
    return toItemNode(getInstanceByValue(NdRealValueNode.toInstanceValue(theValue)));
  }

  /** returns the first item instance associated with the display value.
    @param theDisplayValue the display value.
    @throws NdTemplateRuntimeException if no values matching the display value are found.
   */
  public NdRealValueNode getItemByDisplayValue(String theDisplayValue) {
    return toItemNode(getInstanceByDisplayValue(theDisplayValue));
  }

  /** adds a real value as the last value in the list.
    @param theValue the real value.
   */
  public NdRealValueNode addValue(double theValue) {
    NdInstantiationList list = getInstantiationList();
    // The item is appended before its value is set. If setFromJavaObject throws, the list still
    // holds the new item.
    NdValuedInstance item = (NdValuedInstance) NdListNode.createInstance(list);
    list.addElement(item);
    item.setFromJavaObject(NdRealValueNode.toInstanceValue(theValue));
    return toItemNode(item);
  }

  /** adds a real value at the specified index.
    @param theValue the real value.
    @param theIndex the index.
   */
  public NdRealValueNode addValueAt(double theValue, int theIndex) {
    NdInstantiationList list = getInstantiationList();
    NdValuedInstance item = (NdValuedInstance) NdListNode.createInstance(list);
    // theIndex is a view index. It is mapped to a list index before insertion.
    list.insertElementAt(item, getView().getListIndex(theIndex));
    item.setFromJavaObject(NdRealValueNode.toInstanceValue(theValue));
    return toItemNode(item);
  }

  public NdRealValueNode addDisplayValue(String theValue) {
    NdInstantiationList list = getInstantiationList();
    NdValuedInstance item = (NdValuedInstance) NdListNode.createInstance(list);
    list.addElement(item);
    item.setFromDisplayValue(theValue);
    return toItemNode(item);
  }

  public NdRealValueNode addDisplayValueAt(String theValue, int theIndex) {
    NdInstantiationList list = getInstantiationList();
    NdValuedInstance item = (NdValuedInstance) NdListNode.createInstance(list);
    list.insertElementAt(item, getView().getListIndex(theIndex));
    item.setFromDisplayValue(theValue);
    return toItemNode(item);
  }

  public String getPARAM_RemoveDisplayValue() {
    return super.getPARAM_RemoveDisplayValue();
  }

  public String getPARAM_RemoveValue() {
    return super.getPARAM_RemoveValue();
  }

  public String getACTION_RemoveValue(String theParamName) {
    return super.getACTION_RemoveValue(theParamName);
  }

  public String getACTION_RemoveDisplayValue(String theParamName) {
    return super.getACTION_RemoveDisplayValue(theParamName);
  }

  /**
   * The type name of this class, two related selection node type names, and the real value item
   * base type.
   */
  static final NdInstanceNodeType NODE_TYPE =
    new NdInstanceNodeType("com.quarilix.template.deploy.NdRealValueSelectionNode",
                           new String[] {
                             "com.quarilix.template.deploy.NdObjectValueSelectionNode",
                             "com.quarilix.template.deploy.NdObjectSelectionNode"},
                           NdRealValueNode.BASE_NODE_TYPE,
                           true);
}
