/*
 * Single-expression node for the lower bound of a between test. BetweenExpression builds it from
 * the child named lower-limit, and its children come from the inherited expression-children list.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class LowerLimit extends SingleExpressionNode
    implements NdPromSrlLowerLimit
{
    LowerLimit(NdNamedContent node, NdPromEntityNode parent) {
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
