/*
 * Abstract base for assignment-style nodes that wraps a content node and exposes the node's first
 * element as the assignee expression.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

abstract class Assignment extends AbstractPromContentNode
{
   private NdPromSrlExpression assigneeExpression = null;

   Assignment(NdNamedContent content, NdPromEntityNode parent) {
      super(content, parent);
   }

   public NdPromSrlExpression getAssigneeSrlExpression()
   {
      // The expression is built once through SrlNodeFactory and then reused. Element 0 must be an
      // NdNamedContent, or the cast throws.
      if (assigneeExpression == null) {
         assigneeExpression = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(0), this);
      }
      return assigneeExpression;
   }
}
