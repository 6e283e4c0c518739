package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModifiedException;

/**
 * The NdDecTableModifiedException is an NdMetaphorModifiedException where the event is
 * the result of a modification to the table.
 */
public class NdDecTableModifiedException extends NdMetaphorModifiedException {
  /**
   * -1 means no index was given. Only the two-argument constructor sets another value.
   */
  private int modifiedIndex = -1;

  /** Creates a new instance of NdDecTableModifiedException */
  public NdDecTableModifiedException() {
  }

  public NdDecTableModifiedException(String mess) {
    super(mess);

  }

  public NdDecTableModifiedException(String mess, int index) {
    super(mess);
    modifiedIndex = index;

  }

  public int getModifiedIndex() {
    return modifiedIndex;
  }

}
