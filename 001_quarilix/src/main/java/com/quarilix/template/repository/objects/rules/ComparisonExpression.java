/*
 * Binary comparison node that maps the name of the operator element to an integer code. It also
 * reads case-insensitive and negated flags from attributes. The operator code and both flags are
 * resolved on first request and cached. Until then comparisonOp holds -1 and the flags hold UNSET.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ComparisonExpression extends SrlBinaryExpression
   implements NdPromSrlComparison
{
   private static final int UNSET = -100;
   private int comparisonOp = -1;
   private int caseInsensitive = UNSET;
   private int negated = UNSET;

   ComparisonExpression(NdNamedContent content, NdPromEntityNode parent)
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

   public int getSrlComparisonOp()
   {
      // The operator name is read from element 1 on every call, even when the code is already
      // cached. So element 1 must be an NdNamedContent each time.
      String opName = ((NdNamedContent)node().getElementAt(1)).getName();
      // For example, the name ge maps to 4 and string-contains maps to 9. The result stays in the
      // field for later calls.
      if (comparisonOp == -1) {
         if ("lt".equals(opName)) {
            comparisonOp = 1;
         }
         else if ("gt".equals(opName)) {
            comparisonOp = 2;
         }
         else if ("le".equals(opName)) {
            comparisonOp = 3;
         }
         else if ("ge".equals(opName)) {
            comparisonOp = 4;
         }
         else if ("eq".equals(opName)) {
            comparisonOp = 5;
         }
         else if ("ne".equals(opName)) {
            comparisonOp = 6;
         }
         else if ("string-starts-with".equals(opName)) {
            comparisonOp = 7;
         }
         else if ("string-ends-with".equals(opName)) {
            comparisonOp = 8;
         }
         else if ("string-contains".equals(opName)) {
            comparisonOp = 9;
         }
         else if ("string-is-contained-in".equals(opName)) {
            comparisonOp = 10;
         }
         else if ("string-regex-exactly-matches".equals(opName)) {
            comparisonOp = 11;
         }
         else if ("string-regex-contains-match".equals(opName)) {
            comparisonOp = 12;
         }
         else {
            // An unrecognised name throws and leaves comparisonOp at -1, so each later call throws
            // again with the same message.
            throw new RuntimeException(NdStrings.format("UnknownComparisonOperator", opName));
         }
      }
      return comparisonOp;
   }

   public int getExpressionType()
   {
      return 3;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
