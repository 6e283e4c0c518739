/*
 * Tree node for a binary multiplication with two operand children, stored by the base class under
 * kind id 18 and dispatched to the visitors' Mul overloads.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlMulExprNode extends NdQueryAstNode implements NdQlTraversable {
	/**
	 * Package-private; the base class receives the left operand before the right.
	 */
	NdQlMulExprNode(
		   NdQueryAstNode leftArg,
		   NdQueryAstNode rightArg,
           NdQuerySourceLocation location) {
      super(18,leftArg,rightArg,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
