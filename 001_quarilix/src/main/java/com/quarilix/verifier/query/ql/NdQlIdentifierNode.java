/*
 * Leaf node for a name, optionally qualified by a namespace, stored under kind id 10, which is the
 * id path nodes test for to recognise identifiers.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlIdentifierNode extends NdQueryAstNode implements NdQlTraversable {
   private final String identifier;
   private final String namespace;

   public NdQlIdentifierNode(
		   String namespace,String identifier,NdQuerySourceLocation location) {
      super(10,location);
      this.identifier = identifier;
      this.namespace = namespace;
   }

   /**
    * Unqualified form: delegates with an empty namespace, so getNamespace does not return null for
    * nodes built this way.
    */
   public NdQlIdentifierNode(
           String identifier,
           NdQuerySourceLocation location) {
      this("",identifier,location);
   }

   /**
    * Returns only the bare name; path names are built from this without the namespace.
    */
   public String getIdentifier() {
      return identifier;
   }

   public String getNamespace() {
      return namespace;
   }

   public Object acceptPre(NdQlAstForwardVisitor visitor,Object visitArgument) {
      return visitor.visitPre(this,visitArgument);
   }

   public Object acceptPost(NdQlAstBackwardVisitor visitor,Object visitArgument) {
      return visitor.visitPost(this,visitArgument);
   }
}
