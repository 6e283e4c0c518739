/*
 * Gives a flat term array the value semantics of a list: both accessors and both equality methods
 * go through toArray, so two lists match when their terms match position by position.
 */
package com.quarilix.verifier.clause;

import java.util.Arrays;

/**
 * The flat list of terms that ListTerm.flatten gives: unlike a list of clauses, two term lists
 * are equal when their items are equal, so list answers stay apart in an answer set.
 */
public class TermList extends ClauseList2 {

    public TermList( Term[] terms )
    {
        super( terms );
    }

    public Term[] getElements()
    {
        return toArray();
    }

    public Term[] getArgs()
    {
        return toArray();
    }

    /**
     * Kept in step with equals, which compares the same arrays.
     */
    public int hashCode()
    {
        return Arrays.hashCode( toArray() );
    }

    public boolean equals( Object other )
    {
        return (other == this)
            || (other instanceof TermList && Arrays.equals( toArray(), ((TermList)other).toArray() ));
    }

} // End of TermList
