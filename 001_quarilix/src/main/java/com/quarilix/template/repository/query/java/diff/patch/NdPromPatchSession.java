package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomException;

/**
 * Represents the status of executing the differences in the Diff/Query
 * window, i.e. the exceptions and messages.
 *
 */
public interface NdPromPatchSession
{
	/**
	 * Return a list of all exceptions.
	 * @return the list of exceptions or zero length array.
	 */
	public NdRomException[] getExceptions();
	
	/**
	 * Return a list of all warnings.
	 * @return the list of warnings or zero length array.
	 */
	public String[] getWarnings();
}
