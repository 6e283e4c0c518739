package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * Unchecked, so run and main can let it escape without declaring it.
 */
public class NdDecTableExImOfflineException extends RuntimeException {
  /**
   * Constructor of NdDecTableExImOfflineException
   */
  public NdDecTableExImOfflineException() {

  }

  /**
   * Constructor of NdDecTableExImOfflineException
   * @param msg message describing the exception
   */
  public NdDecTableExImOfflineException(String msg) {
    super(msg);
  }

}
