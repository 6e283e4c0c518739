/*
 * Cast node that pairs the expression built from element 0 with a generic type. Both are created
 * through SrlNodeFactory on first request and cached. getChildren returns them in the order
 * expression, type, and the node reports expression-type code 6.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

class CastExpression extends AbstractPromContentNode
   implements NdPromSrlCast
{
   private NdPromSrlExpression expression = null;
   private NdPromSrlGenericType genericType = null;

   CastExpression(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public NdPromSrlExpression getSrlExpression()
   {
      if (expression == null) {
         // Element 0 must be an NdNamedContent, or the cast throws.
         expression = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(0), this);
      }
      return expression;
   }

   public NdPromSrlGenericType getSrlGenericType()
   {
      if (genericType == null) {
         // The factory is given this whole content node rather than one of its elements.
         genericType = SrlNodeFactory.createGenericType(node(), this);
      }
      return genericType;
   }

   public NdPromEntityNode[] getChildren()
   {
      return new NdPromEntityNode[] {
         getSrlExpression(), getSrlGenericType()
      };
   }

   public int getExpressionType()
   {
      return 6;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
