/*
 * Tree node for a logical conjunction of two operand children, stored by the base class under kind
 * id 21 and dispatched to the visitors' And overloads.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlAndExprNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Package-private constructor; the base class receives the left operand before the right.
    */
   NdQlAndExprNode(
		   NdQueryAstNode leftArg,
		   NdQueryAstNode rightArg,
		   NdQuerySourceLocation location) {
      super(21,leftArg,rightArg,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
