/*
 * Unchecked exception that NdInnovatorRequestHandler throws when processing a request fails; each
 * constructor passes an optional message and wrapped cause to NdWrappedRuntimeException.
 */
package com.quarilix.template.deploy;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdInnovatorRequestRuntimeException extends NdWrappedRuntimeException {
  public NdInnovatorRequestRuntimeException() {
  }

  public NdInnovatorRequestRuntimeException(Throwable wrapped) {
    super(wrapped);
  }

  public NdInnovatorRequestRuntimeException(String msg) {
    super(msg);
  }

  public NdInnovatorRequestRuntimeException(String msg, Throwable wrapped) {
    super(msg, wrapped);
  }
}
