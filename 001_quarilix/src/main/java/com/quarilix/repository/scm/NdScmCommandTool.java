/*
 * Describes the executable, working directory, arguments and environment strings used to launch an
 * SCM process.
 */
package com.quarilix.repository.scm;

public interface NdScmCommandTool {

	public java.lang.String getExecutable();

	public java.lang.String getWorkingDirectory();

	public java.util.List getArguments();

	public java.util.List getEnvironment();

}
