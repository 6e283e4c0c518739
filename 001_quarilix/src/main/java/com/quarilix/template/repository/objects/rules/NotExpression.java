/*
 * Unary negation node that adds nothing to UnaryExpression except reporting expression-type code
 * 32 and dispatching to the visitor overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class NotExpression extends UnaryExpression
   implements NdPromSrlNot
{
   NotExpression(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public int getExpressionType()
   {
      return 32;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
