/*
 * Literal node wrapping a null constant under kind id 7, with no children, and linking the
 * constant back to this node at construction.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlNullLiteralNode extends NdQueryAstNode implements NdQlTraversable {
   private final NdConstantNull value;

   public NdQlNullLiteralNode(NdConstantNull value,NdQuerySourceLocation location) {
      super(7,location);
      this.value = value;
      // The link lets whoever holds the constant reach its tree node; the value itself must be
      // non-null, or this call throws.
      this.value.setExternalAstNode(this);
   }

   public NdConstantNull getValue() {
      return value;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
