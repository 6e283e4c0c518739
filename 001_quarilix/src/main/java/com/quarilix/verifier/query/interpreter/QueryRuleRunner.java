package com.quarilix.verifier.query.interpreter;

/**
 * Reruns a rule set of the project for the rerun predicate.
 */
public interface QueryRuleRunner {

    /**
     * Reruns the rule set at the given path.
     *
     * @param context the query context of the caller
     * @param ruleSetPath path of the rule set in the project
     * @param reset whether the rule set starts from a clean state
     * @return true if the rule set was run
     */
    boolean rerun(QueryContext context, String ruleSetPath, boolean reset);
}
