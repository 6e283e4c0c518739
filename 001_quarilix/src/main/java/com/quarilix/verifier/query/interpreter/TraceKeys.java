/*
 * Keys for the trace categories, used to check whether tracing is on and to log messages through
 * the query context.
 */
package com.quarilix.verifier.query.interpreter;

/**
 * Constants for trace messages - public
 */
public interface TraceKeys {
    public static final String TRACE = "trace";
    public static final String PREDICATES = "predicates";
    public static final String INFERENCE = "inference";
    /**
     * Checked before INFERENCE; goal traces then show the unrendered goal head.
     */
    public static final String INFERENCE_ADDRESS_MODE = "inference address mode";
    public static final String KNOWLEDGE_BASE = "knowledge base";
}
