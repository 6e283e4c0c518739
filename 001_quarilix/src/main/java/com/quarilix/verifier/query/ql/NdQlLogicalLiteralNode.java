/*
 * Literal node for a logical constant, kind id 0, with no children; construction ties the constant
 * to this node.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlLogicalLiteralNode extends NdQueryAstNode implements NdQlTraversable {
   private final NdConstantLogical value;

   public NdQlLogicalLiteralNode(NdConstantLogical value,NdQuerySourceLocation location) {
      super(0,location);
      this.value = value;
      // Sets the constant's external node to this one so the constant can lead back here; a null
      // value fails with an exception.
      this.value.setExternalAstNode(this);
   }

   public NdConstantLogical getValue() {
      return value;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
