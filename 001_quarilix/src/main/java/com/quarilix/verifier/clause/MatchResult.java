/*
 * Defines a fixed set of match outcomes as shared instances compared by identity. Each one carries
 * only a label for toString.
 */
package com.quarilix.verifier.clause;

/**
 * An instance of this class is the result of matching a term.
 */
public class MatchResult {
    /**
     * The constructor is private, so only these five instances exist; Structure.matchArg returns
     * MATCHED or FAILED.
     */
    public static final MatchResult NOT_BUILT_IN = new MatchResult("not built in");
    public static final MatchResult NOT_APPLICABLE = new MatchResult("not applicable");
    public static final MatchResult MATCHED = new MatchResult("matched");
    public static final MatchResult UNBOUND = new MatchResult("unbound");
    public static final MatchResult FAILED = new MatchResult("failed");

    private final String description;

    private MatchResult(final String description) {
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
