/*
 * Callback that notifyCurrentSession calls for each session update.
 */
package com.quarilix.template.repository.reports;

public interface NdReportSessionListener {
	public void onReportSessionEvent(NdReportSessionEvent event);	
}
