/*
 * Query result item carrying one NdVerificationMessage, set at construction and returned unchanged
 * by getVerificationMessage; a null message is stored as given.
 */
package com.quarilix.rma;

import com.quarilix.verifier.NdVerificationMessage;

public class NdRmaVerificationQueryResultItem implements NdRmaQueryResultItem {

    private NdVerificationMessage verificationMessage = null;

    public NdRmaVerificationQueryResultItem(NdVerificationMessage verificationMessage) {
        this.verificationMessage = verificationMessage;
    }

    public NdVerificationMessage getVerificationMessage() { return this.verificationMessage; }


}
