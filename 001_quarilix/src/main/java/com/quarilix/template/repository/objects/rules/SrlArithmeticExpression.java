/*
 * Binary expression node that reads its operator from the name of its second child and maps it to
 * a numeric code, cached after the first successful lookup. It reports expression type 2 and hands
 * itself to the visitor's overload for this class.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class SrlArithmeticExpression extends SrlBinaryExpression
  implements NdPromSrlArithmetic
{
    private int arithmeticOp = -1;

  // -- init and term methods ------------------------------------------------

  SrlArithmeticExpression(NdNamedContent node, NdPromEntityNode parent) {
    super(node, parent);
  }

  // -- implementation specific ----------------------------------------------

  public int getSrlArithmeticOp() {
      // The second child must be named content or the cast fails. It is read on every call, even
      // after the code is cached.
      String opString = ((NdNamedContent)node().getElementAt(1)).getName();
      // -1 marks an unresolved code. Example: a second child named "times" stores 3, and later
      // calls return 3. An unrecognised name throws and leaves -1, so every later call throws
      // again.
      if (arithmeticOp == -1) {
          if ("plus".equals(opString)) {
              arithmeticOp = 1;
          }
          else if ("minus".equals(opString)) {
              arithmeticOp = 2;
          }
          else if ("times".equals(opString)) {
              arithmeticOp = 3;
          }
          else if ("divided-by".equals(opString)) {
              arithmeticOp = 4;
          }
          else if ("int-div".equals(opString)) {
              arithmeticOp = 5;
          }
          else if ("mod".equals(opString)) {
              arithmeticOp = 6;
          }
          else {
              throw new RuntimeException(NdStrings.format("UnknownArithmeticOperator", opString));
          }
      }
      return arithmeticOp;
  }

  // -- public methods -------------------------------------------------------

  // arithmetic expression type
  public int getExpressionType() {
    	return 2;
  }

  public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
  {
      visitor.visit(this);
  }

}
