/*
 * Wraps the constraint element as a single-expression node whose children come from
 * getExpressionChildren, and sends visitors to the constraint overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Constraint of a quantified test or a for-each statement, held as a structured expression.
 */
class SrlConstraint extends SingleExpressionNode
    implements NdPromSrlConstraint
{
    /**
     * Sentinel for a constraint not looked up yet; it has no expression and no children.
     */
    static final NdPromSrlConstraint NULL_CONSTRAINT = new NdPromSrlConstraint()
    {
      public NdPromSrlExpression getSrlExpression()
      {
         // Null rather than an empty expression, so code holding the sentinel must check before
         // using the expression.
         return null;
      }

      public NdPromEntityNode getParent()
      {
         return null;
      }

      public NdPromEntityNode[] getChildren()
      {
         return new NdPromEntityNode[0];
      }

      // Does nothing, so a visitor walking the tree skips the sentinel.
      public void accept(NdPromSrlObjectModelVisitor visitor)
      {
      }
    };

    SrlConstraint(NdNamedContent node, NdPromEntityNode parent)
    {
       super(node, parent);
    }

    public NdPromEntityNode[] getChildren()
    {
       return getExpressionChildren();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
    {
       visitor.visit(this);
    }
}
