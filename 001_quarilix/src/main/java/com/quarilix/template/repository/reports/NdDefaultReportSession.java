/*
 * Tracks one report run's progress, cancellation and state, and keeps a static table holding one
 * session per caller-supplied key. getInitializedSession replaces a key's session only when none
 * exists or the existing one has reached state 2. Progress increments and state changes call
 * notifyCurrentSession on the report details, and both a cancel request and reaching state 2 stop
 * the request thread.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.system.NdAsyncRequestHandlerThread;

import java.util.Hashtable;

public class NdDefaultReportSession
  implements NdReportSession{

    private NdReportDetails reportDetails;
    private boolean cancelRequested;
    private int estimatedSize;
    private int processCount;
    private int state;

    /**
     * Shared by all sessions; nothing in this class removes entries, so a finished session stays
     * until the next one for its key replaces it.
     */
    private static Hashtable sessions = new Hashtable();
    private NdAsyncRequestHandlerThread requestThread;



    public static NdDefaultReportSession getInitializedSession(NdReportDetails report
                                                    ,int reportEstimatedSize
                                                    ,Object sessionKey
                                                    ,NdAsyncRequestHandlerThread requestThread) throws NdReportException {
        NdDefaultReportSession session = (NdDefaultReportSession)sessions.get(sessionKey);
        // a new session may only start when no session exists for the key
        // or the existing one is complete (state 2)
        if (session == null || session.getState() == 2) {
            session = new NdDefaultReportSession(report, reportEstimatedSize, requestThread);
            synchronized(sessions) {
                sessions.put(sessionKey, session);
            }
        }else {
            // Reached while the stored session is in state 0 or 1, the only other states the
            // constructor and setState allow.
            throw new NdReportException(NdStrings.getMessage("ReportInProgressCannotStartNewReport"));
        }
        return session;
    }

    private NdDefaultReportSession(NdReportDetails report
                             ,int estimatedSize
                             ,NdAsyncRequestHandlerThread requestThread) {

        reportDetails = report;
        this.estimatedSize = estimatedSize;

        state = 0;
        this.requestThread = requestThread;
    }

    private void stopRequestThread() {
        // With no request thread there is nothing to stop; an interruption while stopping is
        // recorded on the report details instead of being thrown.
        try {
            if (requestThread != null) {
                requestThread.stopRunning();
            }
        }catch(InterruptedException e) {
            getReportDetails().addException(e);
        }
    }

    /**
     * @see NdReportSession#getReportDetails();
     */
    public NdReportDetails getReportDetails() {
        return reportDetails;
    }

    /**
     * @see NdReportSession#getEstimatedSize();
     */
    public int getEstimatedSize() {
        return estimatedSize;
    }

    /**
     * @see NdReportSession#getProcessCount();
     */
    public int getProcessCount() {
        return processCount;
    }

    /**
     * @see NdReportSession#requestCancel();
     */
    public void requestCancel() {
        // The flag is set first, so isCancelRequested reports true even if stopping the thread is
        // interrupted.
        cancelRequested = true;
        stopRequestThread();
    }

    /**
     * @see NdReportSession#isCancelRequested();
     */
    public boolean isCancelRequested() {
        return cancelRequested;
    }

    /**
     * @see NdReportSession#getState();
     */
    public int getState() {
        return state;
    }

    /**
     * @see NdReportSession#incrementProcessCount(int);
     */
    public void incrementProcessCount(int count) {
        // Zero or negative counts change nothing and send no notification, e.g.
        // incrementProcessCount(-3) leaves processCount as it was.
        if (count > 0) {
            processCount += count;
            getReportDetails().notifyCurrentSession();
        }
    }

    /**
     * @see NdReportSession#incrementProcessCount(int);
     */
    public void incrementProcessCount() {
        incrementProcessCount(1);
    }

    /**
     * Sets this session state flag. Values outside 0..2 are ignored.
     * A change of state notifies the current session.
     */
    protected void setState(int pState) {
        // For example, setState(5) keeps the state and notifies no one, moving from 1 to 2
        // notifies and stops the thread, and setState(2) when already 2 does nothing.
        int origState = state;
        if (pState <= 2
            && pState > -1) {
            state = pState;
        }
        if (origState != state) {
            getReportDetails().notifyCurrentSession();
            // if we have done with the session, we don't need to keep the
            // thread running anymore.
            if (state == 2) {
                stopRequestThread();
            }
        }
    }

}
