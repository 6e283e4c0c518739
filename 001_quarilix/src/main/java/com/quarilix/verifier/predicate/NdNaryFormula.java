/*
 * Represents one operator applied across an array of subformulas, with value equality so instances
 * work as keys in hashed collections. The type is either passed in or derived by deriveNaryType in
 * the package-private constructor before delegating. The main constructor caches a hash built from
 * the operator and every child. Equality, printing and child access all read the same array, which
 * the constructor stores by reference.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 *
 *  This class represents a formula with a variable number of
 *  elements.
 *
 */

public abstract class NdNaryFormula extends NdAbstractFormula
{
  public final NdOperator operator;

  protected final NdFormula[] formulas;

  private int hash;

  /**
   * deriveNaryType runs before any field is set, so an NdFormulaException from it aborts
   * construction.
   */
  NdNaryFormula ( NdVerificationContext context,
                  NdOperator operator,
                  NdFormula[] formulas )
  throws NdFormulaException
  { this ( context,
           deriveNaryType ( context, operator, formulas ),
           operator,
           formulas ); }

  public NdNaryFormula ( NdVerificationContext context,
                         NdModelType type,
                         NdOperator operator,
                         NdFormula[] formulas )
  {
    super       ( context, type            );
    NdAssert.assertNotNull ( operator      );
    NdAssert.assertNotNull ( formulas      );

    this.operator = operator;
    this.formulas = formulas;

    // XOR makes the hash independent of child order: children (a, b) and (b, a) hash alike even
    // though equals compares by position.
    hash = operator.hashCode();
    int i;
    for ( i = 0; i < formulas.length; i++ )
      hash ^= formulas[i].hashCode();
  }

  public boolean equals ( Object obj )
  {
    boolean eq = (obj == this);

    if (!eq && obj instanceof NdNaryFormula)
    {
      NdNaryFormula f = (NdNaryFormula)obj;

      // Identity comparison of operators works because NdOperator's constructor is private, so
      // only its static constants exist.
      eq = (f.operator == operator &&
            f.formulas.length == formulas.length);

      int i = 0;
      // Stops at the first unequal pair; i is advanced inside the call.
      while (eq && i < formulas.length)
        eq = formulas[i].equals (f.formulas[i++]);
    }

    return eq;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer();

    // Puts the operator only between children, so a, b, c with AND gives "a and b and c", and one
    // child prints alone.
    for (int i = 0; i < formulas.length; i++)
    {
      b.append ( formulas[i] );
      if (i < formulas.length -1)
       b.append ( ' ' ).append(operator).append(' ');
    }

    return b.toString();
  }

  public int hashCode ( )
  { return hash; }

  public boolean hasChildren()
  { return true; }

  public NdFormula[] getChildren()
  { return formulas; }

  public boolean isAtomic()
  { return false; }

  public boolean isNegated()
  { return false; }

}
