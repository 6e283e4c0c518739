/*
 * Rethrows each NdRomException it receives unchanged, so every filtering error reaching it
 * propagates to the caller.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.repository.NdRomException;

public class NdStrictFilterExceptionHandler implements NdFilterExceptionHandler {
   public void handleException(NdRomException p_exception) throws NdRomException {
      throw p_exception;
   }
}
