package com.quarilix.verifier;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.er.NdExternalAstNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the NdVerifierCallback interface which can be used unchanged.
 * Anomalies may be filtered based on their severity via the severities passed to the constructor.
 */
public class NdStaticVerifierCallback implements NdVerifierCallback {

    /**
     * Holds NdStaticVerifierListener instances. They are notified in the order they were added,
     * and the same listener added twice is notified twice.
     */
    private List listeners;

    /**
     * Together these form a progress window. setProgressMax moves the old maximum into the
     * minimum.
     */
    private int progressMax;
    private int progressMin;

    private NdExternalAstNode container;
    private String containerName;

    /**
     * Set when any listener answers false to a status update, or by setInterrupted. The next
     * status update overwrites it.
     */
    private boolean interrupted = false;
    /**
     * Severities are matched by exact value. An empty array accepts nothing, so nothing is
     * forwarded.
     */
    private int[] severities;
    private boolean muted;

    /**
     * Creator.
     */
    public NdStaticVerifierCallback() {
        // USER_WARNING is not in this list, so a default callback never forwards user warnings.
        this(new int[] {
                                  NdVerificationMessage.USER_ERROR,
                                  NdVerificationMessage.INTERNAL_ERROR,
                                  NdVerificationMessage.ERROR,
                                  NdVerificationMessage.WARNING,
                                  NdVerificationMessage.INFO
                              });
    }

    /** Creator.
     * @param severityList array of severities that this callback is eligible to.
     *                     For other severities, the listeners will not be notified.
     */
    public NdStaticVerifierCallback(int[] severityList) {
        listeners = new ArrayList();
        progressMax = 0;
        progressMin = 0;
        container = null;
        // Until setContainer is called, forwarded anomalies are stamped with an empty container
        // name.
        containerName = "";
        severities = severityList;
        muted = false;
    }

    /** Sets the callback to mute state, so the anomalies are not forwarded to the listeners.
     * However, the "interrupted" property is still updated.
     * @param isMuted new mute value. If true, listeners are not notified.
     */
    public void setMuted(boolean isMuted) {
        muted = isMuted;
    }

    /** Returns the mute state of the callback.
     * @return the mute state of the callback.
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * Check if the severity of the anomaly according to the allowed severity array
     *
     * @param aSeverity severity of the Anomaly
     * @return boolean variable identifying if the anomaly of this severity should be concerned
     */
    private boolean isSeverityAccepted(int aSeverity) {
        boolean rs = false;

        // Linear search; the arrays are small severity lists.
        for(int i = 0; i < severities.length; i++) {
            if(aSeverity == severities[i]) {
                rs = true;
                break;
            }
        }

        return rs;
    }

    /** Returns the currently active container.
     * @return currently active container.
     */
    public NdExternalAstNode getContainer() {
        return container;
    }

    /** Sets the container active.
     * @param container container to be activated. Must not be null.
     * @param containerName textual presentation of the container. Must not be null.
     */

    public void setContainer(NdExternalAstNode container, String containerName) {

        NdAssert.assertNotNull(container);
        NdAssert.assertNotNull(containerName);
        this.container = container;
        this.containerName = containerName;

    }

    /** Returns the container name.
     *
     * @return container name.
     */
    public String getContainerName() {
        return containerName;
    }

    /** Adds a listener for verification notifications.
     * @param listener listener to be notified.
     */
    public void addListener(NdStaticVerifierListener listener) {
        listeners.add(listener);
    }

    /** Removes a listener.
     * @param listener listener to be removed.
     */
    public void removeListener(NdStaticVerifierListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fires the found anomaly to all registered listeners.
     * @param anomaly anomaly to be notified about.
     */

    public void fireAnomaly(NdVerificationMessage anomaly) {
    	// A muted callback or an unaccepted severity drops the anomaly silently. It is then
    	// neither stamped with the container name nor forwarded.
    	if(isSeverityAccepted(anomaly.getSeverity()) && !muted) {
            anomaly.setContainerName(containerName);
    	    for(Iterator ix = listeners.iterator(); ix.hasNext();) {
    		    ((NdStaticVerifierListener)ix.next()).anomalyDetected(anomaly);
    	    }
    	}
    }

    /** Fires a status update.
     * @param message status notification message.
     * @return true if all listeners want the verification to continue.
     */
    public boolean fireStatusUpdate(NdVerificationStatusMessage message) {
        boolean result = true;
        for (Iterator ix = listeners.iterator(); ix.hasNext();) {
            // The non-short-circuit &= makes every listener receive the update, even after an
            // earlier one voted to stop. With no listeners the result stays true.
            result &= ((NdStaticVerifierListener) ix.next()).statusUpdated(message);

        }
        // The flag is overwritten, not accumulated. If all listeners agree to continue, an earlier
        // interruption, including one from setInterrupted, is cleared.
        interrupted = !result;
        return result;
    }


    /** Fires the newly formed anomaly block.
     * @param anomalies anomaly block.
     */
    public void fireAnomalyBlock(NdVerificationMessage[] anomalies) {
        if (muted) {
            return;
        }
        
        // Only the first message's severity decides for the whole block. An empty block is
        // ignored.
        if (anomalies.length > 0 && isSeverityAccepted(anomalies[0].getSeverity())) {
            for (int ix = 0; ix < anomalies.length; ix++) {
                anomalies[ix].setContainerName(containerName);

            }

            for (Iterator ix = listeners.iterator(); ix.hasNext();) {
                ((NdStaticVerifierListener) ix.next()).anomalyBlockDetected(anomalies);
            }
        }
    }

    /**
     * Sets the maximum progress amount; the old maximum becomes the minimum.<br>
     *
     * @param newMax input to be set.
     * @return the old max.
     */
    public int setProgressMax(int newMax) {
    	// Example: with max 0, setProgressMax(40) gives min 0 and max 40. A following
    	// setProgressMax(100) gives min 40 and max 100 and returns 40.
    	int oldMax = progressMax;
    	progressMax = newMax;
    	progressMin = oldMax;
    	return oldMax;
    }

    /** Returns the progress max amount.
     * @return the progress max amount.
     */
    public int getProgressMax() {
        return progressMax;
    }

    /** Returns the progress min amount.
     * @return the progress min amount.
     */
    public int getProgressMin() {
        return progressMin;
    }

    /**
     * Returns whether a verifier should continue or not.
     *
     * @return true if the verifier should be interrupted.
     */
    public boolean isInterrupted() {
    	return interrupted;
    }

    /**
     * Marks the verification as interrupted.
     */
    public void setInterrupted() {
    	interrupted = true;
    }
}
