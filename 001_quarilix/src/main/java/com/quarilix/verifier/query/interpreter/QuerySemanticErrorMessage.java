/*
 * Verification message that reports a query semantic error from an NdVerificationException, using
 * a blocking anomaly type of severity 2.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageImpl;

public class QuerySemanticErrorMessage extends NdVerificationMessageImpl {
    public static final NdAnomalyType QUERY_SEMANTIC_ERROR_ANOMALY = new NdAnomalyTypeImpl(
     "QuerySemanticErrorAnomaly", // Unique message string
     "QuerySemanticErrorInfo",    // Message info string
     "QuerySemanticErrorMessage", // short description
     2, true);                    // Severity and blocker flag

    /**
     * Severity follows the anomaly type constant rather than the wrapped exception.
     */
    public int getSeverity() {
        return QUERY_SEMANTIC_ERROR_ANOMALY.getSeverity();
    }

    private final NdVerificationException error;

    public QuerySemanticErrorMessage(String interpreterName, NdVerificationException error) {
        // The exception's first message parameter becomes the single message argument, so the
        // exception must carry at least one parameter or the indexing fails.
        super(interpreterName, QUERY_SEMANTIC_ERROR_ANOMALY, NdStrings.get(QUERY_SEMANTIC_ERROR_ANOMALY.getMessageId()),
         error.getMessageParameters()[0]);
        this.error = error;
    }

    public NdVerificationException getError() {
        return error;
    }
}
