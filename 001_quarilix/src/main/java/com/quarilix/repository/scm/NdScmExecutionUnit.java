/*
 * An SCM command that also holds further SCM commands, returned as an array.
 */
package com.quarilix.repository.scm;

public interface NdScmExecutionUnit extends NdScmCommand {

	public NdScmCommand[] getScmCommands();

}
