/*
 * Statement node wrapping one expression child under kind id 32; visitors reach it through their
 * Fact overloads.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlFactStmtNode extends NdQueryAstNode implements NdQlTraversable {
   /**
    * Public, unlike most expression nodes here, so code outside the package can build it.
    */
   public NdQlFactStmtNode(
           NdQueryAstNode expr,
           NdQuerySourceLocation location) {
      super(32,expr,location);
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
