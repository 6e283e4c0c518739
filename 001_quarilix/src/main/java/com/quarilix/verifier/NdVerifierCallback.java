/*
 * Channel through which verifiers report results and read run control: anomalies are fired singly
 * or in blocks, status messages are fired as updates, and a container node with its name
 * identifies what is being checked. It also carries progress bounds, an interruption flag and a
 * muting switch.
 */
package com.quarilix.verifier;

import com.quarilix.verifier.er.NdExternalAstNode;

public interface NdVerifierCallback
{
    public void setContainer(NdExternalAstNode container, String containerName);
    public String getContainerName();
    public NdExternalAstNode getContainer();
    
    public void fireAnomaly(NdVerificationMessage anomaly);
    /**
     * Unlike fireAnomaly, this returns a boolean to the sender of the status update.
     */
    public boolean fireStatusUpdate(NdVerificationStatusMessage statusUpdate);
    public void fireAnomalyBlock(NdVerificationMessage[] anomalies);
    
    /**
     * Returns an int, unlike the plain setters in this interface.
     */
    public int setProgressMax(int max);
    public int getProgressMax();
    public int getProgressMin();
    
    public boolean isInterrupted();
    public void setInterrupted();
    
    public void setMuted(boolean isMuted);
    public boolean isMuted();
}
