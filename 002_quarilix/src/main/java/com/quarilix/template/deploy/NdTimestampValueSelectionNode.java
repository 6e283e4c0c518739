package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Modifiable Java wrapper node around an {@link NdTimestampSelection
 * NdTimestampSelection} instance.
 **/
public class NdTimestampValueSelectionNode
  extends NdTimestampValueListNodeBase
{

  /**
   * Constructs an NdTimestampValueSelectionNode node from an NdInstantiationList.
   *
   * @param list the NdInstantiationList instance to access as a
   * NdObjectSelection
   * 
   * @param checkTypes flag indicating whether to perform a type
   * check.
   **/
  public NdTimestampValueSelectionNode(NdInstantiationList list,
                                      boolean checkTypes)
  {
    // The list is checked against the selection descriptor before the base constructor stores it.
    // Passing false for checkTypes skips the check.
    super(
      (NdInstantiationList)
      NdInstanceNode.checkType(nodeType6, list, checkTypes)
    );
  }

  /**
   * Constructs an NdTimestampValueSelectionNode node from an
   * NdInstantiationList instance.
   *
   * @param list the NdInstantiationList instance to access as an
   * NdObjectSelection.
   **/
  public NdTimestampValueSelectionNode(NdInstantiationList list) {
    this(list, true);
  }

  /**
   * Constructs an NdTimestampValueSelectionNode node from another
   * NdInstanceNode instance.
   *
   * @param node the node holding the instance to wrap.
   **/
  public NdTimestampValueSelectionNode(NdInstanceNode node) {
    super(node);
  }

  public NdTimestampValueSelectionNode() {
    super();
  }

  /**
   * Sets the NdInstantance node to be wrapped. Throws {@link
   * NdWrongInstantiationTypeException NdWrongInstantiationTypeException} if
   * the delegate instance is the wrong type.
   *
   * @param node the node holding the instance to wrap.
   **/
  public void setBLAZE_DelegateNode(NdInstanceNode node) {
    // This is checked against the selection descriptor first, then against the base descriptor by
    // the super call.
    NdInstanceNode.checkType(nodeType6, node.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(node);
  }

  public NdInstanceNodeType getBLAZE_NodeType() {
    return nodeType6;
  }

  /**
   * Get an indexed node by value.
   *
   * @param value the value to get.
   *
   * @return the indexed node as a {@link NdTimestampValueNode
   * NdTimestampValueNode}, or null if not found.
   **/
  public NdTimestampValueNode tryGetItemByValue(NdTimestamp value) {
    NdValuedInstance elem;
    NdTimestampValueNode node;
    
    node = null;
    // Only elements visible in the current view are searched, and the first match in view order
    // wins. A value held only by hidden elements yields null.
    elem = this.findByValueInView(value);
    if (elem != null) {
      node = wrapInstance(elem);
    }
    return node;
  }

  /**
   * Get an indexed node by a display value.
   *
   * @param displayValue the display value to get.
   *
   * @return the indexed node, or null if not found.
   **/
  public NdTimestampValueNode tryGetItemByDisplayValue(String displayValue) {
    NdValuedInstance elem;
    NdTimestampValueNode node;
    
    node = null;
    // The search is view-limited and returns the first match. Unlike getItemByDisplayValue, it
    // returns null instead of throwing.
    elem = this.findByDisplayValueInView(displayValue);
    if (elem != null) {
      node = wrapInstance(elem);
    }
    return node;
  }

  /**
   * Get an indexed node by value.
   *
   * @param value the value to get.
   *
   * @return the indexed node.
   *
   * @exception IndexOutOfBoundsException if not found.
   **/
  public NdTimestampValueNode getItemByValue(NdTimestamp value) {
    // Throws IndexOutOfBoundsException, with the list path and value, when no element in the view
    // holds the value.
    return wrapInstance(this.getByValue(value));
  }

  /**
   * Get an indexed node by a display value.
   *
   * @param displayValue the display value to get.
   *
   * @return the indexed node.
   *
   * @exception IndexOutOfBoundsException if not found.
   **/
  public NdTimestampValueNode getItemByDisplayValue(String displayValue) {
    // The lookup is limited to the view and throws IndexOutOfBoundsException when nothing matches.
    return wrapInstance(this.getByDisplayValue(displayValue));
  }

  /**
   * Add a new node at the end of the list with the specified value.
   *
   * @param value the value to add
   *
   * @return the node added.
   **/
  public NdTimestampValueNode addValue(NdTimestamp value) {
    NdInstantiationList container = this.getInstantiationList();
    NdValuedInstance elem =
      (NdValuedInstance) NdListNode.createListElement(container);
    
    // The element joins the list before its value is set. The value conversion therefore runs on
    // an element already in the container.
    container.addElement(elem);
    elem.setFromJavaObject(value);

    return wrapInstance(elem);
  }

  /**
   * Insert a new node at the specified position with the specified
   * value.
   *
   * @param value the value to add
   *
   * @param index position at which to add.
   *
   * @return the node added.
   **/
  public NdTimestampValueNode addValueAt(NdTimestamp value, int index) {
    NdInstantiationList container = this.getInstantiationList();
    NdValuedInstance elem =
      (NdValuedInstance) NdListNode.createListElement(container);
    
    // index is a view position mapped to the underlying list position. The element is inserted
    // first, then given its value.
    container.insertElementAt(elem, this.getView().getListIndex(index));
    elem.setFromJavaObject(value);

    return wrapInstance(elem);
  }

  /**
   * Add a new node at the end of the list with the specified display value.
   *
   * @param displayValue the displays value to add
   *
   * @return the node added.
   **/
  public NdTimestampValueNode addDisplayValue(String displayValue) {
    NdInstantiationList container = this.getInstantiationList();
    NdValuedInstance elem =
      (NdValuedInstance) NdListNode.createListElement(container);
    
    container.addElement(elem);
    // The display string is converted by the element itself. Conversion happens after the element
    // is already in the list.
    elem.setFromDisplayValue(displayValue);

    return wrapInstance(elem);
  }

  /**
   * Insert a new node at the specified position with the specified
   * display value.
   *
   * @param displayValue the display value to add.
   *
   * @param index position at which to add.
   *
   * @return the node added.
   **/
  public NdTimestampValueNode addDisplayValueAt(String displayValue, int index) {
    NdInstantiationList container = this.getInstantiationList();
    NdValuedInstance elem =
      (NdValuedInstance) NdListNode.createListElement(container);
    
    // The view index is mapped before the insert. The display value is applied only after the
    // element is in place.
    container.insertElementAt(elem, this.getView().getListIndex(index));
    elem.setFromDisplayValue(displayValue);

    return wrapInstance(elem);
  }

  /**
   * These overrides widen the protected base methods to public, so selection nodes expose the
   * remove operations.
   */
  public String getPARAM_RemoveDisplayValue() {
    return super.getPARAM_RemoveDisplayValue();
  }

  public String getPARAM_RemoveValue() {
    return super.getPARAM_RemoveValue();
  }

  public String getACTION_RemoveValue(String formName) {
    return super.getACTION_RemoveValue(formName);
  }

  public String getACTION_RemoveDisplayValue(String formName) {
    return super.getACTION_RemoveDisplayValue(formName);
  }

  /**
   * Type descriptor of the node
   */
  final static NdInstanceNodeType nodeType6 =
    new NdInstanceNodeType(
      "com.quarilix.template.deploy.NdTimestampValueSelectionNode",
      new String[] {
        "com.quarilix.template.deploy.NdObjectValueSelectionNode",
        "com.quarilix.template.deploy.NdObjectSelectionNode"
      },
      NdTimestampValueNode.nodeType,
      true
    );
}
