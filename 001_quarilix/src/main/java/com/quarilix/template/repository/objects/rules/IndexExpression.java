/*
 * Single-expression node for an index. Its children come from the inherited expression-children
 * list, and accept dispatches to the visitor overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class IndexExpression extends SingleExpressionNode
    implements NdPromSrlIndex
{
   IndexExpression(NdNamedContent node, NdPromEntityNode parent) {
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
