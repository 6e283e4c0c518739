/*
 * Leaf formula standing for the selection of every object of one model type, which is also the
 * formula's own type. It has no children, so withChildren returns the same node. It can carry a
 * link to an external AST node, set after construction.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNoElementsException;

/**
 * This class models the trivial relational operator:
 *
 *     (select _ every T)
 *
 * which selects every object of the given type.
 */

public class NdRelationalSelectEvery implements NdFormula
{
  private final NdModelType type;

  private NdExternalAstNode astNode;

  /**
   * The type must be non-null, since getType returns it directly.
   */
  public NdRelationalSelectEvery ( NdModelType type )

  {
    NdBaseObject.advAssertNonNull ( type );
    this.type = type;
  }

  /**
   * Gives no real order: 0 when equal, 1 for anything else.
   */
  public int compareTo ( Object o )
  { return equals ( o ) ? 0 : 1; }

  /**
   * Always throws; callers must check hasChildren, which is false here, before asking for
   * children.
   */
  public NdFormula[] getChildren ( )
  { throw new NdNoElementsException (); }

  public boolean hasChildren ( )
  { return false; }

  public boolean isAtomic ( )
  { return true; }

  public boolean isNegated ( )
  { return true; }

  public boolean isCommutative ( )
  { return false; }

  public Object accept ( NdFormulaVisitor visitor, Object arg )
  throws NdFormulaException
  { return visitor.visit ( this, arg ); }

  /**
   * The argument is ignored because a leaf has nothing to replace.
   */
  public NdFormula withChildren ( NdFormula[] newChildren )
  { return this; }

  public NdFormula withChildrenChecked ( NdFormula[] newChildren )
  throws NdFormulaException
  { return null; }

  public NdModelType getType ( )
  { return type; }

  public NdExternalAstNode getExternalAstNode ( )
  { return astNode; }

  public void setExternalAstNode ( NdExternalAstNode astNode )
  { this.astNode = astNode; }
}
