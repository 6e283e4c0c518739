/*
 * Unary node for the logical negation of one operand child, kept by the base class under kind id
 * 23 and handled by the visitors' Not overloads.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlNotExprNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Package-private constructor.
    */
   NdQlNotExprNode(NdQueryAstNode operand,NdQuerySourceLocation location) {
      super(23,operand,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
