/*
 * Tree node for a logical disjunction of two operand children, kind id 22, dispatched to the
 * visitors' Or overloads.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlOrExprNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Package-private; unlike the literal and path nodes, code outside this package cannot build
    * it.
    */
   NdQlOrExprNode(
		   NdQueryAstNode leftArg,
		   NdQueryAstNode rightArg,
		   NdQuerySourceLocation location) {
      super(22,leftArg,rightArg,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
