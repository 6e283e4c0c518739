/*
 * Binary comparison node that keeps its comparison operator next to its two operand children,
 * which go to the base class under kind id 12.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlCmpExprNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Fixed at construction; visitors read it through getOperator to learn which comparison the two
    * children form.
    */
   private final NdOperator operator;

   NdQlCmpExprNode(
		   NdOperator operator,
           NdQueryAstNode leftArg,
           NdQueryAstNode rightArg,
           NdQuerySourceLocation location) {
      super(12,leftArg,rightArg,location);
      this.operator = operator;
   }

   public NdOperator getOperator() {
      return operator;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
