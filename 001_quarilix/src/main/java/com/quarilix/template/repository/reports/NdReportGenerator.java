/*
 * Base for report generators: subclasses implement generateReport for an NdReportDetails and can
 * use a per-instance string buffer pool, copy file-generation exceptions into the details, and
 * time sections of work.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLocalizedConstants;

public abstract class NdReportGenerator implements NdReportConstants {
	private NdStringBufferPool stringBufferPool = new NdStringBufferPool();
	protected NdStringBufferPool getStringBufferPool() {
		return stringBufferPool;
	}
	
	protected void storeFileGenerationExceptions(NdReportDetails details, Exception[] exceptions) {
		for (int i = 0; i < exceptions.length; i++) {
			details.addException(exceptions[i]);
		}
	}

	public abstract NdHashMap generateReport(NdReportDetails details) throws NdReportException;
	
	// ------------------------------ timer utils ---------------------------------------------------
	private long startTime;

	protected void startTimer() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Prints to standard error the milliseconds elapsed since the last startTimer call.
	 */
	protected void stopTimer(String segment) {
		System.err.println("## elapsed Time for " + segment + NdLocalizedConstants.getColon() + (System.currentTimeMillis() - startTime));
	}
}
