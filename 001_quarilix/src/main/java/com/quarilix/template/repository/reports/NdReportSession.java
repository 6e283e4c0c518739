/*
 * Read-only view of a report run: state goes from start to running to finished, plus estimated
 * size, process count and cancel requests.
 */
package com.quarilix.template.repository.reports;

public interface NdReportSession {
	public static final int STATE_START = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int MAX_STATE = STATE_FINISHED;

	public NdReportDetails getReportDetails();

	public int getEstimatedSize();

	public int getProcessCount();

	public void requestCancel();

	public boolean isCancelRequested();
	
	public int getState();
}
