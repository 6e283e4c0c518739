/*
 * Report message that carries the generated NdTestCase alongside the standard anomaly fields, so
 * getTestCase hands the case back to whoever receives the message.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageImpl;

public class NdTestGeneratorReportMessage extends NdVerificationMessageImpl {

    
    private NdTestCase testCase;    
    
    /**
     * Looked up once, when the class is initialized, and shared by every instance; the lookup uses
     * the message id of NdTestShapeGenerator's report anomaly type.
     */
    private static String reportText=NdStrings.getString(NdTestShapeGenerator.TEST_CASE_GENERATOR_REPORT.getMessageId());
    NdTestGeneratorReportMessage(
            String componentId,
            NdAnomalyType anomalyType,
			NdVerificationMessageArg container,
            NdVerificationMessageArg culprit,
            NdTestCase testCase) {
        super(componentId, anomalyType, reportText,container, culprit);
         this.testCase = testCase;
    }

    public NdTestCase getTestCase() {
        return testCase;
    }
}
