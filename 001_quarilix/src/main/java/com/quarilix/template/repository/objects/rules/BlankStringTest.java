/*
 * Unary blank-string test that adds a negated flag, read from the negated attribute with false as
 * the default.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class BlankStringTest extends UnaryExpression
   implements NdPromSrlBlankStringTest
{
   /**
    * Sentinel for an unread flag. After the first getNegated call the field holds 1 or 0, and the
    * attribute is not read again.
    */
   private static final int UNSET = -100;
   private int negated = UNSET;

   BlankStringTest(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public boolean getNegated()
   {
      if (negated == UNSET) {
         negated = getBooleanAttribute("negated", false) ? 1 : 0;
      }
      return negated == 1;
   }

   public int getExpressionType()
   {
      return 30;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
