package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 *
 *  Class representing a relational predicate of the form:
 *
 *     e1 op e2
 *
 *  where op is a relational operator.
 */

public class NdRelationalPredicate extends NdBinaryFormula
{
  /** construct a new relational expression. */
  public NdRelationalPredicate ( NdVerificationContext   context,
                                 NdOperator             operator,
                                 NdFormula left,
                                 NdFormula right )
  throws NdFormulaException
  { super ( context, operator, left, right ); }

  /**
   * Uses the given type as is. withChildrenChecked passes one computed by deriveRelationType.
   */
  public NdRelationalPredicate ( NdVerificationContext   context,
                                 NdModelType             type,
                                 NdOperator              operator,
                                 NdFormula left,
                                 NdFormula right )
  throws NdFormulaException
  { super ( context, type, operator, left, right ); }

  /**
   * True when the left operand's type is not the logical type instance, compared by identity.
   */
  public boolean isNegated ( )
  { return (left.getType() != NdConstantLogical.logicalType); }

  public Object accept ( NdFormulaVisitor visitor, Object arg )
  throws NdFormulaException
  { return visitor.visit ( this, arg ); }

  /**
   * Orders by left operand, then right; the operator is not compared. Other binary formulas sort
   * after this one, and every other kind sorts before it.
   */
  public int compareTo ( Object obj )
  {
    int rc;

    if (obj instanceof NdRelationalPredicate)
    {
      NdRelationalPredicate pred = (NdRelationalPredicate)obj;
      if ( (rc = left.compareTo ( pred.left )) == 0 )
       rc = right.compareTo ( pred.right );
    }
    else if (obj instanceof NdBinaryFormula)
     rc = -1;
    else
     rc = +1;

    return rc;
  }

  /**
   * @return a new formula of the same kind than this one, with the given children.
   */
  public NdFormula withChildren ( NdFormula[] children )
  {
    // Uses the constructor without an explicit type. Any NdFormulaException is reported through
    // advAssert(false), and then null is returned.
    NdBaseObject.advAssert    ( children != null && children.length == 2 );
    try
    { return new NdRelationalPredicate ( context, this.operator, children[0], children[1]); }
    catch ( NdFormulaException e )
    { NdBaseObject.advAssert ( false ); return null; }
  }

  public NdFormula withChildrenChecked ( NdFormula[] children )
  throws NdFormulaException
  {
    NdBaseObject.advAssert    ( children != null && children.length == 2 );
    // The type is derived again for the new children, and any derivation failure is thrown to the
    // caller.
    return new NdRelationalPredicate ( context,
                                       deriveRelationType ( context, this.operator,
                                                            children[0], children[1] ),
                                       this.operator, children[0], children[1]);
  }

  // Relational predicates have a "logical" result type,
  // so this returns the logical type.
  public NdModelType getType ( )
  { return NdConstantLogical.logicalType; }

  /**
   * @return the resulting type of this predicate, independently of the
   *         fact that a predicate is a logical formula
   */
  public NdModelType getResultType ( )
  { return type; }
}
