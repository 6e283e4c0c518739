/*
 * Literal node wrapping an integer constant under kind id 1, with no children, and binding the
 * constant back to this node.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlIntegerLiteralNode extends NdQueryAstNode implements NdQlTraversable {
   private final NdConstantInteger value;

   public NdQlIntegerLiteralNode(
           NdConstantInteger value,
           NdQuerySourceLocation location) {
      super(1,location);
      this.value = value;
      // The back-link lets code holding the constant find its tree node; value must be non-null,
      // or this call throws.
      this.value.setExternalAstNode(this);
   }

   public NdConstantInteger getValue() {
      return value;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
