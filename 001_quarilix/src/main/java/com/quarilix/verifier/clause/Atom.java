/*
 * Represents named constants whose names are interned at construction, so equality, matching and
 * hashing all come down to a reference comparison of one name string. YES, NO and END_OF_FILE are
 * instances shared by all callers.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.query.interpreter.inference.GoalStack;

/**
 * An atom is an atomic term identified by its name. Names are interned, so
 * atoms with the same name are compared by reference.
 */
public class Atom extends AtomicTerm {

    public static final Atom YES = new Atom( "yes" );
    public static final Atom NO = new Atom( "no" );
    public static final Atom END_OF_FILE = new Atom( "end_of_file" );

    private final String name;

    protected Atom( String name )
    {
        // Interning is what makes == on names equivalent to equals, and isEqualTo, matchesShallow
        // and equals all depend on it.
        this.name = name.intern();
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    public boolean matchesShallow( Term other, GoalStack ruleContext )
    {
        // The && short-circuits, so the cast to Atom is evaluated only after the superclass match
        // has succeeded.
        return super.matchesShallow( other, ruleContext )
            && ((Atom)other).name == name;
    }

    public boolean isEqualTo( Term other )
    {
        return other instanceof Atom && ((Atom)other).name == name;
    }

    public String describe()
    {
        return name;
    }

    public int getKind()
    {
        return 0;
    }

    public Object applyVisitor( TermVisitor visitor, Object o )
    {
        return visitor.visitTerm( this, o );
    }

    public Object applyTransformer( ClauseVisitor visitor, Object o )
    {
        return visitor.visitTerm( this, o );
    }

    public int hashCode()
    {
        // Equal atoms share one interned name, so their hash codes agree.
        return name.hashCode();
    }

    public boolean equals( Object other )
    {
        return (other == this)
            || (other != null && other instanceof Atom && name == ((Atom)other).name);
    }

} // End of Atom
