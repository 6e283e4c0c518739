/*
 * The checked exception of the source control commands, built on NdWrappedException from a
 * message, a cause or both; CommandException narrows it to a process that cannot be run.
 */
package com.quarilix.scm.config;

import com.quarilix.util.NdWrappedException;

/**
 * Raised when a source control command cannot be prepared or run.
 */
public class NdScmException extends NdWrappedException
{
  public NdScmException(String message)
  {
    super(message);
  }

  public NdScmException(Throwable sourceThrowable)
  {
    super(sourceThrowable);
  }

  public NdScmException(String message, Throwable sourceThrowable)
  {
    super(message, sourceThrowable);
  }
}
