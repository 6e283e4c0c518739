/*
 * Chained comparison node with three operand children and two operators, stored under kind id 13
 * and dispatched like the other nodes.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlCmpTernaryExprNode extends NdQueryAstNode implements NdQlTraversable {
   private final NdOperator leftOperator;
   private final NdOperator rightOperator;

   NdQlCmpTernaryExprNode(
           NdQueryAstNode leftArg,
           NdOperator leftOperator,
           NdQueryAstNode middleArg,
           NdOperator rightOperator,
           NdQueryAstNode rightArg,
           NdQuerySourceLocation location) {
      // Children are packed in argument order: index 0 is leftArg, 1 is middleArg and 2 is
      // rightArg. The trailing comma adds no element.
      super(
         13,
         new NdQueryAstNode[] {leftArg,middleArg,rightArg,},
         location);
      // By constructor argument order, leftOperator sits between the first and second children and
      // rightOperator between the second and third.
      this.leftOperator = leftOperator;
      this.rightOperator = rightOperator;
   }

   public NdOperator getLeftOperator() {
      return leftOperator;
   }

   public NdOperator getRightOperator() {
      return rightOperator;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
