/*
 * Wraps exactly one subformula with an ordered list of scope names, printed as (formula)@name or
 * (formula)@{a, b}. The type comes from the subformula, and atomicity is delegated to it. Equality
 * needs an equal subformula and the same names in the same order. compareTo orders by subformula,
 * then name count, then names one by one. The hash is computed once at construction from the
 * subformula and the names.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 *
 *  Class representing a set of terms. This formula
 *  can be a single term (singleton sets) or multiple.
 *
 */

public class NdScopeFormula extends NdAbstractFormula
{
  private final NdFormula[] subformulas;
  private final String[]    names;

  private int hash;

  /**
   *  Creates a new scope formula.
   *
   *  @param context the verification context.
   *  @param names the tuple that specifies the terms
   *         in the scope descriptor.
   *  @param formula the subformula that we will verify.
   */
  public NdScopeFormula ( NdVerificationContext context,
                          String[] names, NdFormula formula )
  {
    super      ( context, formula.getType() );
    NdAssert.assertNotNull ( names  );
    NdAssert.assertNotNull ( formula  );

    // Kept as a one-element array so getChildren can return it, and withChildren requires exactly
    // one replacement.
    subformulas = new NdFormula[] { formula };
    this.names  = names;

    // Each name's hash is ORed into the subformula hash, so bits only accumulate and name order
    // does not matter; equal scopes still get equal hashes.
    hash  = formula.hashCode();

    int i;
    for (i = 0; i < names.length; i++ )
     hash |= this.names[i].hashCode();
  }

  public NdFormula withChildren ( NdFormula[] children )
  {
    NdAssert.assertTrue ( children != null && children.length == 1 );
    // Reuses this scope's names array and context, so only the subformula changes.
    return new NdScopeFormula ( context, names, children[0] );
  }

  public NdFormula withChildrenChecked ( NdFormula[] children )
  throws NdFormulaException
  { return withChildren ( children ); }

  public boolean hasChildren ( )
  { return true; }

  public NdFormula[] getChildren ( )
  { return subformulas; }

  public boolean isAtomic ( )
  { return subformulas[0].isAtomic(); }

  public boolean equals ( Object obj )
  {
    boolean eq = false;

    if (obj instanceof NdScopeFormula)
    {
      NdScopeFormula sf = (NdScopeFormula)obj;

      int i;

      eq = sf.subformulas[0].equals ( subformulas[0] );

      // A name-count mismatch forces false even when the subformulas are equal.
      if (eq && sf.names.length == names.length)
      {
        for (i = 0; eq && i < names.length; i++)
          eq = sf.names[i].equals ( names[i] );
      }
      else eq  = false;
    }

    return eq;
  }

  public int compareTo ( Object obj )
  {
    int rc;

    if (obj instanceof NdScopeFormula)
    {
      NdScopeFormula sf = (NdScopeFormula)obj;

      int i;

      if ( (rc = subformulas[0].compareTo ( sf.subformulas[0] )) == 0 )
      {
        // Shorter name lists sort first: equal subformulas with names {a} versus {a, b} give -1.
        if ( (names.length == sf.names.length)) rc  = 0;
        else if (names.length > sf.names.length) rc = +1;
        else                                     rc = -1;

        if (rc == 0)
        {
          // The first name that differs decides, using String's lexicographic order; e.g. {a, c}
          // versus {a, b} gives a positive result.
          for (i = 0; rc == 0 && i < names.length; i++)
            rc = names[i].compareTo ( sf.names[i] );
        }
      }

    }
    else rc = 1;

    return rc;
  }

  public boolean isNegated ( )
  { return false; }

  public String toString ( )
  {
    StringBuffer s = new StringBuffer();

    s.append ( '(' ).append ( subformulas[0] ).append ( ')' ).append ( '@' );

    // One name prints without braces; names x and y around subformula p print "(p)@{x, y}", and an
    // empty array prints "(p)@{}".
    if (names.length == 1) s.append ( names[0] );
    else
    {
      s.append ( '{' );
      int i;
      for (i = 0; i < names.length; i++)
      {
        s.append ( names[i] );
        if (i < names.length-1)
         s.append ( ", " );
      }
      s.append ( '}' );
    }

    return s.toString();
  }

  public int hashCode ( )
  { return hash; }

  public Object accept ( NdFormulaVisitor visitor, Object arg )
  throws NdFormulaException
  { return arg; }

}
