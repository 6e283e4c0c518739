/*
 * Defines how a source control command is run: the caller sets the environment and the command,
 * then calls execute to get the whole output as one text, which NdScmCommand.executeCommand splits
 * into lines.
 */
package com.quarilix.scm;

import com.quarilix.scm.config.NdScmCommand;
import com.quarilix.scm.config.NdScmException;

/**
 * Runs one source control command line: set the environment and the command, then execute it and
 * read back its output.
 */
public interface NdScmCommandExecution
{
  /**
   * Environment entries "name=value" for the process; null keeps the caller's environment.
   */
  public void setEnvVariables(String[] env) throws NdScmException;

  /**
   * The command given here is the one the next execute runs; NdScmCommand.executeCommand passes
   * itself here right before calling execute.
   */
  public void setCommand(NdScmCommand command) throws NdScmException;

  /**
   * Runs the command set last and returns its output text.
   */
  public String execute() throws NdScmException;
}
