/*
 * Checked error for a denied or failed PROM authorization. Because it extends NdRomException,
 * callers that handle ROM errors catch it too.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdRomException;

public class NdPromAuthorizationException extends NdRomException
{
  public NdPromAuthorizationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public NdPromAuthorizationException(Throwable cause)
  {
    super(cause);
  }

  public NdPromAuthorizationException(String message)
  {
    super(message);
  }
}
