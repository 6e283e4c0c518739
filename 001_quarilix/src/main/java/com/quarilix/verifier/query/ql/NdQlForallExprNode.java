/*
 * Quantifier node with an array of bound-variable nodes and one body expression, stored by the
 * base class under kind id 24.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlForallExprNode extends NdQueryAstNode implements NdQlTraversable {
   NdQlForallExprNode(
		   NdQueryAstNode[] variables,
		   NdQueryAstNode expr,
		   NdQuerySourceLocation location) {
		super(24,variables,expr,location);
   }

   /**
    * Returns whatever the visitor's Forall overload returns for this node and arg.
    */
   public Object acceptPre(NdQlAstForwardVisitor visitor,Object arg) {
      return visitor.visitPre(this,arg);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object arg) {
      return visitor.visitPost(this,arg);
   }
}
