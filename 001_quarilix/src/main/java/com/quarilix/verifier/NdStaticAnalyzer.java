package com.quarilix.verifier;

/**
 * Static analyzer is a logical unit used in the dataflow analysis.
 * The anomaly types that a given analyzer supports are returned by
 * the {@link #getSupportedAnomalies} method.
 */
public interface NdStaticAnalyzer extends NdVerifierComponent {
    /**
     * Returns a human-understandable name for the end user.
     * @return human-understandable name for the end user.
     */
    String getName();

    /**
     * Returns the anomalies supported by this analyzer.
     * @return array describing the anomalies this analyzer supports.
     */
    NdAnomalyType[] getSupportedAnomalies();

    /** Returns the parameters this analyzer supports.
     * @return array with supported parameters.
     */
    NdStaticVerifierParameter[] getSupportedParameters();

    /** Adds an end-user verifier to the analyzer.
     * @param verifier end-user verifier to be added to the analyzer.
     * @throws NdUnsupportedVerifierException if the verifier is not supported by the analyzer
     * @see #getSupportedAnomalies()
     */
    void addVerifier(NdVerifier verifier) throws NdUnsupportedVerifierException;

    /** Returns the parent strategy of the analyzer.
     *
     * @return the parent strategy of the analyzer.
     */
    NdStrategy getStrategy();
}
