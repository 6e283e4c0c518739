/*
 * A tool kept running across commands: it supplies the marker line sent after each command, a
 * directory-change command, and the test for a completed command.
 */
package com.quarilix.repository.scm;

public interface NdScmInteractiveCommandTool extends NdScmCommandTool {
    java.lang.String getCommandMarker();

    public java.lang.String getChangeWorkingDirectoryCommand(java.lang.String workingDirectory);

    boolean hasCommandCompleted(java.lang.String line);
}
