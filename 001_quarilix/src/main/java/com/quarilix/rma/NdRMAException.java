/*
 * A wrapping exception for this package: its constructors pass a message and/or a cause (a
 * Throwable or an NdNonJavaException) to NdWrappedException.
 */
package com.quarilix.rma;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

public class NdRMAException extends NdWrappedException {
  public NdRMAException(String message, Throwable exception) {
    super(message, exception);
  }

  public NdRMAException(Throwable exception) {
    super(exception);
  }

  public NdRMAException(String message, NdNonJavaException exception) {
    super(message, exception);
  }

  public NdRMAException(NdNonJavaException exception) {
    super(exception);
  }

  public NdRMAException(String message) {
    super(message);
  }

  public NdRMAException() {
  }

  /**
   * Returns the wrapped cause through getSourceThrowable.
   */
  public Throwable getException() {
    return getSourceThrowable();
  }
}
