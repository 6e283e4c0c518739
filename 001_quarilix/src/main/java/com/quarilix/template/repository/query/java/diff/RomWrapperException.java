/*
 * Wraps any Throwable as an NdRomException by passing it to the superclass constructor.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdRomException;

class RomWrapperException extends NdRomException {

  RomWrapperException(Throwable thr) {
  	super(thr);
  }

}
