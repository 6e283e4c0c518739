/*
 * Literal node wrapping a date constant under kind id 4, with no children, and linking that
 * constant back to this node.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlDateLiteralNode extends NdQueryAstNode implements NdQlTraversable {
   private final NdConstantDate value;

   public NdQlDateLiteralNode(
           NdConstantDate value,
           NdQuerySourceLocation location) {
      super(4,location);
      this.value = value;
      // Registers this node on the constant so code that holds only the constant can reach its
      // tree node; a null value throws here.
      this.value.setExternalAstNode(this);
   }

   public NdConstantDate getValue() {
      return value;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
