/*
 * Wraps an array of clause terms as one structure under the functor "clause list".
 */
package com.quarilix.verifier.clause;

public class ClauseList extends Structure {
    public ClauseList(Term[] clause) {
        super("clause list", clause);
    }
}
