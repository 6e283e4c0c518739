/*
 * Statement node holding an array of expression children under kind id 30; its public constructor
 * lets code outside the package build it.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlConsequentStmtNode extends NdQueryAstNode implements NdQlTraversable {
   public NdQlConsequentStmtNode(NdQueryAstNode[] exprNodes,NdQuerySourceLocation location) {
      super(30,exprNodes,location);
   }

   public NdQueryAstNode[] getVariableAstNodes() {
      // Returns the base class's elements cast to an AST node array, so that cast needs the
      // elements to have that runtime array type.
      return (NdQueryAstNode[]) super.getElements();
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
