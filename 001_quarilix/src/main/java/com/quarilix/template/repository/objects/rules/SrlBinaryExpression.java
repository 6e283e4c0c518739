/*
 * Lazily wraps the two operands of a binary node as expressions and exposes them as its children;
 * concrete operations build on it.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Base of the binary operations. The node holds the first operand, the operator element and the
 * second operand, in this order; each operand is built on first use.
 */
abstract class SrlBinaryExpression extends AbstractPromContentNode
    implements NdPromSrlBinaryExpression
{
   private NdPromSrlExpression expression1 = null;
   private NdPromSrlExpression expression2 = null;

   SrlBinaryExpression(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public NdPromSrlExpression getSrlExpression1()
   {
      if (expression1 == null) {
         // Element 0 is the first operand; element 1, the operator, is skipped by both getters.
         expression1 = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(0), this);
      }
      return expression1;
   }

   public NdPromSrlExpression getSrlExpression2()
   {
      if (expression2 == null) {
         // Element 2 is the second operand.
         expression2 = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(2), this);
      }
      return expression2;
   }

   public NdPromEntityNode[] getChildren()
   {
      // Calling getChildren builds both operands if they were not built yet.
      return new NdPromEntityNode[] { getSrlExpression1(), getSrlExpression2() };
   }
}
