package com.quarilix.template.deploy;

/**
 * Exception thrown when a node type cannot be determined.
 *
 **/
public class NdUnknownNodeRuntimeException extends RuntimeException {
  /**
   * An unchecked exception, so callers need not declare it.
   */
  public NdUnknownNodeRuntimeException(String message) {
    super(message);
  }
}
