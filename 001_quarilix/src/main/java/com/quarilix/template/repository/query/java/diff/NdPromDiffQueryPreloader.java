/*
 * Declares a lookup from a target config to a repository entry, plus a no-argument cleanup call,
 * and both can fail with NdRomQueryException.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.query.NdRomQueryException;

public interface NdPromDiffQueryPreloader {

	public NdPromEntry getTarget( NdPromDiffQueryTargetConfig config )
			throws NdRomQueryException;

	public void cleanup() throws NdRomQueryException;

}
