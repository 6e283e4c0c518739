/*
 * Binary AND node over two relational formulas, built through NdBinaryFormula with NdOperator.AND
 * fixed as its operator. Visitors reach the overload for this class, and both rebuild methods
 * create a new intersection over two replacement children with the same context.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 *
 *  Class representing the intersection (logical conjunction)
 *  of two relational expressions.
 *
 */

public class NdRelationalIntersection extends NdBinaryFormula
{
  public NdRelationalIntersection ( NdVerificationContext context,
                                    NdFormula f1, NdFormula f2 )
  throws NdFormulaException
  { super ( context, NdOperator.AND, f1, f2 ); }

  public Object accept ( NdFormulaVisitor visitor, Object arg )
  throws NdFormulaException
  { return visitor.visit ( this, arg ); }

  /**
   * Construction failure here is turned into a failed assertion; null is returned only if that
   * assertion does not stop execution.
   */
  public NdFormula withChildren ( NdFormula[] children )
  {
    NdBaseObject.advAssert    ( children != null && children.length == 2 );

    try
    { return new NdRelationalIntersection ( context, children[0], children[1]); }
    catch ( NdFormulaException e )
    { NdBaseObject.advAssert ( false ); return null; }
  }

  /**
   * Unlike withChildren, lets NdFormulaException reach the caller.
   */
  public NdFormula withChildrenChecked ( NdFormula[] children )
  throws NdFormulaException
  {
    NdBaseObject.advAssert    ( children != null && children.length == 2 );
    return new NdRelationalIntersection ( context, children[0], children[1]);
  }

  public boolean isNegated ( )
  { return true; }

  /**
   * Gives no real order: 0 when equal, 1 otherwise.
   */
  public int compareTo ( Object obj )
  { return equals ( obj ) ? 0 : 1; }

}
