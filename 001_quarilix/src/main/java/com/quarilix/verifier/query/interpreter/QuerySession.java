package com.quarilix.verifier.query.interpreter;

/**
 * The session a query runs in, as built-in predicates see it.
 */
public interface QuerySession {

    /**
     * The runner that reruns rule sets for the rerun predicate.
     */
    QueryRuleRunner getRuleRunner();
}
