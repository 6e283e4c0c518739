/*
 * Holds an ordered, growable list of terms under the fixed atom name "[]" and can fold them into
 * right-nested Conjunction terms. Items come in through the array constructor or addClause and are
 * read back by index, as an array or as text.
 */
package com.quarilix.verifier.clause;

import com.quarilix.test.NdAssert;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of clauses, named "[]", that can be folded into a right-nested
 * conjunction of its elements.
 */

public class ClauseList2 extends Atom {

    private static final String LIST_LABEL = "[]";

    /**
     * Raw list of Term; insertion order is the order that toConjunction, toArray, getArg and
     * toString use.
     */
    private List items = new ArrayList();

    public ClauseList2()
    {
        super( LIST_LABEL );
    }

    public ClauseList2( Term[] clauses )
    {
        super( LIST_LABEL );
        for( int i = 0; i < clauses.length; i++ ) {
            items.add( clauses[i] );
        }
    }

    /**
     * Folds from the end so that nesting goes to the right: items [a, b, c] give Conjunction(a,
     * Conjunction(b, c)). A single item is returned as it is, and an empty list fails the
     * assertion.
     */
    Term toConjunction()
    {
        Term conjunction;
        int size = items.size();
        NdAssert.assertTrue( size > 0 );
        if( size == 1 ) {
            conjunction = (Term)items.get( 0 );
        } else {
            // i is decremented after each read, so the first two reads take the last and
            // second-to-last items, and the loop then walks back to index 0.
            int i = size - 1;
            Term last = (Term)items.get( i-- );
            Term first = (Term)items.get( i-- );
            conjunction = new Conjunction( first, last );
            while( i >= 0 ) {
                Term clause = (Term)items.get( i-- );
                conjunction = new Conjunction( clause, conjunction );
            }
        }
        return conjunction;
    }

    void addClause( Term clause )
    {
        items.add( clause );
    }

    public Object applyVisitor( TermVisitor visitor, Object param )
    {
        return null;
    }

    public Object applyTransformer( ClauseVisitor transformer, Object param )
    {
        return null;
    }

    public Term[] toArray()
    {
        Term[] result = new Term[items.size()];
        return (Term[])items.toArray( result );
    }

    public Term getArg( int index )
    {
        return (Term)items.get( index );
    }

    public int arity()
    {
        return items.size();
    }

    public boolean isCompound()
    {
        // An empty list reports itself as not compound.
        return !items.isEmpty();
    }

    public String describe()
    {
        return null;
    }

    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public String toString()
    {
        // Produces text such as "[a,b,c]" from each item's toString, with no spaces; an empty list
        // prints "[]".
        StringBuffer buffer = new StringBuffer();
        buffer.append( '[' );
        int extent = items.size();
        for( int i = 0; i < extent; i++ ) {
            buffer.append( items.get( i ) );
            if( i < extent - 1 ) {
                buffer.append( ',' );
            }
        }
        buffer.append( ']' );
        return buffer.toString();
    }

} // End of ClauseList2
