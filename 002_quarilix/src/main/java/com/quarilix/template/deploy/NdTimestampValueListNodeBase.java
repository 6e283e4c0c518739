/*
 * Gives an NdInstantiationList of timestamp values a typed interface. Each accessor fetches the
 * wrapped list through getInstantiationList and casts the list's untyped results, such as allowed
 * values, conversions and elements, to NdTimestamp or String. Indexes passed to getItem are view
 * positions, which getView().getListIndex maps to list positions before lookup. Elements come back
 * as NdTimestampValueNode through wrapInstance, which subclasses also use for their own add and
 * lookup operations.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Modifiable Java wrapper node around an {@link NdTimestampList
 * NdTimestampList}.
 **/
public abstract class NdTimestampValueListNodeBase
  extends NdValueListNodeBase
{

  protected NdTimestampValueListNodeBase(NdInstantiationList list) {
    super(list);
  }

  protected NdTimestampValueListNodeBase(NdInstanceNode node) {
    super(node);
  }

  protected NdTimestampValueListNodeBase() {
    super();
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
    // Checking first means a node of the wrong type is refused before the parent stores its list
    // and view.
    NdInstanceNode.checkType(nodeType, node.toInstantiationElement(), true);
    super.setBLAZE_DelegateNode(node);
  }

  public String [] getAllowedDisplayValues() {
    NdInstantiationList list = this.getInstantiationList();
    // The cast requires the list to return a real String[] at runtime; any other array type raises
    // ClassCastException here.
    return (String[]) list.getAllowedDisplayValues();
  }

  public NdTimestamp [] getAllowedValues() {
    NdInstantiationList list = this.getInstantiationList();
    return (NdTimestamp[]) list.getAllowedJavaValues();
  }

  public String convertValueToString(NdTimestamp value) {
    NdInstantiationList list = this.getInstantiationList();
    return list.convertJavaObjectToString(value);
  }

  public NdTimestamp convertStringToValue(String string) {
    NdInstantiationList list = this.getInstantiationList();
    return (NdTimestamp) list.convertStringToJavaObject(string);
  }

  /**
   * Passing false skips the type check for each element taken from this list.
   */
  NdTimestampValueNode wrapInstance(NdValuedInstance elem) {
    return new NdTimestampValueNode(elem, false);
  }

  public NdTimestampValueNode getItem(int index) {
    NdInstantiationList list = this.getInstantiationList();
    // The index is a position in the view, not in the list: if a filtering view maps view index 0
    // to list index 3, the element at list index 3 is returned.
    return wrapInstance((NdValuedInstance)
      list.getElement(this.getView().getListIndex(index)));
  }

  /**
   * The list is asked to remove the node's element; if it is not a child of this list,
   * removeElementFrom throws NdInstantiationRuntimeException.
   */
  public void remove(NdTimestampValueNode node) {
    super.removeNode(node);
  }

  /**
   * Type descriptor of the node
   */
  final static NdInstanceNodeType nodeType =
    new NdInstanceNodeType(
      "com.quarilix.template.deploy.NdTimestampValueListNodeBase",
      new String[] {
        "com.quarilix.template.deploy.NdObjectValueListNode",
        "com.quarilix.template.deploy.NdObjectModifiableListNode"
      },
      NdTimestampValueNode.nodeType,
      false
    );
}
