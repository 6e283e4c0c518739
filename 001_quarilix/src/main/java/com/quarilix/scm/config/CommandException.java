/*
 * An NdScmException for a command process that cannot be run, keeping the IOException as its
 * cause.
 */
package com.quarilix.scm.config;

import java.io.IOException;

/**
 * Raised when the process of a source control command cannot be run.
 */
public class CommandException extends NdScmException
{
  public CommandException(String message, IOException cause)
  {
    super(message, cause);
  }
}
