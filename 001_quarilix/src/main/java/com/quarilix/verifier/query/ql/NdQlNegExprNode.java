/*
 * Unary node negating one operand child, passed to the base class under kind id 20 through its
 * single-child constructor.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlNegExprNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Package-private, so only this package creates negations.
    */
   NdQlNegExprNode(
           NdQueryAstNode operandArg,
           NdQuerySourceLocation location) {
      super(20,operandArg,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
