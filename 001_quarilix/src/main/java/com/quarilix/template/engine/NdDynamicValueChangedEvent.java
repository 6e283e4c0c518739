/*
 * Value-change event for a dependent instance that also carries the instantiation elements
 * involved, and it passes true as the base event's last argument. The element array is copied when
 * it comes in and again on each read, so callers never share storage with the event.
 */
package com.quarilix.template.engine;

public class NdDynamicValueChangedEvent extends NdValueChangedEvent {

  /**
   * @serial
   */
  private NdInstantiationElement[] elements;


  NdDynamicValueChangedEvent (NdValuedInstance dependentInstance,
                              NdInstantiationElement[] elements,
                              String oldValue,
                              String newValue) {
    super(dependentInstance,
          oldValue,
          newValue,
          true);
    this.elements = new NdInstantiationElement[elements.length];
    System.arraycopy(elements, 0, this.elements, 0, elements.length);
  }

  public NdInstantiationElement[] getElements () {
    NdInstantiationElement[] copy = new NdInstantiationElement[elements.length];
    System.arraycopy(elements, 0, copy, 0, elements.length);
    return copy;
  }

}
