package com.quarilix.verifier;

import java.util.EventListener;

/**
 * Listens to notifications from the static verifier.
 */
public interface NdStaticVerifierListener extends EventListener {

    /** Called when the verification status is updated.
     * <br>Verification may be stopped by returning false from this method.
     *
     * @param statusMessage Verification status message. Must not be null
     * @return True if verification should continue.
     */
    boolean statusUpdated(NdVerificationStatusMessage statusMessage);

    /**
     * Called when an anomaly is detected.
     * @param anAnomaly anomaly message. Must not be null.
     */
    void anomalyDetected(NdVerificationMessage anAnomaly);

    /**
     * Called when a block of anomalies is detected.
     * @param anAnomalies messages of this block. Must not be null.
     */
    void anomalyBlockDetected(NdVerificationMessage[] anAnomalies);
}
