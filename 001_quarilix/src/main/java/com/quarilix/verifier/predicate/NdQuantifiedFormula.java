package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 *  Class representing a Second order quantified formula.
 */

public class NdQuantifiedFormula implements NdFormula
{
  private final NdFormula[] subformulas;

  public final NdSecondOrderQuantor quantor;
  public final NdFormula            body;

  private NdExternalAstNode astNode;

  private final int hash;

  /**
   *  Creates a new quantified formula of the form
   *
   *      quantor ( left and right )
   *
   *  @param context verification context.
   *  @param quantor the quantifier for the formula.
   *  @param left the left subformula.
   *  @param right the right subformula.
   */
  public NdQuantifiedFormula ( NdVerificationContext   context,
                               NdSecondOrderQuantor quantor,
                               NdFormula left,
                               NdFormula right )
  throws NdFormulaException
  {
    NdBaseObject.advAssertNonNull   ( quantor );
    NdBaseObject.advAssertNonNull   ( left );
    NdBaseObject.advAssertNonNull   ( right );
    this.quantor = quantor;
    // The two-operand form always conjoins left and right into one body. Building that conjunction
    // can throw NdFormulaException.
    this.body    = new NdLogicalAndFormula ( context, left, right );
    // The hash is built from the same two fields that equals compares, so equal formulas hash
    // alike.
    hash         = quantor.hashCode() + this.body.hashCode();
    // There is always exactly one child, the body. withChildren relies on this.
    subformulas  = new NdFormula[]{ body };
  }

  /**
   *  Creates a new quantified formula of the form
   *
   *      quantor ( formula )
   *
   *  @param formula the body of the formula.
   */
  public NdQuantifiedFormula ( NdSecondOrderQuantor quantor,
                               NdFormula formula )
  {
    NdBaseObject.advAssertNonNull   ( quantor );
    NdBaseObject.advAssertNonNull   ( formula );
    this.quantor = quantor;
    this.body    = formula;
    hash         = quantor.hashCode() + formula.hashCode();
    subformulas  = new NdFormula[] { formula };
  }

  public NdFormula withChildren ( NdFormula[] children )
  {
    NdBaseObject.advAssert    ( children != null && children.length == 1 );
    // Rebuilds with the single-formula constructor, so the child is used as the body as it is. The
    // external AST node is not carried over.
    return new NdQuantifiedFormula ( quantor, children[0] );
  }

  public NdFormula withChildrenChecked ( NdFormula[] children )
  throws NdFormulaException
  { return withChildren ( children ); }

  public Object accept ( NdFormulaVisitor visitor, Object arg )
  throws NdFormulaException
  { return visitor.visit ( this, arg ); }

  public boolean hasChildren ( )
  { return true; }

  public NdFormula[] getChildren ( )
  { return subformulas; }

  /**
   * Never a leaf: the body is a child under the quantifier.
   */
  public boolean isAtomic ( )
  { return false; }

  public boolean isNegated ( )
  { return true; }

  /**
   * The result is always the logical type, whatever the body's type.
   */
  public NdModelType getType ( )
  { return NdVerificationStaticContextImpl.getInstance().getLogicalType(); }

  public boolean equals ( Object obj )
  {
    boolean eq = false;

    if (obj instanceof NdQuantifiedFormula)
    {
      NdQuantifiedFormula f = (NdQuantifiedFormula)obj;
      // astNode plays no part in equality.
      eq = (f.body.equals ( body ) && f.quantor.equals ( quantor ));
    }

    return eq;
  }

  /**
   * Returns 1 for any unequal object, so this gives only an equality test, not an ordering.
   */
  public int compareTo ( Object obj )
  { return equals ( obj ) ? 0 : 1; }

  public int hashCode ( )
  { return hash; }

  public String toString ( )
  {
    StringBuffer b = new StringBuffer();
    // Renders as "<quantor> satisfies <body>".
    b.append ( quantor.toString() ).append ( " satisfies " ).append ( body.toString() );
    return b.toString();
  }

  public boolean isCommutative ( )
  { return false; }

  public NdExternalAstNode getExternalAstNode ()
  { return astNode; }

  public void setExternalAstNode ( NdExternalAstNode astNode )
  { this.astNode = astNode; }

}
