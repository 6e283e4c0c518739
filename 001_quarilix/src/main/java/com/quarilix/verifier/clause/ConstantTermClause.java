package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;

/**
 * Wrapper for constants that implement the NdConstantTerm type.
 *
 * @see com.quarilix.verifier.predicate.NdConstantTerm
 */

public class ConstantTermClause extends AtomicTerm {

    /**
     * A null term is stored as is; getName, toString and hashCode would then throw
     * NullPointerException.
     */
    private final NdConstantTerm term;

    public ConstantTermClause(NdConstantTerm term)
    {
        this.term = term;
    }

    public String getName()
    {
        return term.toString();
    }

    /**
     * The parameter term shadows the field: this.term is the wrapped constant, term is the other
     * clause. The goal context is not consulted, and a null argument fails instanceof and gives
     * false.
     */
    public boolean matchesShallow(Term term, GoalStack context)
    {
        boolean match = false;
        if( term instanceof ConstantTermClause ) {
            // Matching is plain equality of the wrapped NdConstantTerm objects.
            match = this.term.equals( ((ConstantTermClause)term).term);
        }
        return match;
    }

    public final int getKind()
    {
        return 0;
    }

    public NdConstantTerm getTerm()
    {
        return term;
    }

    public String describe()
    {
        // Yields the wrapped constant's class name, not its value; use toString for the value.
        return term.getClass().getName();
    }

    /**
     * Apply the given <code>TermVisitor</code> to this term,
     * possibly passing a parameter along with the visitor.
     *
     * @param visitor the <code>TermVisitor</code>
     * @param param a parameter to pass along with the visitor
     */
    public Object applyVisitor( TermVisitor visitor, Object param )
    {
        return visitor.visitConstant( this, param );
    }

    /**
     * Apply the given <code>ClauseVisitor</code> to this term,
     * possibly passing a parameter along with the transformer.
     *
     * @param transformer the <code>ClauseVisitor</code>
     * @param param a parameter to pass along with the transformer
     */
    public Object applyTransformer( ClauseVisitor transformer, Object param )
    {
        return transformer.visitConstant( this, param );
    }

    public int hashCode()
    {
        // Delegates to the wrapped term so it agrees with equals, which also compares the wrapped
        // terms.
        return term.hashCode();
    }

    public boolean equals( Object other )
    {
        return (other == this)
            || (other != null && other instanceof ConstantTermClause
                && term.equals( ((ConstantTermClause)other).term ));
    }

    public String toString()
    {
        return term.toString();
    }

} // End of ConstantTermClause
