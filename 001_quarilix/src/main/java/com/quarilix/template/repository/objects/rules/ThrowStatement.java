/*
 * Statement node that carries one expression, taking its children from the inherited
 * expression-children list. It reports statement-type code 13 and dispatches to the visitor
 * overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ThrowStatement extends SingleExpressionNode
    implements NdPromSrlThrow
{
    ThrowStatement(NdNamedContent node, NdPromEntityNode parent) {
        super(node, parent);
    }

   public NdPromEntityNode[] getChildren()
   {
      return getExpressionChildren();
   }

   public int getStatementType()
   {
      return 13;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
