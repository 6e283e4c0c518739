/*
 * Receives a command's start, each stdout and stderr line one per call, and its exit code.
 */
package com.quarilix.repository.scm;

public interface NdScmCommandListener {

	public void onCommandStarted();

	public void onCommandFinished(int exitCode);

	public void onOutput(java.lang.String data);

	public void onError(java.lang.String data);
}
