package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Modifiable Java wrapper node around an {@link NdTimestamp
 * NdTimestamp}.
 **/
public class NdTimestampValueNode 
  extends NdValueNode
{
  /**
   * Constructs an NdTimestampValueNode from a {@link
   * NdValuedInstance NdValuedInstance}.
   *
   * @param instance the instance to access as an {@link
   * NdTimestamp NdTimestamp}.
   *
   * @param checkTypes flag indicating whether to check the type of
   * the supplied instance
   **/
  public NdTimestampValueNode(NdValuedInstance instance, boolean checkTypes) {
    super();

    // The check runs only when checkTypes is true. The delegate is then built unchecked so the
    // instance is not checked a second time.
    NdInstanceNode.checkType(nodeType, instance, checkTypes);
    delegate = new NdObjectValueNode(instance, false);
  }

  /**
   * Constructs an NdTimestampValueNode from a {@link
   * NdValuedInstance NdValuedInstance}.
   *
   * @param instance the instance to access as an {@link
   * NdTimestamp NdTimestamp}.
   **/
  public NdTimestampValueNode(NdValuedInstance instance) {
    this(instance, true);
  }

  /**
   * Constructs an NdTimestampValueNode from another NdInstance node
   *
   * Throws {@link NdWrongInstantiationTypeException
   * NdWrongInstantiationTypeException} if the supplied instance is
   * not of a compatible type.
   *
   * @param node the node to build from
   **/
  public NdTimestampValueNode(NdInstanceNode node) {
    super();
    // Setting the delegate through the override means a wrong type throws before construction
    // completes.
    setBLAZE_DelegateNode(node);
  }

  /**
   * The delegate stays null until setBLAZE_DelegateNode is called. getBLAZE_NodeName and toString
   * return null, but the value accessors dereference the null delegate.
   */
  public NdTimestampValueNode() {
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
    // The check and cast run before the assignment. On failure the previous delegate stays in
    // place.
    delegate =
      new NdObjectValueNode(
        (NdValuedInstance) NdInstanceNode.checkType(nodeType, node.toInstantiationElement(), true),
        false
      );
  }

  public String getBLAZE_NodeName() {
    String bLAZE_NodeName = null;

    if (delegate != null) {
      bLAZE_NodeName = delegate.getBLAZE_NodeName();
    }
    return bLAZE_NodeName;
  }

  public NdTimestamp getValue() {
    // The cast expects the wrapped instance to hold an NdTimestamp.
    return (NdTimestamp) delegate.getValue();
  }

  public void setValue(NdTimestamp value) {
    delegate.setValue(value);
  }

  public String getDisplayValue() {
    return (String) delegate.getDisplayValue();
  }

  public void setDisplayValue(String value) {
    delegate.setDisplayValue(value);
  }

  public NdTimestamp getDefaultValue() {
    return (NdTimestamp) delegate.getDefaultValue();
  }

  public String getDefaultDisplayValue() {
    return (String) delegate.getDefaultDisplayValue();
  }

  public String [] getAllowedDisplayValues() {
    return (String[]) delegate.getAllowedDisplayValues();
  }

  public NdTimestamp [] getAllowedValues() {
    return (NdTimestamp[]) delegate.getAllowedValues();
  }

  public String convertValueToString(NdTimestamp value) {
    return delegate.convertValueToString(value);
  }

  public NdTimestamp convertStringToValue(String string) {
    return (NdTimestamp) delegate.convertStringToValue(string);
  }

  public String toString() {
    String string = null;

    if (delegate != null) {
      // This returns the display string, not the timestamp. It is null while there is no delegate.
      string = getDisplayValue();
    }
    return string;
  }
  
  public NdInstanceNodeType getBLAZE_NodeType() {
    return nodeType;
  }

  protected NdInstantiationElement toInstantiationElement() {
    return delegate.toInstantiationElement();
  }

  /**
   * Type descriptor of the node
   */
  final static NdInstanceNodeType nodeType =
    new NdInstanceNodeType(
      "com.quarilix.template.deploy.NdTimestampValueNode",
      new String[] { "com.quarilix.template.deploy.NdObjectValueNode" }
    );

  private NdObjectValueNode delegate;
}
