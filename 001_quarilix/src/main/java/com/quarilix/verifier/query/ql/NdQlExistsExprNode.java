/*
 * Quantifier node with bound-variable nodes and a body expression, passed to the base class under
 * kind id 25 and dispatched to the visitors' Exists overloads.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlExistsExprNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Package-private; the variables come as an array and the body as a single node.
    */
   NdQlExistsExprNode(
           NdQueryAstNode[] variables,
           NdQueryAstNode expr,
           NdQuerySourceLocation location) {
      super(25,variables,expr,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
