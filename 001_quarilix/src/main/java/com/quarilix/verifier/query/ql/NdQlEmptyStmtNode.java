/*
 * Placeholder statement node with kind id 31, no children and a fixed location that is not taken
 * from any source text.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlEmptyStmtNode extends NdQueryAstNode implements NdQlTraversable {
   public NdQlEmptyStmtNode() {
      super(
         31,
         new NdQuerySourceLocation(0,0,0,0,0,0,""));
   }

   /**
    * Neither visitor interface has an overload for this class, so both accept methods return the
    * argument untouched.
    */
   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitArgument;
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitArgument;
   }
}
