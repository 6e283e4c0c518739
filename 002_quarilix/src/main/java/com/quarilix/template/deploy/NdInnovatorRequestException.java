/*
 * Exception used by request processing and by building views of items added by a request; each
 * constructor forwards an optional message and an optional wrapped cause to NdWrappedException.
 */
package com.quarilix.template.deploy;

import com.quarilix.util.NdWrappedException;

public class NdInnovatorRequestException extends NdWrappedException {
  public NdInnovatorRequestException() {
  }

  public NdInnovatorRequestException(Throwable wrapped) {
    super(wrapped);
  }

  public NdInnovatorRequestException(String msg) {
    super(msg);
  }

  public NdInnovatorRequestException(String msg, Throwable wrapped) {
    super(msg, wrapped);
  }
}
