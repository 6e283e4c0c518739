package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.repository.NdRomException;

/**
 * Filter exception handler.
 * 
 */
public interface NdFilterExceptionHandler {

  /**
   * Handles a (ROM) exception.
   * 
   * @param e
   *          the exception
   * @throws NdRomException
   *           if it is unable to handle the exception
   */
  public void handleException(NdRomException e) throws NdRomException;
}
