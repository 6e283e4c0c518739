/*
 * Leaf expression node that wraps a content node and has no children. It reports expression-type
 * code 21, and the visitor handles it through the overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

class ItExpression extends AbstractPromContentNode
   implements NdPromSrlIt
{
   ItExpression(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public NdPromEntityNode[] getChildren()
   {
      return new NdPromEntityNode[0];
   }

   public int getExpressionType()
   {
      return 21;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
