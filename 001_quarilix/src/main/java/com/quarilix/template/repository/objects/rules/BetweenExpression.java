/*
 * Represents a between test over a content node. The tested expression is element 0, and the
 * bounds come from the children named lower-limit and upper-limit. Two boolean attributes mark the
 * case-insensitive and negated forms. Each part is read on first request and cached in a field.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

class BetweenExpression extends AbstractPromContentNode
implements NdPromSrlBetween
{
   /**
    * Sentinel for a flag that has not been read yet. After the first read the flag field holds 1
    * for true or 0 for false, so each attribute lookup happens at most once.
    */
   private static final int UNSET = -100;
   private int caseInsensitive = UNSET;
   private int negated = UNSET;
   private NdPromSrlExpression expression = null;
   private NdPromSrlLowerLimit lowerLimit = null;
   private NdPromSrlUpperLimit upperLimit = null;

   BetweenExpression(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public boolean getCaseInsensitive()
   {
      if (caseInsensitive == UNSET) {
         caseInsensitive = getBooleanAttribute("case-insensitive", false) ? 1 : 0;
      }
      return caseInsensitive == 1;
   }

   public boolean getNegated()
   {
      if (negated == UNSET) {
         negated = getBooleanAttribute("negated", false) ? 1 : 0;
      }
      return negated == 1;
   }

   public NdPromSrlExpression getSrlExpression()
   {
      if (expression == null) {
         expression = SrlNodeFactory.createExpression((NdNamedContent)node().getElementAt(0), this);
      }
      return expression;
   }

   public NdPromSrlLowerLimit getSrlLowerLimit()
   {
      if (lowerLimit == null) {
         lowerLimit = new LowerLimit(node().getChildByName("lower-limit"), this);
      }
      return lowerLimit;
   }

   public NdPromSrlUpperLimit getSrlUpperLimit()
   {
      if (upperLimit == null) {
         upperLimit = new UpperLimit(node().getChildByName("upper-limit"), this);
      }
      return upperLimit;
   }

   public NdPromEntityNode[] getChildren()
   {
      // Calling the getters builds any part that is not cached yet, so each child is created only
      // once however often this runs. Visitors get the parts in the order expression, lower limit,
      // upper limit.
      return new NdPromEntityNode[] {
         getSrlExpression(), getSrlLowerLimit(), getSrlUpperLimit()
      };
   }

   public int getExpressionType()
   {
      return 1;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
