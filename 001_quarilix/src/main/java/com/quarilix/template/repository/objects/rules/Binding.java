/*
 * Binds a named parameter to an expression. The name is the text of the parameter-name child, and
 * the expression is built from element 1. Each is computed on first use and cached, and only the
 * expression is exposed to visitors as a child.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

class Binding extends AbstractPromContentNode
   implements NdPromSrlBinding
{
   private String parameterName = null;
   private NdPromSrlExpression expression = null;

   Binding(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public String getParameterName()
   {
      // A null text result is not cached, so the lookup repeats on every later call.
      if (parameterName == null) {
         parameterName = SrlNodeFactory.generateText(
            node().getChildByName("parameter-name"));
      }
      return parameterName;
   }

   public NdPromSrlExpression getSrlExpression()
   {
      if (expression == null) {
         expression = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(1), this);
      }
      return expression;
   }

   public NdPromEntityNode[] getChildren()
   {
      return new NdPromEntityNode[] {
         getSrlExpression()
      };
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
