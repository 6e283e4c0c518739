/*
 * Binary logical node whose operator is read from the name of element 1. The name and maps to code
 * 1 and or maps to code 2. The code is cached after the first successful call.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class LogicalExpression extends SrlBinaryExpression
   implements NdPromSrlLogical
{
   private int logicalOp = -1;

   LogicalExpression(NdNamedContent content, NdPromEntityNode parent)
   {
      super(content, parent);
   }

   public int getSrlLogicalOp()
   {
      if (logicalOp == -1) {
         String opName = ((NdNamedContent)node().getElementAt(1)).getName();
         if ("and".equals(opName)) {
            logicalOp = 1;
         }
         else if ("or".equals(opName)) {
            logicalOp = 2;
         }
         else {
            // Any other name throws and leaves logicalOp at -1, so later calls retry and throw
            // again.
            throw new RuntimeException(NdStrings.format("UnknownLogicalOperator", opName));
         }
      }
      return logicalOp;
   }

   public int getExpressionType()
   {
      return 4;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
