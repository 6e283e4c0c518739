/*
 * Checked exception with an optional detail message passed on to Exception.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorWarningException extends Exception {

  public NdMetaphorWarningException() {
  }

  public NdMetaphorWarningException(String s) {
     super(s);
  }

} // End NdMetaphorWarningException class.
