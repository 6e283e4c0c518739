/*
 * Adapts an NdReportDetails to NdRmaReportDetails. Most calls pass straight through to it, while
 * its exceptions are wrapped in NdRMAException once and cached.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.reports.NdReportDetails;
import com.quarilix.util.NdHashMap;

/**
 * Wraps an underlying NdReportDetails.
 */
public class ReportDetailsWrapper implements NdRmaReportDetails {
    private NdReportDetails details;
    /**
     * This stays null until the first getExceptions call and then holds the wrapped array.
     */
    private NdRMAException[] exceptions = null;

    public ReportDetailsWrapper(NdReportDetails details) {
        this.details = details;
    }

    /**
     * @see com.quarilix.rma.NdRmaReportDetails#hasExceptions()
     */
    public boolean hasExceptions() {
        // This asks the wrapped details directly, not the cached array.
        return (details.hasExceptions());
    }

    /**
     * @see com.quarilix.rma.NdRmaReportDetails#getExceptions()
     */
    public NdRMAException[] getExceptions() {
        // Later calls return this same array, so changes to the wrapped details after the first
        // call are not reflected here.
        if (exceptions == null) {
            Exception[] exc = details.getExceptions();
            exceptions = new NdRMAException[exc.length];
            for (int i = 0; i < exc.length; i++) {
                exceptions[i] = new NdRMAException(exc[i]);
            }
        }
        return exceptions;
    }

    /**
     * @see com.quarilix.rma.NdRmaReportDetails#getReportContent()
     */
    public NdHashMap getReportContent() {
        return this.details.getContentMap();
    }

    /**
     * @see com.quarilix.rma.NdRmaReportDetails#getWarningMessages()
     */
    public String[] getWarningMessages() {
        return (details.getWarningMessages());
    }

    /**
     * @see com.quarilix.rma.NdRmaReportDetails#getStatusMessages()
     */
    public String[] getStatusMessages() {
        return (details.getStatusMessages());
    }

}
