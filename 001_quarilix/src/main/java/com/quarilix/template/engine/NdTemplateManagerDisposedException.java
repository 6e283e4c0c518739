package com.quarilix.template.engine;

/**
 * Thrown when the caller attempts to access data in a disposed template manager.
 *
 */
public class NdTemplateManagerDisposedException
  extends
    NdTemplateRuntimeException
{
  public NdTemplateManagerDisposedException()
  {
    super();
  }

  /**
   * Always returns the same resource text, whatever the exception was built with.
   */
  public String getMessage()
  {
    return NdStrings.getString("IllegalAttemptToResolveReference"); //$NON-NLS-1$
  }
}
