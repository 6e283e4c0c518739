package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.repository.NdRomException;

import java.util.Vector;

/**
 * Accumulating filter exception handler.
 * 
 */
public class NdAccumulatingFilterExceptionHandler
    implements
    NdFilterExceptionHandler {

  /**
   * the actual exceptions
   */
  private Vector exceptions = new Vector();

  /**
   * Adds the exception to the list of exceptions encountered.
   * 
   * @param e
   *          the exception
   */
  public void handleException(NdRomException e) throws NdRomException {
    // Never rethrows, so filtering continues after every failure. Repeated exceptions are all
    // kept, in arrival order.
    this.exceptions.addElement(e);
  }

  /**
   * Gets a list of all the exceptions that were thrown.
   * 
   * @return the exceptions as an array
   */
  public NdRomException[] getExceptions() {
    // Returns a new snapshot array, empty when nothing was recorded. Exceptions added later do not
    // appear in it.
    NdRomException[] es = new NdRomException[this.exceptions.size()];
    this.exceptions.copyInto(es);
    return es;
  }

}
